// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerInteractionManager (intermediary class_3225): not the real game; only what the mod calls.
package net.minecraft;

/**
 * What a player does to the world: use an item, use a block (with or without the held item),
 * mine a block. "useItemOn" and "useItem" are the methods the mod's mixins wrap. The loader
 * stand-in hooks its callbacks (Fabric UseBlockCallback, UseItemCallback, PlayerBlockBreakEvents)
 * in through the static hook fields.
 */
public class class_3225 {
    /** Called first in useItemOn; a result other than PASS ends the use with that result. */
    public interface UseBlockHook {
        class_1269 use(class_3222 player, class_1937 world, class_1268 hand, class_3965 hit);
    }

    /** Called first in useItem; a result other than PASS ends the use with that result. */
    public interface UseItemHook {
        class_1271<class_1799> use(class_3222 player, class_1937 world, class_1268 hand);
    }

    /** Called before a block is broken; false cancels the break. */
    public interface BreakBlockHook {
        boolean beforeBreak(class_1937 world, class_3222 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }

    /** Called when the player hits a block, before anything else of the break; false stops it (NeoForge's LeftClickBlock). */
    public interface AttackBlockHook {
        boolean attack(class_1937 world, class_3222 player, class_2338 pos);
    }

    /** Called after a block was broken. */
    public interface AfterBreakHook {
        void afterBreak(class_1937 world, class_3222 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }

    public static UseBlockHook useBlockHook;
    public static UseItemHook useItemHook;
    public static BreakBlockHook breakBlockHook;
    public static AttackBlockHook attackBlockHook;
    public static AfterBreakHook afterBreakHook;

    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    public class_1934 getGameMode() {
        return gameMode;
    }

    public void setGameMode(class_1934 mode) {
        this.gameMode = mode;
        field_14008.method_31549().field_7477 = mode == class_1934.field_9220;
    }

    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        return useItemOn(player, world, stack, hand, hit);
    }

    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        return useItem(player, world, stack, hand);
    }

    /** Use of a block: the hook, then the block's use with the item, then its use with an empty hand, then the item's use on the block. */
    public class_1269 useItemOn(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        if (useBlockHook != null) {
            class_1269 hooked = useBlockHook.use(player, world, hand, hit);
            if (hooked != class_1269.field_5811) {
                return hooked;
            }
        }
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        boolean handsBusy = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!player.method_5715() || !handsBusy) {
            class_9062 withItem = state.method_26204().method_55765(stack, state, world, pos, player, hand, hit);
            if (withItem != class_9062.field_47731) {
                return toActionResult(withItem);
            }
            if (hand == class_1268.field_5808) {
                class_1269 used = state.method_26204().method_55766(state, world, pos, player, hit);
                if (used == class_1269.field_5812 || used == class_1269.field_21466) {
                    return used;
                }
            }
        }
        // Then the held item on the block: a block item places its block.
        if (!stack.method_7960() && stack.method_7909() instanceof class_1747 blockItem) {
            return blockItem.place(player, world, stack, hit);
        }
        return class_1269.field_5811;
    }

    /** SUCCESS and CONSUME map to themselves, FAIL to FAIL, anything else passes. */
    private static class_1269 toActionResult(class_9062 result) {
        if (result == class_9062.field_47728) {
            return class_1269.field_5812;
        }
        if (result == class_9062.field_47729) {
            return class_1269.field_21466;
        }
        if (result == class_9062.field_47733) {
            return class_1269.field_5814;
        }
        return class_1269.field_5811;
    }

    /** Use of the held item in the air: the hook, then the item's use; the hand gets the result stack. */
    public class_1269 useItem(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        if (useItemHook != null) {
            class_1271<class_1799> hooked = useItemHook.use(player, world, hand);
            if (hooked.getResult() != class_1269.field_5811) {
                return hooked.getResult();
            }
        }
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        class_1271<class_1799> result = stack.method_7909().method_7836(world, player, hand);
        class_1799 after = result.getValue();
        if (after != stack) {
            player.method_6122(hand, after);
        }
        return result.getResult();
    }

    /** A mining packet: a start in creative breaks the block (survival mining over time is not simulated). */
    public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 direction, int worldHeight, int sequence) {
        if (pos.method_10264() >= worldHeight) {
            return;
        }
        if (action == class_2846.class_2847.field_12968 && gameMode == class_1934.field_9220) {
            method_14266(pos);
        }
    }

    /** Breaks the block if the break hook allows it; true if the block was removed. */
    public boolean method_14266(class_2338 pos) {
        class_1937 world = field_14008.method_37908();
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || gameMode == class_1934.field_9219) {
            return false;
        }
        if (attackBlockHook != null && !attackBlockHook.attack(world, field_14008, pos)) {
            return false;
        }
        class_2586 blockEntity = world.method_8321(pos);
        if (breakBlockHook != null && !breakBlockHook.beforeBreak(world, field_14008, pos, state, blockEntity)) {
            return false;
        }
        boolean removed = world.method_8650(pos, false);
        if (removed && afterBreakHook != null) {
            afterBreakHook.afterBreak(world, field_14008, pos, state, blockEntity);
        }
        return removed;
    }
}
