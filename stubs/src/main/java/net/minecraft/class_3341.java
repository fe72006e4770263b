// Stand-in for Minecraft's net.minecraft.util.math.BlockBox (intermediary class_3341): not the real game; only what the mod calls.
package net.minecraft;

/** An inclusive box of block coordinates. */
public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    /** getMinX */ public int method_35415() { return minX; }
    /** getMinY */ public int method_35416() { return minY; }
    /** getMinZ */ public int method_35417() { return minZ; }
    /** getMaxX */ public int method_35418() { return maxX; }
    /** getMaxY */ public int method_35419() { return maxY; }
    /** getMaxZ */ public int method_35420() { return maxZ; }

    /** expand(n): grows by n on every side. */
    public class_3341 method_35410(int n) {
        return new class_3341(minX - n, minY - n, minZ - n, maxX + n, maxY + n, maxZ + n);
    }

    /** True when a position lies inside (inclusive). */
    public boolean contains(class_2382 p) {
        return p.method_10263() >= minX && p.method_10263() <= maxX && p.method_10264() >= minY
                && p.method_10264() <= maxY && p.method_10260() >= minZ && p.method_10260() <= maxZ;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
    @Override public String toString() {
        return "BlockBox{" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "}";
    }
}
