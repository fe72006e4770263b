// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs for what a player
// does in game (items, position, using blocks/items/entities, attacking, breaking, the party and
// battles) and for looking at blocks and entities. Each verb goes through the game's own path
// (the interaction manager, the player's interact/attack, Cobblemon's BattleBuilder and
// ShowdownInterpreter), so the loader events and the mod's mixins on that path run.
package host.console.verbs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleStartError;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import host.console.Console;
import host.console.Console.Failure;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9331;

public final class PlayerVerbs implements Console.Provider {
    @Override
    public void register(Console console) {
        console.register("give", "give <player> <item> [count]: puts items into the player's inventory", (c, a) -> {
            String[] p = args(a, 2, 3, "give <player> <item> [count]");
            class_3222 player = c.player(p[0]);
            class_1799 stack = stack(p[1], p.length > 2 ? p[2] : "1");
            int count = stack.method_7947();
            player.method_31548().method_7394(stack);
            c.println("gave " + (count - stack.method_7947()) + " " + p[1] + " to " + p[0]
                + (stack.method_7960() ? "" : " (" + stack.method_7947() + " did not fit)"));
        });
        console.register("hold", "hold <player> <item> [count]: sets the player's main hand", (c, a) -> {
            String[] p = args(a, 2, 3, "hold <player> <item> [count]");
            class_3222 player = c.player(p[0]);
            class_1799 stack = stack(p[1], p.length > 2 ? p[2] : "1");
            player.method_6122(class_1268.field_5808, stack);
            c.println(p[0] + " holds " + describe(stack));
        });
        console.register("inv", "inv <player>: lists the non-empty inventory slots with their components", (c, a) -> {
            class_3222 player = c.player(c.word(a, "inv <player>"));
            class_1661 inv = player.method_31548();
            c.println("selected slot " + inv.field_7545);
            int shown = 0;
            for (int i = 0; i < inv.field_7547.size(); i++) shown += slot(c, i, inv.field_7547.get(i));
            for (int i = 0; i < inv.field_7548.size(); i++) shown += slot(c, 36 + i, inv.field_7548.get(i));
            shown += slot(c, 40, inv.field_7544.get(0));
            if (shown == 0) c.println("(empty)");
        });
        console.register("pos", "pos <player> <dim> <x> <y> <z>: teleports the player", (c, a) -> {
            String[] p = args(a, 5, 5, "pos <player> <dim> <x> <y> <z>");
            class_3222 player = c.player(p[0]);
            class_3218 world = world(c, p[1]);
            double x = dbl(p[2]), y = dbl(p[3]), z = dbl(p[4]);
            player.method_48105(world, x, y, z, Set.of(), player.method_36454(), player.method_36455());
            c.println(p[0] + " at " + player.method_37908().method_27983().method_29177() + " "
                + player.method_23317() + " " + player.method_23318() + " " + player.method_23321());
        });
        console.register("sneak", "sneak <player> on|off: the player sneaks or stops sneaking", (c, a) -> {
            String[] p = args(a, 2, 2, "sneak <player> on|off");
            class_3222 player = c.player(p[0]);
            if (!p[1].equals("on") && !p[1].equals("off")) throw new Failure("usage: sneak <player> on|off");
            // Sneaking is set on the player directly; a real client reports sneaking in a play
            // packet, and the server's handling of that packet does not run here.
            player.setSneaking(p[1].equals("on"));
            c.println(p[0] + " sneaking " + p[1]);
        });
        console.register("useblock", "useblock <player> <x> <y> <z> [face]: right-clicks the block with the main hand", (c, a) -> {
            String[] p = args(a, 4, 5, "useblock <player> <x> <y> <z> [face]");
            class_3222 player = c.player(p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            class_2350 face = p.length > 4 ? class_2350.method_10168(p[4].toLowerCase(Locale.ROOT)) : class_2350.field_11036;
            if (face == null) throw new Failure("unknown face '" + p[4] + "' (down, up, north, south, west, east)");
            // The hit point is always the center of the clicked face (block 10 64 -3 with face up
            // gives 10.5 65.0 -2.5) and insideBlock is false, whereas a real client sends the
            // exact point its crosshair meets, so code reading the hit position only ever sees
            // face centers.
            class_243 at = new class_243(pos.method_10263() + 0.5 + 0.5 * face.getOffsetX(),
                pos.method_10264() + 0.5 + 0.5 * face.getOffsetY(), pos.method_10260() + 0.5 + 0.5 * face.getOffsetZ());
            class_3965 hit = new class_3965(at, face, pos, false);
            class_1937 world = player.method_37908();
            // The interaction manager is called directly, so the checks the vanilla play-packet
            // handler makes before it, such as the reach distance, are not made.
            class_1269 result = player.field_13974.method_14262(player, world, player.method_6047(), class_1268.field_5808, hit);
            c.println("useblock " + result(result) + " (block now " + world.method_8320(pos) + ", hand " + describe(player.method_6047()) + ")");
        });
        console.register("useitem", "useitem <player>: right-clicks the air with the main hand", (c, a) -> {
            class_3222 player = c.player(c.word(a, "useitem <player>"));
            class_1269 result = player.field_13974.method_14256(player, player.method_37908(), player.method_6047(), class_1268.field_5808);
            c.println("useitem " + result(result) + " (hand " + describe(player.method_6047()) + ")");
        });
        console.register("useentity", "useentity <player> <uuid|entity type>: right-clicks the entity (nearest of a type)", (c, a) -> {
            String[] p = args(a, 2, 2, "useentity <player> <uuid|entity type>");
            class_3222 player = c.player(p[0]);
            class_1297 target = entity(player, p[1]);
            // The player's interact is called without the packet handler's reach check, so any
            // entity found, even one in another dimension when given by UUID, can be used.
            class_1269 result = player.method_7287(target, class_1268.field_5808);
            c.println("useentity " + result(result) + " on " + entityLine(target));
        });
        console.register("attack", "attack <player> <uuid|entity type>: the player attacks the entity (nearest of a type)", (c, a) -> {
            String[] p = args(a, 2, 2, "attack <player> <uuid|entity type>");
            class_3222 player = c.player(p[0]);
            class_1297 target = entity(player, p[1]);
            float before = target instanceof class_1309 l ? l.method_6032() : Float.NaN;
            // The attack also skips the vanilla packet handler, which rejects out-of-reach
            // targets; here any entity found is attacked.
            player.method_7324(target);
            float after = target instanceof class_1309 l ? l.method_6032() : Float.NaN;
            String what = !(target instanceof class_1309) ? "done (not a living entity)"
                : before == after ? "no damage" : "damaged " + before + " -> " + after;
            c.println("attack " + what
                + (target.method_31481() ? " (removed)" : "") + " on " + entityLine(target));
        });
        console.register("breakblock", "breakblock <player> <x> <y> <z>: the player breaks the block", (c, a) -> {
            String[] p = args(a, 4, 4, "breakblock <player> <x> <y> <z>");
            class_3222 player = c.player(p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            class_2680 before = player.method_37908().method_8320(pos);
            // The block is broken in one call, skipping the start and stop mining actions a real
            // client sends over time, so no mining time passes.
            boolean broken = player.field_13974.method_14266(pos);
            c.println("breakblock " + (broken ? "broken " + before : "not broken (block " + player.method_37908().method_8320(pos) + ")"));
        });
        console.register("party", "party <player> [add <species> [level]]: lists the party, or adds a Pokémon to it", (c, a) -> {
            String[] p = a.isBlank() ? new String[0] : a.trim().split("\\s+");
            if (p.length != 1 && !(p.length >= 3 && p.length <= 4 && p[1].equals("add"))) {
                throw new Failure("usage: party <player> [add <species> [level]]");
            }
            class_3222 player = c.player(p[0]);
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            if (p.length == 1) {
                int slot = 0, shown = 0;
                for (Pokemon mon : party) {
                    if (mon != null) {
                        c.println("slot " + slot + ": " + pokemonLine(mon));
                        shown++;
                    }
                    slot++;
                }
                if (shown == 0) c.println("(empty party)");
                return;
            }
            Pokemon mon = pokemon(p[2], p.length > 3 ? p[3] : "10");
            if (!party.add(mon)) throw new Failure("the party of " + p[0] + " is full");
            c.println("added " + pokemonLine(mon));
        });
        console.register("battle", "battle <player> <pokemonEntityUuid|nearest> [raid]: sends the first party Pokémon into battle against it"
                + " (raid: through the mod's raid challenge payload, as the client sends it)", (c, a) -> {
            String[] p = args(a, 2, 3, "battle <player> <pokemonEntityUuid|nearest> [raid]");
            if (p.length == 3 && !p[2].equals("raid")) throw new Failure("usage: battle <player> <pokemonEntityUuid|nearest> [raid]");
            class_3222 player = c.player(p[0]);
            class_1297 target = entity(player, p[1].equals("nearest") ? "cobblemon:pokemon" : p[1]);
            if (!(target instanceof PokemonEntity pokemonEntity)) throw new Failure(entityLine(target) + " is not a Pokémon");
            if (p.length == 3) {
                Pokemon lead = null;
                for (Pokemon mon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                    if (mon != null) {
                        lead = mon;
                        break;
                    }
                }
                if (lead == null) throw new Failure(p[0] + " has no Pokémon in the party");
                PokemonBattle before = BattleRegistry.getBattleByParticipatingPlayer(player);
                // The raid challenge is written by hand as a varint entity network id followed by
                // the lead's UUID, the layout the help text gives; a real client would encode it
                // with the payload's own codec.
                sendToServer(c, player, RAID_CHALLENGE, "varint:" + target.getId() + " uuid:" + lead.getUuid());
                PokemonBattle after = BattleRegistry.getBattleByParticipatingPlayer(player);
                c.println(after != null && after != before ? "battle started " + after.getBattleId() : "battle not started");
                return;
            }
            BattleStartResult result = BattleBuilder.pve(player, pokemonEntity);
            if (result instanceof SuccessfulBattleStart s) {
                c.println("battle started " + s.getBattle().getBattleId());
            } else {
                List<String> reasons = new ArrayList<>();
                for (BattleStartError e : ((ErroredBattleStart) result).getErrors()) reasons.add(e.getMessage().getString());
                c.println("battle refused: " + String.join("; ", reasons));
            }
        });
        console.register("c2s", "c2s <player> <payloadId> [varint:N|int:N|long:N|bool:B|float:F|double:D|uuid:U|str:S ...]:"
                + " the player's client sends a play payload (fields written in order as the codec reads them)", (c, a) -> {
            String[] p = a.split("\\s+", 3);
            if (p.length < 2 || p[0].isEmpty()) throw new Failure("usage: c2s <player> <payloadId> [fields...]");
            sendToServer(c, c.player(p[0]), class_2960.method_60654(p[1]), p.length > 2 ? p[2] : "");
            c.println("c2s " + p[1] + " delivered");
        });
        console.register("showdown", "showdown <battleId|player> <line>: feeds Showdown protocol line(s) (\\n separates) into the battle", (c, a) -> {
            String[] p = a.split("\\s+", 2);
            if (p.length < 2 || p[1].isBlank()) throw new Failure("usage: showdown <battleId|player> <line>");
            PokemonBattle battle = battle(c, p[0]);
            // Lines come from the console instead of the Showdown process, and a literally typed
            // \n becomes a line break so several lines can be fed in one call.
            int made = ShowdownInterpreter.interpret(battle, p[1].replace("\\n", "\n")).size();
            c.println("showdown " + made + " instruction(s); " + battleLine(battle));
        });
        console.register("battles", "battles: lists the running battles (id, actors, active Pokémon HP)", (c, a) -> {
            List<PokemonBattle> all = BattleRegistry.getBattles();
            for (PokemonBattle b : all) c.println(battleLine(b));
            if (all.isEmpty()) c.println("(no battles)");
        });
        console.register("block", "block <dim> <x> <y> <z>: prints the block state and block entity NBT", (c, a) -> {
            String[] p = args(a, 4, 4, "block <dim> <x> <y> <z>");
            class_3218 world = world(c, p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            c.println("block " + world.method_8320(pos));
            class_2586 be = world.method_8321(pos);
            c.println("block entity " + (be == null ? "none" : be.method_38244(c.server().method_30611())));
        });
        console.register("setblock", "setblock <dim> <x> <y> <z> <block>: places the block's default state", (c, a) -> {
            String[] p = args(a, 5, 5, "setblock <dim> <x> <y> <z> <block>");
            class_3218 world = world(c, p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            class_2248 block = class_7923.field_41175.method_17966(class_2960.method_60654(p[4]))
                .orElseThrow(() -> new Failure("unknown block '" + p[4] + "'"));
            world.method_8652(pos, block.method_9564(), 3);
            c.println("block " + world.method_8320(pos));
        });
        console.register("summon", "summon <dim> <x> <y> <z> <entityType> [<species> [level]]: adds an entity (a wild Pokémon with a species)", (c, a) -> {
            String[] p = args(a, 5, 7, "summon <dim> <x> <y> <z> <entityType> [<species> [level]]");
            class_3218 world = world(c, p[0]);
            net.minecraft.class_1299<?> type = class_7923.field_41177.method_17966(class_2960.method_60654(p[4]))
                .orElseThrow(() -> new Failure("unknown entity type '" + p[4] + "'"));
            class_1297 e = type.method_5883(world);
            if (e == null) throw new Failure("cannot create " + p[4]);
            if (p.length > 5) {
                if (!(e instanceof PokemonEntity pe)) throw new Failure(p[4] + " takes no species");
                pe.setPokemon(pokemon(p[5], p.length > 6 ? p[6] : "10"));
            }
            e.method_5808(dbl(p[1]), dbl(p[2]), dbl(p[3]), 0.0F, 0.0F);
            // The entity is added to the world directly, so no natural spawn rules are checked for
            // it.
            world.method_8649(e);
            c.println("summoned " + entityLine(e));
        });
        console.register("entities", "entities <dim> [<x> <y> <z> <r>]: lists entities (uuid, type, pos, name, tags)", (c, a) -> {
            String[] p = args(a, 1, 5, "entities <dim> [<x> <y> <z> <r>]");
            if (p.length != 1 && p.length != 5) throw new Failure("usage: entities <dim> [<x> <y> <z> <r>]");
            class_3218 world = world(c, p[0]);
            int shown = 0;
            for (class_1297 e : world.method_27909()) {
                if (p.length == 5) {
                    double dx = e.method_23317() - dbl(p[1]), dy = e.method_23318() - dbl(p[2]), dz = e.method_23321() - dbl(p[3]);
                    double r = dbl(p[4]);
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                }
                c.println(entityLine(e));
                shown++;
            }
            if (shown == 0) c.println("(no entities)");
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The mod's raid challenge payload (boss entity network id, selected party Pokémon uuid). */
    private static final class_2960 RAID_CHALLENGE = class_2960.method_60655("brecher_hyperspace_rifts", "raid_battle_challenge");

    /**
     * A play payload from the player's client: the fields are written as bytes, read back by the
     * payload type's registered codec and handed to the loader's server receiver for that type.
     */
    private static void sendToServer(Console c, class_3222 player, class_2960 id, String fields) {
        // Fields are written by hand in the order given, not by the payload's codec as a real
        // client would write them; only the decode side of the registered codec runs.
        net.minecraft.class_9129 buf = new net.minecraft.class_9129(io.netty.buffer.Unpooled.buffer(), c.server().method_30611());
        for (String field : fields.isBlank() ? new String[0] : fields.trim().split("\\s+")) {
            int colon = field.indexOf(':');
            if (colon < 0) throw new Failure("field '" + field + "' is not <kind>:<value>");
            String v = field.substring(colon + 1);
            switch (field.substring(0, colon)) {
                case "varint" -> buf.method_10804(integer(v));
                case "int" -> buf.writeInt(integer(v));
                case "long" -> buf.writeLong(Long.parseLong(v));
                case "bool" -> buf.writeBoolean(Boolean.parseBoolean(v));
                case "float" -> buf.writeFloat((float) dbl(v));
                case "double" -> buf.writeDouble(dbl(v));
                case "uuid" -> buf.method_10797(UUID.fromString(v));
                case "str" -> {
                    byte[] bytes = v.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    buf.method_10804(bytes.length);
                    buf.writeBytes(bytes);
                }
                default -> throw new Failure("unknown field kind in '" + field + "'");
            }
        }
        if (c.session().loader().equals("neoforge")) {
            var entry = net.neoforged.neoforge.network.registration.NetworkRegistry.entry(false, id);
            if (entry == null) throw new Failure("no server payload " + id + " is registered");
            net.minecraft.class_8710 payload = (net.minecraft.class_8710) entry.codec().decode(buf);
            // On NeoForge, bytes left after decoding fail the send, as the vanilla packet decoder
            // rejects a packet with extra bytes; the Fabric branch below makes no such check.
            if (buf.isReadable()) throw new Failure("payload " + id + " left " + buf.readableBytes() + " unread bytes");
            entry.handle(payload, player);
        } else {
            net.minecraft.class_8710 payload = net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playC2S().decode(id, buf);
            if (!net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.receive(c.server(), player, payload)) {
                throw new Failure("no server receiver for payload " + id);
            }
        }
    }

    static String[] args(String a, int min, int max, String usage) {
        String[] p = a.isEmpty() ? new String[0] : a.split("\\s+");
        if (p.length < min || p.length > max) throw new Failure("usage: " + usage);
        return p;
    }

    static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Failure("not a whole number: '" + s + "'");
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Failure("not a number: '" + s + "'");
        }
    }

    static class_2338 pos(String x, String y, String z) {
        return new class_2338(integer(x), integer(y), integer(z));
    }

    static class_3218 world(Console c, String dim) {
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dim.toLowerCase(Locale.ROOT)));
        class_3218 world = c.server().method_3847(key);
        if (world == null) throw new Failure("no dimension '" + dim + "'");
        return world;
    }

    private static class_1799 stack(String id, String count) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(id))
            .orElseThrow(() -> new Failure("unknown item '" + id + "'"));
        int n = integer(count);
        if (n < 1) throw new Failure("count must be at least 1");
        return new class_1799(item, n);
    }

    static String describe(class_1799 stack) {
        if (stack.method_7960()) return "nothing";
        StringBuilder sb = new StringBuilder().append(stack.method_7947()).append(' ')
            .append(class_7923.field_41178.method_10221(stack.method_7909()));
        Map<class_9331<?>, Object> components = stack.getComponentMap();
        if (!components.isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) {
                class_2960 type = class_7923.field_49658.method_10221(e.getKey());
                parts.add((type == null ? String.valueOf(e.getKey()) : type.toString()) + "=" + e.getValue());
            }
            sb.append(' ').append(parts);
        }
        return sb.toString();
    }

