// Stand-in for Minecraft's net.minecraft.registry.ReloadableRegistries (intermediary class_9383): not the real game; only what the mod calls.
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The registries read from the datapack on every reload; here the loot tables. */
public final class class_9383 {
    private class_9383() {
    }

    /** ReloadableRegistries.Lookup: loot tables by id ("data/&lt;ns&gt;/loot_table/**.json"). */
    public static final class class_9385 {
        private final Map<class_2960, class_52> lootTables = new LinkedHashMap<>();

        /** The ids of the reloadable registry with that key (only loot tables are held; others are empty). */
        public Collection<class_2960> method_58290(class_5321<? extends class_2378<?>> registryKey) {
            if (registryKey.equals(class_7924.field_50079)) {
                return Collections.unmodifiableSet(lootTables.keySet());
            }
            return Collections.emptyList();
        }

        /** The loot table of that key, or the empty table. */
        public class_52 method_58295(class_5321<class_52> key) {
            return lootTables.getOrDefault(key.method_29177(), class_52.field_50021);
        }

        /** Reads every loot table again; a file that does not parse is logged and skipped. */
        public void reload(class_3300 resources, class_7225.class_7874 registries) {
            lootTables.clear();
            Map<class_2960, JsonElement> files = new class_4309(new com.google.gson.Gson(), "loot_table") {
                @Override
                protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
                }
            }.method_18789(resources, new class_3695() {
            });
            for (Map.Entry<class_2960, JsonElement> e : new java.util.TreeMap<>(files).entrySet()) {
                try {
                    lootTables.put(e.getKey(), class_52.fromJson(e.getValue()));
                } catch (RuntimeException ex) {
                    org.slf4j.LoggerFactory.getLogger(class_9383.class).error("Couldn't parse loot table {}: {}", e.getKey(), ex.toString());
                }
            }
        }
    }
}
