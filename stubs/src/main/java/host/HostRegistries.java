// Part of the stand-in host (not Fabric Loader or NeoForge/FML): (added by J-A) the static registries
// by their ids, for the start's log line of what a mod registered and the console's `registry` verb.
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class HostRegistries {
    private HostRegistries() {
    }

    /** Every static registry of class_7923, by its id ("minecraft:item", ...). */
    public static Map<String, class_2378<?>> all() {
        Map<String, class_2378<?>> out = new TreeMap<>();
        for (Field f : class_7923.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && class_2378.class.isAssignableFrom(f.getType())) {
                try {
                    class_2378<?> r = (class_2378<?>) f.get(null);
                    out.put(r.getKey().method_29177().toString(), r);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** The registry of an id; "item" means "minecraft:item". Null when there is none. */
    public static class_2378<?> byId(String id) {
        return all().get(class_2960.method_60654(id).toString());
    }

    /** The ids registered in a registry, in registration order, only those of the namespace when it is given. */
    public static List<String> ids(class_2378<?> registry, String namespace) {
        List<String> out = new ArrayList<>();
        registry.streamEntries().forEach(e -> {
            class_2960 id = e.registryKey().method_29177();
            if (namespace == null || id.method_12836().equals(namespace)) {
                out.add(id.toString());
            }
        });
        return out;
    }

    /** "registered by <namespace>: 4 block, 17 item, ..." (registries with none of its entries left out). */
    public static String summary(String namespace) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, class_2378<?>> e : all().entrySet()) {
            int n = ids(e.getValue(), namespace).size();
            if (n > 0) {
                parts.add(n + " " + class_2960.method_60654(e.getKey()).method_12832());
            }
        }
        return "registered by " + namespace + ": " + (parts.isEmpty() ? "nothing" : String.join(", ", parts));
    }
}
