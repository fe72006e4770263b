// Stand-in for Minecraft's net.minecraft.fluid.FluidState (intermediary class_3610): not the real game; only what the mod calls.
package net.minecraft;

/** The fluid at a position: the stand-in knows still water (a water block) and no fluid. */
public final class class_3610 {
    private static final class_3610 EMPTY = new class_3610(false);
    private static final class_3610 STILL_WATER = new class_3610(true);

    private final boolean still;

    private class_3610(boolean still) {
        this.still = still;
    }

    /** The fluid state of a block state. */
    public static class_3610 of(class_2680 state) {
        return state.method_27852(class_2246.field_10382) ? STILL_WATER : EMPTY;
    }

    /** isStill */
    public boolean method_15771() {
        return still;
    }
}
