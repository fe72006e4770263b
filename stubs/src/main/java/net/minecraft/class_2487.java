// Stand-in for Minecraft's net.minecraft.nbt.NbtCompound (intermediary class_2487): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of names to NBT values. Getters give 0 / "" / false / empty when the key is missing or of another type. */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    /** The value of a key, or null. */
    public class_2520 get(String key) { return entries.get(key); }

    /** The type id of a key's value, or 0. */
    public byte getType(String key) {
        class_2520 e = entries.get(key);
        return e == null ? END_TYPE : e.getType();
    }

    /** getKeys */
    public Set<String> method_10541() { return entries.keySet(); }

    /** contains(key) */
    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** contains(key, type): 99 matches any number. */
    public boolean method_10573(String key, int type) {
        byte t = getType(key);
        if (t == type) return true;
        return type == NUMBER_TYPE && t >= BYTE_TYPE && t <= DOUBLE_TYPE;
    }

    /** put: returns the previous value or null. */
    public class_2520 method_10566(String key, class_2520 value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, value);
    }

    /** remove */
    public void method_10551(String key) { entries.remove(key); }

    /** putInt */ public void method_10569(String key, int v) { entries.put(key, class_2497.of(v)); }
    /** putLong */ public void method_10544(String key, long v) { entries.put(key, class_2503.of(v)); }
    /** putFloat */ public void method_10548(String key, float v) { entries.put(key, class_2494.of(v)); }
    /** putDouble */ public void method_10549(String key, double v) { entries.put(key, class_2489.method_23241(v)); }
    /** putBoolean: a byte 1 or 0 */ public void method_10556(String key, boolean v) { entries.put(key, class_2481.of((byte) (v ? 1 : 0))); }
    /** putString */ public void method_10582(String key, String v) { entries.put(key, class_2519.method_23256(v)); }
    /** putUuid: four ints */ public void method_25927(String key, UUID v) { entries.put(key, new class_2495(class_4844.toIntArray(v))); }

    private class_2514 number(String key) {
        return entries.get(key) instanceof class_2514 n ? n : null;
    }

    /** getInt */ public int method_10550(String key) { class_2514 n = number(key); return n == null ? 0 : n.intValue(); }
    /** getLong */ public long method_10537(String key) { class_2514 n = number(key); return n == null ? 0L : n.longValue(); }
    /** getFloat */ public float method_10583(String key) { class_2514 n = number(key); return n == null ? 0F : n.floatValue(); }
    /** getDouble */ public double method_10574(String key) { class_2514 n = number(key); return n == null ? 0D : n.doubleValue(); }
    /** getBoolean: a non-zero byte */ public boolean method_10577(String key) { class_2514 n = number(key); return n != null && n.byteValue() != 0; }

    /** getString */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.asString() : "";
    }

    /** getUuid: throws when the key does not hold four ints, as the game does. */
    public UUID method_25926(String key) {
        if (!(entries.get(key) instanceof class_2495 a) || a.getIntArray().length != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 for key " + key);
        return class_4844.fromIntArray(a.getIntArray());
    }

    /** getCompound: a new empty compound when missing (not stored). */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, elementType): the stored list when its elements have that type (or it is empty), else a new empty list. */
    public class_2499 method_10554(String key, int elementType) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.getHeldType() == elementType)) return l;
        return new class_2499();
    }

    public boolean isEmpty() { return entries.isEmpty(); }

    public int getSize() { return entries.size(); }

    @Override public byte getType() { return COMPOUND_TYPE; }

    /** copy (method_10553): a deep copy. */
    public class_2487 method_10553() { return copy(); }

    @Override public class_2487 copy() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v.copy()));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : class_2519.method_23256(k).toString()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
