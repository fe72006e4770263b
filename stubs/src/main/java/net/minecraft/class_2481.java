// Stand-in for Minecraft's net.minecraft.nbt.NbtByte (intermediary class_2481): not the real game; only what the mod calls.
package net.minecraft;

/** A byte NBT value. */
public final class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) { this.value = value; }

    /** of */
    public static class_2481 of(byte value) { return new class_2481(value); }

    public byte value() { return value; }

    @Override public Number numberValue() { return value; }

    @Override public byte getType() { return BYTE_TYPE; }

    @Override public String toString() { return value + "b"; }
}
