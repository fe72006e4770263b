// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: not the real loader; only what the mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

/**
 * A config's layout: values under dotted TOML paths (tables from push/pop), each with a default
 * and what it accepts. Until a file is bound ({@link #acceptConfig}), reading a value throws
 * IllegalStateException.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private UnmodifiableConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = Collections.unmodifiableList(values);
        for (ConfigValue<?> v : values) {
            v.spec = this;
        }
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Puts the default in for every value that is missing or not accepted; the number changed. */
    public int correct(CommentedConfig config) {
        // Keys in the file that the spec does not define stay in place and are not counted here,
        // unlike NeoForge's ModConfigSpec, whose correct removes such entries and counts each
        // removal. Here only missing or rejected values are set to their defaults.
        int corrected = 0;
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (v.convert(raw) == null) {
                config.set(v.path, v.defaultValue);
                corrected++;
            }
        }
        return corrected;
    }

    /** Binds the spec to a loaded (and corrected) file; cached values are read again. */
    public void acceptConfig(UnmodifiableConfig config) {
        this.config = config;
        for (ConfigValue<?> v : values) {
            v.cached = null;
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Opens a table; values defined until the matching pop lie in it. */
        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values) {
                if (v.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("config value " + String.join(".", value.getPath()) + " is defined twice");
                }
            }
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        /** A value of the default's type (a string, say). */
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(new ConfigValue<T>(pathOf(name), defaultValue, raw -> type.isInstance(raw) ? type.cast(raw) : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(pathOf(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("build() with an open push(" + path + ")");
            }
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    /** One value of the spec; get() reads it from the bound file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final java.util.function.Function<Object, T> converter;
        private ModConfigSpec spec;
        private T cached;

        ConfigValue(List<String> path, T defaultValue, java.util.function.Function<Object, T> converter) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.converter = converter;
        }

        /** The accepted value, or null if the raw value is missing or not accepted. */
        T convert(Object raw) {
            return raw == null ? null : converter.apply(raw);
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            T v = cached;
            if (v == null) {
                v = convert(spec.config.get(path));
                cached = v = v == null ? defaultValue : v;
            }
            return v;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    private static <N extends Number & Comparable<N>> java.util.function.Function<Object, N> ranged(
            java.util.function.Function<Number, N> from, Predicate<Number> exact, N min, N max) {
        return raw -> {
            if (!(raw instanceof Number n) || !exact.test(n)) {
                return null;
            }
            N v = from.apply(n);
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0 ? v : null;
        };
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, ranged(Number::intValue,
                n -> integral(n) && n.longValue() == n.intValue(), min, max));
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, ranged(Number::longValue, ModConfigSpec::integral, min, max));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, ranged(Number::doubleValue, n -> true, min, max));
        }
    }
}
