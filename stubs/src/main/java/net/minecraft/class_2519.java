// Stand-in for Minecraft's net.minecraft.nbt.NbtString (intermediary class_2519): not the real game; only what the mod calls.
package net.minecraft;

/** A string NBT value. */
public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) { this.value = java.util.Objects.requireNonNull(value, "Null string not allowed"); }

    /** of */
    public static class_2519 method_23256(String value) { return new class_2519(value); }

    @Override public byte getType() { return STRING_TYPE; }

    @Override public class_2520 copy() { return this; }

    @Override public String asString() { return value; }

    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }

    /** SNBT form: quoted and escaped. */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
