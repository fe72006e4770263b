// Stand-in for Minecraft's net.minecraft.util.math.random.Random (intermediary class_5819): not the real game; only what the mod calls.
package net.minecraft;

/** A seeded random source (backed by java.util.Random). */
public interface class_5819 {
    /** create(seed) */
    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            @Override public int method_43048(int bound) { return r.nextInt(bound); }
            @Override public long method_43055() { return r.nextLong(); }
            @Override public float method_43057() { return r.nextFloat(); }
            @Override public double method_43058() { return r.nextDouble(); }
        };
    }

    /** nextInt(bound) */ int method_43048(int bound);
    /** nextLong */ long method_43055();
    /** nextFloat */ float method_43057();
    /** nextDouble */ double method_43058();
}