    private static int slot(Console c, int slot, class_1799 stack) {
        if (stack.method_7960()) return 0;
        c.println("slot " + slot + ": " + describe(stack));
        return 1;
    }

    private static String result(class_1269 r) {
        return r == class_1269.field_5812 ? "SUCCESS" : r == class_1269.field_21466 ? "CONSUME"
            : r == class_1269.field_5814 ? "FAIL" : r == class_1269.field_5811 ? "PASS" : String.valueOf(r);
    }

    /** An entity by UUID anywhere, or the nearest of an entity type id in the player's world. */
    static class_1297 entity(class_3222 player, String ref) {
        try {
            UUID id = UUID.fromString(ref);
            for (class_3218 world : player.method_5682().method_3738()) {
                class_1297 e = world.method_14190(id);
                if (e != null) return e;
            }
            throw new Failure("no entity with uuid " + ref);
        } catch (IllegalArgumentException notUuid) {
            class_2960 type = class_2960.method_60654(ref.toLowerCase(Locale.ROOT));
            class_1297 nearest = null;
            for (class_1297 e : ((class_3218) player.method_37908()).method_27909()) {
                if (e == player || !type.equals(class_7923.field_41177.method_10221(e.getType()))) continue;
                if (nearest == null || e.method_5858(player) < nearest.method_5858(player)) nearest = e;
            }
            if (nearest == null) throw new Failure("no " + ref + " in " + player.method_37908().method_27983().method_29177());
            return nearest;
        }
    }

