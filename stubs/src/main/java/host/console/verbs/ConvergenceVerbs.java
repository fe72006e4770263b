// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs for what a player does
// with the mod's crystals and items: throwing a poké ball at a Pokémon (Cobblemon's ball hit path,
// which posts THROWN_POKEBALL_HIT and POKEMON_CAPTURED), crafting on a crafting table (the server's
// recipe manager finds the matching recipe), an item given with data components (as /give's item
// components), the item name, and the open menu (look at its slots, shift-click, close).
package host.console.verbs;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import host.console.Console;
import host.console.Console.Failure;

import static host.console.verbs.PlayerVerbs.args;
import static host.console.verbs.PlayerVerbs.describe;
import static host.console.verbs.PlayerVerbs.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9331;
import net.minecraft.class_9694;

public final class ConvergenceVerbs implements Console.Provider {
    @Override
    public void register(Console console) {
        console.register("throwball", "throwball <player> <uuid|entity type>: the player's poké ball hits the Pokémon (nearest of a type)", (c, a) -> {
            String[] p = args(a, 2, 2, "throwball <player> <uuid|entity type>");
            class_3222 player = c.player(p[0]);
            class_1297 target = entity(player, p[1]);
            if (!(target instanceof PokemonEntity pokemon) || pokemon.getPokemon() == null) {
                throw new Failure(target.method_5667() + " is not a Pokémon");
            }
            String species = String.valueOf(pokemon.getPokemon().getSpecies().getResourceIdentifier());
            EmptyPokeBallEntity ball = new EmptyPokeBallEntity(PokeBalls.getPOKE_BALL(), player.method_37908(), CobblemonEntities.EMPTY_POKEBALL);
            ball.method_5814(player.method_23317(), player.method_23318() + 1.5, player.method_23321());
            ball.method_7432(player);
            boolean caught = ball.hitPokemon(pokemon);
            c.println(caught ? "caught " + species + " (" + target.method_5667() + ")"
                : "not caught: " + species + " (" + target.method_5667() + ")" + (target.method_31481() ? " removed" : " still there"));
        });
        console.register("craft", "craft <player> <9 item ids or 'air', row-major>: crafts on a crafting table with those items from the"
                + " player's inventory (the first stack of each item), and gives the result", (c, a) -> {
            String[] p = args(a, 10, 10, "craft <player> <9 item ids or 'air', row-major>");
            class_3222 player = c.player(p[0]);
            class_1661 inv = player.method_31548();
            List<class_1799> grid = new ArrayList<>();
            try {
                for (int i = 1; i <= 9; i++) grid.add(p[i].equals("air") ? class_1799.field_8037 : take(inv, p[i]));
            } catch (Failure missing) {
                giveBack(inv, grid);
                throw missing;
            }
            class_9694 input = class_9694.method_59986(3, 3, grid);
            for (class_8786<?> entry : c.server().method_3772().values()) {
                class_1860<?> recipe = entry.comp_1933();
                if (!(recipe instanceof class_3955 crafting) || !crafting.method_8113(3, 3)
                        || !crafting.method_8115(input, player.method_37908())) continue;
                class_1799 result = crafting.method_8116(input, c.server().method_30611());
                String what = describe(result);
                // The grid stacks were taken out of the inventory and only the result is given. No
                // recipe remainder, such as an empty bucket, comes back, as it does when a
                // crafting table's result is taken.
                inv.method_7394(result);
                c.println("crafted " + what + " (recipe " + entry.comp_1932() + ")");
                return;
            }
            giveBack(inv, grid);
            c.println("no recipe matches; the items went back to " + p[0]);
        });
        console.register("stamp", "stamp <player> <component id> <json value>: sets a data component on the main-hand stack"
                + " (decoded by the component's codec, as /give's item components)", (c, a) -> {
            String[] p = a.trim().split("\\s+", 3);
            if (p.length != 3) throw new Failure("usage: stamp <player> <component id> <json value>");
            class_3222 player = c.player(p[0]);
            class_1799 stack = player.method_6047();
            if (stack.method_7960()) throw new Failure(p[0] + " holds nothing");
            class_9331<?> type = class_7923.field_49658.method_10223(class_2960.method_60654(p[1]));
            if (type == null) throw new Failure("unknown data component '" + p[1] + "'");
            set(stack, type, JsonParser.parseString(p[2]));
            c.println(p[0] + " holds " + describe(stack));
        });
        console.register("itemname", "itemname <player>: the name of the item in the player's main hand", (c, a) -> {
            class_3222 player = c.player(c.word(a, "itemname <player>"));
            class_1799 stack = player.method_6047();
            if (stack.method_7960()) throw new Failure(player.method_7334().getName() + " holds nothing");
            c.println("name " + stack.method_7909().method_7864(stack).getString());
        });
        console.register("menu", "menu <player>: the player's open menu (class, title, non-empty slots)", (c, a) -> {
            class_3222 player = c.player(c.word(a, "menu <player>"));
            class_1703 menu = player.currentScreenHandler;
            if (menu == null || menu == player.field_7498) {
                c.println("no menu open");
                return;
            }
            c.println("menu " + menu.getClass().getSimpleName() + " '" + (player.currentScreenTitle == null ? "" : player.currentScreenTitle.getString())
                + "' slots " + menu.field_7761.size() + " canUse " + menu.method_7597(player));
            for (class_1735 slot : menu.field_7761) {
                if (slot.method_7681()) c.println("  slot " + slot.field_7874 + ": " + describe(slot.method_7677()));
            }
        });
        console.register("quickmove", "quickmove <player> <slot>: shift-clicks a slot of the open menu", (c, a) -> {
            String[] p = args(a, 2, 2, "quickmove <player> <slot>");
            class_3222 player = c.player(p[0]);
            class_1703 menu = player.currentScreenHandler;
            if (menu == null || menu == player.field_7498) throw new Failure(p[0] + " has no menu open");
            int slot;
            try {
                slot = Integer.parseInt(p[1]);
            } catch (NumberFormatException e) {
                throw new Failure("not a whole number: '" + p[1] + "'");
            }
            // This is a single quickMove call. A shift-click in the game repeats quickMove while
            // the slot still holds the same item, so a stack that moves in parts can need several
            // calls here.
            class_1799 moved = menu.method_7601(player, slot);
            c.println("quickmove " + slot + (moved.method_7960() ? ": nothing moved" : ": moved " + describe(moved)));
        });
        console.register("closemenu", "closemenu <player>: the player closes the open menu", (c, a) -> {
            class_3222 player = c.player(c.word(a, "closemenu <player>"));
            boolean open = player.currentScreenHandler != null && player.currentScreenHandler != player.field_7498;
            player.method_7346();
            c.println(open ? "menu closed" : "no menu open");
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static <T> void set(class_1799 stack, class_9331<T> type, JsonElement json) {
        if (type.method_57875() == null) throw new Failure("the component has no codec");
        DataResult<T> value = type.method_57875().parse(JsonOps.INSTANCE, json);
        T v = value.result().orElseThrow(() -> new Failure("bad value: " + value.error().map(e -> e.message()).orElse("?")));
        stack.method_57379(type, v);
    }

    /** One item of the first inventory stack of that item id. */
    private static class_1799 take(class_1661 inv, String id) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(id))
            .orElseThrow(() -> new Failure("unknown item '" + id + "'"));
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_7909() == item) return s.method_7971(1);
        }
        throw new Failure("no " + id + " in the inventory");
    }

    private static void giveBack(class_1661 inv, List<class_1799> grid) {
        for (class_1799 s : grid) if (!s.method_7960()) inv.method_7394(s);
    }

}
