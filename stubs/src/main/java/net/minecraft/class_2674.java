// Stand-in for Minecraft's net.minecraft.block.piston.PistonHandler (intermediary class_2674): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Works out which blocks a piston would move and which it would break, without changing the world. */
public class class_2674 {
    private static final int MAX_MOVABLE = 12;

    private final class_1937 world;
    private final boolean extending;
    private final class_2338 posTo;
    private final class_2350 motion;
    private final List<class_2338> movedBlocks = new ArrayList<>();
    private final List<class_2338> brokenBlocks = new ArrayList<>();

    public class_2674(class_1937 world, class_2338 pos, class_2350 dir, boolean extending) {
        this.world = world;
        this.extending = extending;
        this.motion = extending ? dir : dir.method_10153();
        this.posTo = extending ? pos.method_10093(dir) : pos.method_10079(dir, 2);
    }

    /** calculatePush: true if the move can happen; fills the moved and broken lists. */
    public boolean method_11537() {
        movedBlocks.clear();
        brokenBlocks.clear();
        class_2680 first = world.method_8320(posTo);
        if (!extending) {
            // Pulling: only the one block in front of the head comes back.
            if (first.method_26215() || class_2665.isDestroyedByPush(first)) return true;
            if (!class_2665.isMovable(first)) return false;
            movedBlocks.add(posTo);
            return true;
        }
        class_2338 cur = posTo;
        while (true) {
            class_2680 state = world.method_8320(cur);
            if (state.method_26215()) return true;
            if (class_2665.isDestroyedByPush(state)) {
                brokenBlocks.add(cur);
                return true;
            }
            if (!class_2665.isMovable(state)) return false;
            movedBlocks.add(cur);
            if (movedBlocks.size() > MAX_MOVABLE) return false;
            cur = cur.method_10093(motion);
            if (world.isOutOfHeightLimit(cur.method_10264())) return false;
        }
    }

    /** getMovedBlocks */
    public List<class_2338> method_11541() {
        return movedBlocks;
    }

    /** getBrokenBlocks */
    public List<class_2338> method_11536() {
        return brokenBlocks;
    }
}
