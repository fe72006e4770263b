// Stand-in for Minecraft's net.minecraft.nbt.AbstractNbtNumber (intermediary class_2514): not the real game; only what the mod calls.
package net.minecraft;

/** A numeric NBT value; getters convert between numeric types. */
public abstract class class_2514 implements class_2520 {
    public abstract Number numberValue();

    public int intValue() { return numberValue().intValue(); }
    public long longValue() { return numberValue().longValue(); }
    public float floatValue() { return numberValue().floatValue(); }
    public double doubleValue() { return numberValue().doubleValue(); }
    public byte byteValue() { return numberValue().byteValue(); }

    @Override public class_2520 copy() { return this; }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((class_2514) o).numberValue().equals(numberValue());
    }
    @Override public int hashCode() { return numberValue().hashCode(); }
}
