// Stand-in for Minecraft's net.minecraft.world.Heightmap (intermediary class_2902): not the real game; only what the mod calls.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    /** Heightmap.Type: which blocks count as the top of a column. */
    public enum class_2903 {
        /** WORLD_SURFACE_WG: first non-air block from the top (generation-time). */
        field_13194,
        /** WORLD_SURFACE: first non-air block from the top. */
        field_13202;

        /** Whether this block state counts as the top of a column for this heightmap. */
        public boolean counts(class_2680 state) {
            return !state.method_26215();
        }
    }
}
