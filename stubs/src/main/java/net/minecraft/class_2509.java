// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (intermediary class_2509): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** DynamicOps over NBT values (codecs to and from NBT). */
public final class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 INSTANCE = new class_2509();

    /** The NBT "end" value that stands for nothing. */
    private static final class_2520 EMPTY = new class_2520() {
        @Override public byte getType() { return END_TYPE; }
        @Override public class_2520 copy() { return this; }
        @Override public String toString() { return "END"; }
    };

    private class_2509() {}

    @Override public class_2520 empty() { return EMPTY; }
    @Override public class_2520 createInt(int value) { return class_2497.of(value); }
    @Override public class_2520 createLong(long value) { return class_2503.of(value); }
    @Override public class_2520 createFloat(float value) { return class_2494.of(value); }
    @Override public class_2520 createDouble(double value) { return class_2489.method_23241(value); }
    @Override public class_2520 createBoolean(boolean value) { return class_2481.of((byte) (value ? 1 : 0)); }
    @Override public class_2520 createString(String value) { return class_2519.method_23256(value); }

    @Override public class_2520 createList(List<class_2520> elements) {
        class_2499 list = new class_2499();
        for (class_2520 e : elements) list.add(e);
        return list;
    }

    @Override public class_2520 createMap(Map<String, class_2520> entries) {
        class_2487 c = new class_2487();
        entries.forEach(c::method_10566);
        return c;
    }

    @Override public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 n ? DataResult.success(n.numberValue()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 s ? DataResult.success(s.asString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<List<class_2520>> getList(class_2520 input) {
        if (input instanceof class_2499 l) return DataResult.success(new ArrayList<>(l));
        if (input instanceof class_2495 a) {
            List<class_2520> out = new ArrayList<>();
            for (int v : a.getIntArray()) out.add(class_2497.of(v));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, class_2520>> getMap(class_2520 input) {
        if (!(input instanceof class_2487 c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, class_2520> out = new LinkedHashMap<>();
        for (String k : c.method_10541()) out.put(k, c.get(k));
        return DataResult.success(out);
    }

    /** An NBT value rewritten in another ops' form. */
    public static <T> T convertTo(DynamicOps<T> ops, class_2520 nbt) {
        if (ops == (Object) INSTANCE) {
            @SuppressWarnings("unchecked") T same = (T) nbt;
            return same;
        }
        if (nbt instanceof class_2487 c) {
            Map<String, T> m = new LinkedHashMap<>();
            for (String k : c.method_10541()) m.put(k, convertTo(ops, c.get(k)));
            return ops.createMap(m);
        }
        if (nbt instanceof class_2499 l) {
            List<T> out = new ArrayList<>();
            for (class_2520 e : l) out.add(convertTo(ops, e));
            return ops.createList(out);
        }
        // An int array tag becomes a plain list built with createList and createInt in this stub,
        // unlike the game's NbtOps, which gives the whole array to createIntList.
        if (nbt instanceof class_2495 a) {
            List<T> out = new ArrayList<>();
            for (int v : a.getIntArray()) out.add(ops.createInt(v));
            return ops.createList(out);
        }
        if (nbt instanceof class_2519 s) return ops.createString(s.asString());
        // A byte tag is handed on through createInt in this stub, unlike the game's NbtOps, which
        // passes it to createByte so the target ops can keep it as a byte.
        if (nbt instanceof class_2481 b) return ops.createInt(b.value());
        if (nbt instanceof class_2497 i) return ops.createInt(i.value());
        if (nbt instanceof class_2503 l) return ops.createLong(l.value());
        if (nbt instanceof class_2494 f) return ops.createFloat(f.value());
        if (nbt instanceof class_2489 d) return ops.createDouble(d.value());
        return ops.empty();
    }

    /** A value of another ops read back as NBT (map, list, number or string; else the empty value). */
    public static <T> class_2520 convertFrom(DynamicOps<T> ops, T value) {
        if (ops == (Object) INSTANCE) return (class_2520) value;
        DataResult<Map<String, T>> map = ops.getMap(value);
        if (map.result().isPresent()) {
            class_2487 c = new class_2487();
            map.result().get().forEach((k, v) -> c.method_10566(k, convertFrom(ops, v)));
            return c;
        }
        DataResult<List<T>> list = ops.getList(value);
        if (list.result().isPresent()) {
            class_2499 l = new class_2499();
            for (T e : list.result().get()) l.add(convertFrom(ops, e));
            return l;
        }
        DataResult<Number> num = ops.getNumberValue(value);
        if (num.result().isPresent()) {
            Number n = num.result().get();
            if (n instanceof Double d) return class_2489.method_23241(d);
            if (n instanceof Float f) return class_2494.of(f);
            if (n instanceof Long l) return class_2503.of(l);
            if (n instanceof Byte b) return class_2481.of(b);
            if (n instanceof Integer || n instanceof Short) return class_2497.of(n.intValue());
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? class_2497.of((int) d) : class_2489.method_23241(d);
        }
        DataResult<String> str = ops.getStringValue(value);
        if (str.result().isPresent()) return class_2519.method_23256(str.result().get());
        return EMPTY;
    }

    /** A codec for NBT compounds under any ops. */
    public static final com.mojang.serialization.Codec<class_2487> COMPOUND_CODEC = new com.mojang.serialization.Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2487 input) {
            return DataResult.success(convertTo(ops, input));
        }
        @Override public <T> DataResult<class_2487> parse(DynamicOps<T> ops, T input) {
            return convertFrom(ops, input) instanceof class_2487 c ? DataResult.success(c) : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };

    @Override public String toString() { return "NBT"; }
}
