// Stand-in for Minecraft's net.minecraft.util.shape.VoxelShape (intermediary class_265): not the real game; only what the mod calls.
package net.minecraft;

/** A block shape reduced to its bounding box (null box = the empty shape). */
public class class_265 {
    private final class_238 box;

    public class_265(class_238 box) { this.box = box; }

    /** isEmpty */
    public boolean method_1110() { return box == null; }

    /** getBoundingBox; like the game, an empty shape has none. */
    public class_238 method_1107() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
