// Stand-in for Minecraft's net.minecraft.util.math.BlockPos (and BlockPos.Mutable, class_2339) (intermediary class_2338): not the real game; only what the mod calls.
package net.minecraft;

/** A block position. Immutable except for the Mutable subclass. */
public class class_2338 extends class_2382 {
    /** ORIGIN */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    // asLong packing: 26 bits x, 26 bits z, 12 bits y (as in the game's long format)
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    /** CODEC: a list of three ints [x, y, z]. */
    public static final com.mojang.serialization.Codec<class_2338> field_25064 = com.mojang.serialization.Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 3
                    ? com.mojang.serialization.DataResult.success(new class_2338(list.get(0), list.get(1), list.get(2)))
                    : com.mojang.serialization.DataResult.error(() -> "Block position must have 3 coordinates, got " + list.size()),
            pos -> java.util.List.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));

    /** PACKET_CODEC: the position as one long. */
    public static final class_9139<io.netty.buffer.ByteBuf, class_2338> field_48404 = new class_9139<>() {
        @Override public class_2338 decode(io.netty.buffer.ByteBuf buf) { return method_10092(buf.readLong()); }
        @Override public void encode(io.netty.buffer.ByteBuf buf, class_2338 value) { buf.writeLong(value.method_10063()); }
    };

    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** fromLong */
    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new class_2338(x, y, z);
    }

    /** asLong */
    public long method_10063() {
        return ((long) method_10263() & XZ_MASK) << (XZ_BITS + Y_BITS)
                | ((long) method_10260() & XZ_MASK) << Y_BITS
                | ((long) method_10264() & Y_MASK);
    }

    /** offset by a vector (helper used by the other methods). */
    public class_2338 add(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 && !(this instanceof class_2339) ? this
                : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** add(dx, dy, dz) */
    public class_2338 method_10069(int dx, int dy, int dz) { return add(dx, dy, dz); }

    /** add(Vec3i) */
    public class_2338 method_10081(class_2382 v) { return add(v.method_10263(), v.method_10264(), v.method_10260()); }

    /** offset(Direction) */
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }

    /** offset(Direction, n) */
    public class_2338 method_10079(class_2350 d, int n) { return add(d.getOffsetX() * n, d.getOffsetY() * n, d.getOffsetZ() * n); }

    /** down() */
    public class_2338 method_10074() { return add(0, -1, 0); }

    /** up() */
    public class_2338 method_10084() { return add(0, 1, 0); }
    /** up(n) */
    public class_2338 method_10086(int n) { return add(0, n, 0); }
    /** east() */
    public class_2338 method_10078() { return add(1, 0, 0); }
    /** east(n) */
    public class_2338 method_10089(int n) { return add(n, 0, 0); }
    /** south(n) */
    public class_2338 method_10077(int n) { return add(0, 0, n); }

    /** toImmutable */
    public class_2338 method_10062() { return this; }

    /** toCenterPos */
    public class_243 method_46558() { return class_243.method_24953(this); }

    /** toBottomCenterPos */
    public class_243 method_61082() { return new class_243(method_10263() + 0.5, method_10264(), method_10260() + 0.5); }

    /** BlockPos.Mutable: a position whose coordinates can be set. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339(int x, int y, int z) { super(x, y, z); }

        /** set(x, y, z) */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