    private static String entityLine(class_1297 e) {
        StringBuilder sb = new StringBuilder().append(e.method_5667()).append(" #").append(e.getId()).append(' ')
            .append(class_7923.field_41177.method_10221(e.getType()))
            .append(String.format(Locale.ROOT, " at %.2f %.2f %.2f", e.method_23317(), e.method_23318(), e.method_23321()))
            .append(" name '").append(e.method_5476().getString()).append('\'');
        if (!e.method_5752().isEmpty()) sb.append(" tags ").append(e.method_5752());
        if (e instanceof class_1309 l) sb.append(" health ").append(l.method_6032());
        if (e instanceof PokemonEntity pe && pe.getPokemon() != null) sb.append(" pokemon ").append(pokemonLine(pe.getPokemon()));
        return sb.toString();
    }

    /** A healthy Pokémon of a species (cobblemon namespace by default) and level. */
    private static Pokemon pokemon(String speciesId, String level) {
        class_2960 id = speciesId.contains(":") ? class_2960.method_60654(speciesId)
            : class_2960.method_60655("cobblemon", speciesId.toLowerCase(Locale.ROOT));
        Species species = PokemonSpecies.getByIdentifier(id);
        if (species == null) throw new Failure("unknown species '" + id + "'");
        Pokemon mon = new Pokemon();
        mon.setSpecies(species);
        mon.setLevel(integer(level));
        mon.heal();
        return mon;
    }

