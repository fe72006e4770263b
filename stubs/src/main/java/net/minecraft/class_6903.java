// Stand-in for Minecraft's net.minecraft.registry.RegistryOps (intermediary class_6903): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

/** DynamicOps that also carry the registries, so codecs can resolve registry entries. Delegates the data work. */
public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_7225.class_7874 registries;

    public class_6903(DynamicOps<T> delegate, class_7225.class_7874 registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public class_7225.class_7874 getRegistries() { return registries; }

    /**
     * getEntryCodec(key): a record field that writes nothing and, on decode, resolves the key in the
     * registries of the RegistryOps in use (an error with any other ops or a missing entry).
     */
    public static <E, O> RecordCodecBuilder<O, class_6880.class_6883<E>> method_46637(class_5321<E> key) {
        MapCodec<class_6880.class_6883<E>> codec = new MapCodec<>() {
            @Override
            public <T2> DataResult<class_6880.class_6883<E>> decode(DynamicOps<T2> ops, Map<String, T2> input) {
                if (!(ops instanceof class_6903<T2> registryOps)) return DataResult.error(() -> "Not a registry ops");
                class_5321<class_2378<E>> registryKey = class_5321.ofRegistry(key.getRegistry());
                return registryOps.registries.<E>getOptionalRegistry(registryKey)
                        .flatMap(r -> r.getEntry(key.method_29177()))
                        .<DataResult<class_6880.class_6883<E>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Can't find value: " + key));
            }

            @Override
            public <T2> DataResult<Map<String, T2>> encode(class_6880.class_6883<E> input, DynamicOps<T2> ops, Map<String, T2> prefix) {
                return DataResult.success(prefix);
            }
        };
        return RecordCodecBuilder.of(o -> null, codec);
    }

    /**
     * Each of these passes the call unchanged to the wrapped ops. Methods not overridden here are
     * not forwarded, unlike the real RegistryOps, which forwards every DynamicOps call to its
     * delegate.
     */
    @Override public T empty() { return delegate.empty(); }
    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createLong(long value) { return delegate.createLong(value); }
    @Override public T createFloat(float value) { return delegate.createFloat(value); }
    @Override public T createDouble(double value) { return delegate.createDouble(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createList(List<T> elements) { return delegate.createList(elements); }
    @Override public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<List<T>> getList(T input) { return delegate.getList(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
