// Stand-in for Minecraft's net.minecraft.util.math.ChunkPos (intermediary class_1923): not the real game; only what the mod calls.
package net.minecraft;

/** A chunk column position (block coordinate >> 4). */
public class class_1923 {
    /** x */ public final int field_9181;
    /** z */ public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** The chunk as one long (x low, z high), as the game packs it. */
    public long toLong() { return (long) field_9181 & 0xFFFFFFFFL | ((long) field_9180 & 0xFFFFFFFFL) << 32; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
