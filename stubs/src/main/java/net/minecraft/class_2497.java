// Stand-in for Minecraft's net.minecraft.nbt.NbtInt (intermediary class_2497): not the real game; only what the mod calls.
package net.minecraft;

/** A int NBT value. */
public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) { this.value = value; }

    /** of */
    public static class_2497 of(int value) { return new class_2497(value); }

    public int value() { return value; }

    @Override public Number numberValue() { return value; }

    @Override public byte getType() { return INT_TYPE; }

    @Override public String toString() { return value + ""; }
}
