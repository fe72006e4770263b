// Stand-in for Minecraft's net.minecraft.util.Language (intermediary class_2477): not the real game; only what the mod calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The en_us translations. On first use it reads every "assets/NAMESPACE/lang/en_us.json" on the class
 * path for the namespaces "minecraft" and "brecher_hyperspace_rifts", plus any namespace given to
 * {@link #loadNamespace}; the host may also {@link #put} entries.
 */
public final class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    private final Map<String, String> translations = new HashMap<>();
    private boolean loaded;

    private class_2477() {}

    public static class_2477 getInstance() {
        synchronized (INSTANCE) {
            if (!INSTANCE.loaded) {
                INSTANCE.loaded = true;
                INSTANCE.loadNamespace("minecraft");
                INSTANCE.loadNamespace("brecher_hyperspace_rifts");
            }
        }
        return INSTANCE;
    }

    /** Reads assets/NAMESPACE/lang/en_us.json from every class path root that has one. */
    public synchronized void loadNamespace(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = class_2477.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) translations.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    public synchronized void put(String key, String value) { translations.put(key, value); }

    public synchronized boolean hasTranslation(String key) { return translations.containsKey(key); }

    /** The translation of a key, or the fallback when there is none. */
    public synchronized String get(String key, String fallback) { return translations.getOrDefault(key, fallback); }
}
