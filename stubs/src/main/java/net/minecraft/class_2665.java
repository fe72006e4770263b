// Stand-in for Minecraft's net.minecraft.block.PistonBlock (intermediary class_2665): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * A piston. Block events move it: type 0 extends (pushes the line of blocks in front and places the head),
 * types 1 and 2 retract (remove the head; a sticky piston pulls the block in front back on type 1).
 * Moves are instant: the stand-in has no moving-piston block entity.
 */
public class class_2665 extends class_2248 {
    /** FACING (declared on FacingBlock in the game) */
    public static final class_2753 field_10927 = class_2741.field_12525;
    /** EXTENDED */
    public static final class_2746 field_12191 = class_2741.field_12552;

    /** sticky */
    private final boolean field_12187;

    public class_2665(boolean sticky, class_4970.class_2251 settings) {
        super(settings);
        this.field_12187 = sticky;
        method_9590(method_9564().method_11657(field_10927, class_2350.field_11043).method_11657(field_12191, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10927, field_12191);
    }

    /** onSyncedBlockEvent, by its Mojang name: the mixins target "triggerEvent". */
    @Override
    protected boolean triggerEvent(class_2680 state, class_1937 world, class_2338 pos, int type, int data) {
        class_2350 facing = state.method_11654(field_10927);
        if (type == 0) {
            if (!move(world, pos, facing, true)) return false;
            world.method_8652(pos, state.method_11657(field_12191, true), 67);
            return true;
        }
        if (type == 1 || type == 2) {
            class_2338 headPos = pos.method_10093(facing);
            if (world.method_8320(headPos).method_27852(class_2246.field_10379)) {
                world.method_8652(headPos, class_2246.field_10124.method_9564(), 20);
            }
            world.method_8652(pos, state.method_11657(field_12191, false), 67);
            if (field_12187 && type == 1) {
                move(world, pos, facing, false);
            }
            return true;
        }
        return false;
    }

    /** move: pushes (extend) or pulls (retract) the blocks the handler finds; false if they cannot move. */
    private boolean move(class_1937 world, class_2338 pos, class_2350 dir, boolean extend) {
        class_2674 handler = new class_2674(world, pos, dir, extend);
        if (!handler.method_11537()) return false;
        class_2350 motion = extend ? dir : dir.method_10153();
        for (class_2338 broken : handler.method_11536()) {
            world.method_8652(broken, class_2246.field_10124.method_9564(), 18);
        }
        List<class_2338> moved = handler.method_11541();
        List<class_2680> states = new ArrayList<>();
        for (class_2338 p : moved) states.add(world.method_8320(p));
        for (int i = moved.size() - 1; i >= 0; i--) {
            world.method_8652(moved.get(i), class_2246.field_10124.method_9564(), 2);
        }
        for (int i = moved.size() - 1; i >= 0; i--) {
            world.method_8652(moved.get(i).method_10093(motion), states.get(i), 3);
        }
        if (extend) {
            world.method_8652(pos.method_10093(dir),
                    class_2246.field_10379.method_9564().method_11657(field_10927, dir), 3);
        }
        return true;
    }

    /** Whether a piston may move this block: not air, no block entity, not unbreakable, not an extended piston part. */
    static boolean isMovable(class_2680 state) {
        class_2248 b = state.method_26204();
        if (state.method_26215() || b instanceof class_2343) return false;
        if (b.settings.getHardness() < 0) return false;
        if (b == class_2246.field_10379) return false;
        if (b instanceof class_2665) return !state.method_11654(field_12191);
        return true;
    }

    /** Blocks a push breaks instead of moving (no collision, such as water). */
    static boolean isDestroyedByPush(class_2680 state) {
        return !state.method_26215() && !state.method_26204().settings.collidable;
    }
}
