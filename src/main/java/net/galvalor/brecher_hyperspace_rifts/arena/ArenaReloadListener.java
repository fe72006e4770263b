package net.galvalor.brecher_hyperspace_rifts.arena;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentManager;

/**
 * Loads {@code data/<ns>/arenas/*.json} and stages the parsed definitions in
 * the {@link EncounterContentManager}.
 */
public class ArenaReloadListener extends class_4309 {

    private static final Gson GSON = new Gson();
    public static final String DIRECTORY = "arenas";

    public ArenaReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Merge parsed arena definitions over the built-in defaults. A datapack
     * arena with the same {@code arenaId} overrides the default.
     */
    public static List<ArenaDefinition> mergedDefinitions(List<ArenaDefinition> datapackDefinitions) {
        // Built-ins go in first so a datapack arena with the same id replaces them, including
        // DEFAULT_ID.
        LinkedHashMap<String, ArenaDefinition> byId = new LinkedHashMap<>();
        for (ArenaDefinition d : DefaultArenas.all()) {
            byId.put(d.arenaId(), d);
        }
        for (ArenaDefinition d : datapackDefinitions) {
            byId.put(d.arenaId(), d); // datapack last → wins on conflict
        }
        // The result is immutable, and a replaced built-in keeps its original position.
        return List.copyOf(byId.values());
    }

    protected void apply(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        List<ArenaDefinition> datapackDefs = new ArrayList<>();
        // Log a warning when a datapack arenaId collides (later key sorted wins).
        Map<String, class_2960> sourceByArenaId = new HashMap<>();
        // Deterministic parse order: sorted by resource key.
        List<Map.Entry<class_2960, JsonElement>> sorted = new ArrayList<>(prepared.entrySet());
        // Sorting the keys makes "later wins" reproducible regardless of the prepared map's
        // iteration order.
        sorted.sort(Map.Entry.comparingByKey());
        for (Map.Entry<class_2960, JsonElement> e : sorted) {
            try {
                ArenaDefinition def = ArenaDefinition.parse(e.getKey(), e.getValue());
                // Both duplicates stay in datapackDefs, and whichever merge follows by arenaId
                // keeps the later one.
                class_2960 previous = sourceByArenaId.put(def.arenaId(), e.getKey());
                if (previous != null) {
                    Constants.LOG.warn("[ARENA] duplicate arenaId '{}': '{}' overrides '{}' (sorted resource-key order; later key wins)", def.arenaId(), e.getKey(), previous);
                }
                datapackDefs.add(def);
            } catch (Exception ex) {
                Constants.LOG.error("[ARENA] skipping malformed arena '{}': {}", e.getKey(), ex.toString());
            }
        }
        // Stage the parsed datapack arenas.
        EncounterContentManager.stageArenas(List.copyOf(datapackDefs));
        // Signal readiness after arena primitives are staged (component 4 = arenas).
        EncounterContentManager.noteReloadComponent(manager, 4);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        // The override only forwards to apply.
        apply(prepared, manager, profiler);
    }
}