    private static String pokemonLine(Pokemon mon) {
        return (mon.getSpecies() == null ? "?" : mon.getSpecies().getResourceIdentifier()) + " lv" + mon.getLevel()
            + " hp " + mon.getCurrentHealth() + "/" + mon.getMaxHealth() + " uuid " + mon.getUuid();
    }

    static PokemonBattle battle(Console c, String ref) {
        PokemonBattle battle;
        try {
            battle = BattleRegistry.getBattle(UUID.fromString(ref));
        } catch (IllegalArgumentException notUuid) {
            battle = BattleRegistry.getBattleByParticipatingPlayer(c.player(ref));
        }
        if (battle == null) throw new Failure("no running battle for '" + ref + "'");
        return battle;
    }

    private static String battleLine(PokemonBattle b) {
        StringBuilder sb = new StringBuilder("battle ").append(b.getBattleId()).append(" turn ").append(b.getTurn())
            .append(b.getEnded() ? " ended" : "");
        for (BattleActor actor : b.getActors()) {
            sb.append(" | ").append(actor.getShowdownId()).append(' ').append(actor.getType()).append(' ').append(actor.getUuid());
            for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                BattlePokemon bp = active.getBattlePokemon();
                if (bp == null) continue;
                Pokemon mon = bp.getEffectedPokemon();
                sb.append(' ').append(active.getPNX()).append('=')
                    .append(mon.getSpecies() == null ? "?" : mon.getSpecies().getResourceIdentifier().method_12832())
                    .append(' ').append(mon.getCurrentHealth()).append('/').append(mon.getMaxHealth());
            }
        }
        return sb.toString();
    }
}
