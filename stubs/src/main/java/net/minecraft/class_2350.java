// Stand-in for Minecraft's net.minecraft.util.math.Direction (and Direction.Axis, class_2351) (intermediary class_2350): not the real game; only what the mod calls.
package net.minecraft;

/** The six block faces. Order and ids as in the game: DOWN, UP, NORTH, SOUTH, WEST, EAST. */
public enum class_2350 implements net.minecraft.core.Direction { // (H12: Mojang name)
    /** DOWN */  field_11033("down", -1, 0, -1, 0),
    /** UP */    field_11036("up", -1, 0, 1, 0),
    /** NORTH */ field_11043("north", 2, 0, 0, -1),
    /** SOUTH */ field_11035("south", 0, 0, 0, 1),
    /** WEST */  field_11039("west", 1, -1, 0, 0),
    /** EAST */  field_11034("east", 3, 1, 0, 0);

    private final String name;
    private final int horizontal; // index in S, W, N, E order; -1 for up/down
    private final int dx, dy, dz;

    class_2350(String name, int horizontal, int dx, int dy, int dz) {
        this.name = name;
        this.horizontal = horizontal;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getOffsetX() { return dx; }
    public int getOffsetY() { return dy; }
    public int getOffsetZ() { return dz; }

    /** getId */
    public int method_10146() { return ordinal(); }

    /** getName */
    public String method_10151() { return name; }

    /** asRotation: yaw in degrees (south 0, west 90, north 180, east 270). */
    public float method_10144() { return (float) ((horizontal & 3) * 90); }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** getAxis */
    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** The horizontal direction at index (S, W, N, E). */
    static class_2350 fromHorizontal(int index) {
        return switch (index & 3) {
            case 0 -> field_11035;
            case 1 -> field_11039;
            case 2 -> field_11043;
            default -> field_11034;
        };
    }

    /** Turned 90 degrees clockwise seen from above (horizontal only; up/down unchanged). */
    class_2350 rotateYClockwise() {
        return horizontal < 0 ? this : fromHorizontal(horizontal + 1);
    }

    /** fromRotation: the horizontal direction nearest a yaw. */
    public static class_2350 method_10150(double yaw) {
        return fromHorizontal((int) Math.floor(yaw / 90.0 + 0.5));
    }

    /** byName: null when unknown. */
    public static class_2350 method_10168(String name) {
        if (name == null) return null;
        for (class_2350 d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    @Override public String toString() { return name; }

    /** Direction.Axis: X, Y, Z. */
    public enum class_2351 {
        /** X */ field_11048,
        /** Y */ field_11052,
        /** Z */ field_11051;

        /** isVertical */
        public boolean method_10178() { return this == field_11052; }

        /** isHorizontal */
        public boolean method_10179() { return this != field_11052; }
    }
}
