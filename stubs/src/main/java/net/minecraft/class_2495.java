// Stand-in for Minecraft's net.minecraft.nbt.NbtIntArray (intermediary class_2495): not the real game; only what the mod calls.
package net.minecraft;

/** An int array NBT value (UUIDs are stored as four ints). */
public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) { this.value = value.clone(); }

    public int[] getIntArray() { return value.clone(); }

    @Override public byte getType() { return INT_ARRAY_TYPE; }

    @Override public class_2520 copy() { return new class_2495(value); }

    @Override public boolean equals(Object o) { return o instanceof class_2495 a && java.util.Arrays.equals(a.value, value); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(value); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) sb.append(i > 0 ? "," : "").append(value[i]);
        return sb.append(']').toString();
    }
}
