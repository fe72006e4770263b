// Stand-in for Minecraft's net.minecraft.nbt.NbtDouble (intermediary class_2489): not the real game; only what the mod calls.
package net.minecraft;

/** A double NBT value. */
public final class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) { this.value = value; }

    /** of (method_23241) */
    public static class_2489 method_23241(double value) { return new class_2489(value); }

    public double value() { return value; }

    @Override public Number numberValue() { return value; }

    @Override public byte getType() { return DOUBLE_TYPE; }

    @Override public String toString() { return value + "d"; }
}
