// Stand-in for Minecraft's net.minecraft.recipe.RecipeManager (intermediary class_1863): not the real game; only what the mod calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The recipes of the datapack ("data/&lt;ns&gt;/recipe/**.json"), each decoded by the codec of the
 * serializer its "type" names in the recipe-serializer registry. Files of unknown types or that
 * fail to decode are logged and skipped.
 */
public class class_1863 {
    private static final String DIRECTORY = "recipe";
    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    public Optional<class_8786<?>> method_8130(class_2960 id) {
        return Optional.ofNullable(recipes.get(id));
    }

    public Collection<class_8786<?>> values() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    /** Replaces every recipe with those of the given resources. */
    public void reload(class_3300 resources, class_7225.class_7874 registries) {
        recipes.clear();
        Map<class_2960, JsonElement> files = new class_4309(new com.google.gson.Gson(), DIRECTORY) {
            @Override
            protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
            }
        }.method_18789(resources, new class_3695() {
        });
        for (Map.Entry<class_2960, JsonElement> e : new java.util.TreeMap<>(files).entrySet()) {
            try {
                recipes.put(e.getKey(), new class_8786<>(e.getKey(), decode(e.getValue())));
            } catch (RuntimeException ex) {
                org.slf4j.LoggerFactory.getLogger(class_1863.class).error("Parsing error loading recipe {}: {}", e.getKey(), ex.getMessage());
            }
        }
    }

    private static class_1860<?> decode(JsonElement json) {
        if (!(json instanceof JsonObject object) || !object.has("type")) {
            throw new IllegalArgumentException("recipe has no type");
        }
        class_2960 type = class_2960.method_12829(object.get("type").getAsString());
        class_1865<?> serializer = type == null ? null : class_7923.field_41189.method_10223(type);
        if (serializer == null) {
            throw new IllegalArgumentException("unknown recipe type " + object.get("type").getAsString());
        }
        DataResult<? extends class_1860<?>> result = serializer.method_53736().codec().parse(JsonOps.INSTANCE, json);
        return result.result().orElseThrow(() -> new IllegalArgumentException(
                result.error().map(err -> err.message()).orElse("could not decode")));
    }
}
