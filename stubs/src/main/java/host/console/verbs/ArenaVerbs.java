// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs for what the world
// does to blocks (explosions, pistons, fluids) and to players (game mode, damage), for the block
// updates a player was sent, for saving a structure template, and for an autosave and a crash of
// the server process. Each goes through the stand-in game's own path (World.createExplosion, the
// piston's synced block event, a fluid's setBlockState writes, Entity.damage), so the mod's
// mixins on that path run.
package host.console.verbs;

import java.util.Iterator;
import java.util.List;

import host.console.Console;
import host.console.Console.Failure;

import static host.console.verbs.PlayerVerbs.args;
import static host.console.verbs.PlayerVerbs.dbl;
import static host.console.verbs.PlayerVerbs.pos;
import static host.console.verbs.PlayerVerbs.world;

import net.minecraft.class_1282;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2596;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8103;

public final class ArenaVerbs implements Console.Provider {
    /** A fluid placing its block into a position; false cancels (NeoForge's FluidPlaceBlockEvent). */
    public interface FluidPlaceHook {
        boolean allow(class_1937 world, class_2338 pos, class_2680 state);
    }

    /** Set by a loader whose fluids ask before spreading; null lets every spread through. */
    public static FluidPlaceHook fluidPlaceHook;

    @Override
    public void register(Console console) {
        console.register("gamemode", "gamemode <player> survival|creative|spectator: sets the player's game mode", (c, a) -> {
            String[] p = args(a, 2, 2, "gamemode <player> survival|creative|spectator");
            class_3222 player = c.player(p[0]);
            class_1934 mode = switch (p[1]) {
                case "survival" -> class_1934.field_9215;
                case "creative" -> class_1934.field_9220;
                case "spectator" -> class_1934.field_9219;
                default -> throw new Failure("usage: gamemode <player> survival|creative|spectator");
            };
            player.field_13974.setGameMode(mode);
            c.println(p[0] + " game mode " + p[1]);
        });
        console.register("explode", "explode <dim> <x> <y> <z> <power>: an explosion that breaks blocks (as TNT)", (c, a) -> {
            String[] p = args(a, 5, 5, "explode <dim> <x> <y> <z> <power>");
            class_3218 world = world(c, p[0]);
            double x = dbl(p[1]), y = dbl(p[2]), z = dbl(p[3]);
            float power = (float) dbl(p[4]);
            var explosion = world.method_8437(null, x, y, z, power, class_1937.class_7867.field_40891);
            c.println("explode broke " + explosion.method_8346().size() + " block(s)");
        });
        console.register("piston", "piston <dim> <x> <y> <z> extend|retract: the piston's synced block event", (c, a) -> {
            String[] p = args(a, 5, 5, "piston <dim> <x> <y> <z> extend|retract");
            class_3218 world = world(c, p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            int type = switch (p[4]) {
                case "extend" -> 0;
                case "retract" -> 1;
                default -> throw new Failure("usage: piston <dim> <x> <y> <z> extend|retract");
            };
            class_2680 state = world.method_8320(pos);
            boolean moved = state.method_26177(world, pos, type, 0);
            c.println("piston " + (moved ? "moved" : "did not move") + " (block now " + world.method_8320(pos) + ")");
        });
        console.register("flow", "flow <dim> <x> <y> <z>: the water there spreads one step (down and sideways into air)", (c, a) -> {
            String[] p = args(a, 4, 4, "flow <dim> <x> <y> <z>");
            class_3218 world = world(c, p[0]);
            class_2338 pos = pos(p[1], p[2], p[3]);
            if (!world.method_8320(pos).method_27852(class_2246.field_10382)) {
                throw new Failure("no water at " + pos.method_23854());
            }
            class_2680 water = class_2246.field_10382.method_9564();
            int placed = 0;
            List<String> refused = new java.util.ArrayList<>();
            // Each air neighbour below and on the four sides gets water's default state, a full
            // water source, in this one call, whereas the game's own spreading places flowing
            // water at lower levels.
            for (class_2350 dir : List.of(class_2350.field_11033, class_2350.field_11043, class_2350.field_11035,
                    class_2350.field_11039, class_2350.field_11034)) {
                class_2338 to = pos.method_10093(dir);
                if (!world.method_22347(to)) continue;
                if ((fluidPlaceHook == null || fluidPlaceHook.allow(world, to, water)) && world.method_8652(to, water, 3)) {
                    placed++;
                } else {
                    refused.add(to.method_23854());
                }
            }
            c.println("flow placed " + placed + " water block(s)" + (refused.isEmpty() ? "" : ", refused at " + refused));
        });
        console.register("hurt", "hurt <player> <amount> [bypass]: damages the player (bypass: a source that bypasses invulnerability)", (c, a) -> {
            String[] p = args(a, 2, 3, "hurt <player> <amount> [bypass]");
            class_3222 player = c.player(p[0]);
            float amount = (float) dbl(p[1]);
            class_1282 source = p.length > 2 && p[2].equals("bypass")
                    ? new class_1282("out_of_world", class_8103.field_42242) : new class_1282("generic");
            float before = player.method_6032();
            boolean hurt = player.method_5643(source, amount);
            c.println("hurt " + (hurt ? "damaged" : "no damage") + " (health " + before + " -> " + player.method_6032() + ")");
        });
        console.register("save", "save: writes every player's data and every world (saved data, chunks, entities), as an autosave does", (c, a) -> {
            c.server().save();
            c.println("saved");
        });
        console.register("crash", "crash: the server process dies at once, without stopping or saving (as a crash or kill)", (c, a) -> {
            c.println("crashed");
            c.out().flush();
            Runtime.getRuntime().halt(1);
        });
        console.register("savestructure", "savestructure <dim> <x> <y> <z> <sx> <sy> <sz> <pack> <ns:path>: saves the box as a structure "
                + "template (as a structure block's SAVE) into the world's datapack <pack>", (c, a) -> {
            String[] p = args(a, 9, 9, "savestructure <dim> <x> <y> <z> <sx> <sy> <sz> <pack> <ns:path>");
            class_3218 world = world(c, p[0]);
            class_2338 start = pos(p[1], p[2], p[3]);
            class_2338 size = pos(p[4], p[5], p[6]);
            class_2960 id = class_2960.method_12829(p[8]);
            if (id == null || !p[7].matches("[a-z0-9_.-]+")) throw new Failure("bad pack or template id");
            net.minecraft.class_3499 template = new net.minecraft.class_3499();
            template.method_15174(world, start, size, false, null);
            java.nio.file.Path file = c.server().method_27050(net.minecraft.class_5218.field_24188).resolve("datapacks").resolve(p[7])
                    .resolve("data").resolve(id.method_12836()).resolve("structure").resolve(id.method_12832() + ".nbt");
            java.nio.file.Files.createDirectories(file.getParent());
            net.minecraft.class_2507.writeCompressed(template.method_15175(new net.minecraft.class_2487()), file);
            c.println("saved structure " + id + " (" + template.method_15160().method_23854() + ")");
        });
        console.register("blockupdates", "blockupdates <player>: prints and clears the block updates sent to the player", (c, a) -> {
            class_3222 player = c.player(c.word(a, "blockupdates <player>"));
            int n = 0;
            for (Iterator<class_2596<?>> it = player.field_13987.sentPackets.iterator(); it.hasNext(); ) {
                class_2596<?> packet = it.next();
                if (packet instanceof class_2626) {
                    c.println("  " + packet);
                    it.remove();
                    n++;
                }
            }
            c.println(n + " block update(s)");
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

}
