/*
 * Parses boss build JSON files into validated BossBuild records and passes the full list to
 * EncounterContentManager on each reload. apply sorts entries by resource key, parses them one at
 * a time, warns about repeated buildIds, and logs and drops any file whose parse or validation
 * throws. mergedBuilds layers datapack builds over DefaultBossBuilds.all() by buildId.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * JSON reload listener for {@code data/<ns>/boss_builds/*.json}. A malformed file is logged
 * and skipped; it never aborts the load.
 */
public class BossBuildReloadListener extends class_4309 {

    private static final Gson GSON = new Gson();
    public static final String DIRECTORY = "boss_builds";

    public BossBuildReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Merges shipped {@link DefaultBossBuilds} with datapack builds: a datapack build overrides
     * any same-{@code buildId} default entry, else appends.
     */
    public static List<BossBuild> mergedBuilds(List<BossBuild> datapackBuilds) {
        // Keyed by buildId in insertion order, so an override keeps the default's position:
        // defaults [a, b] merged with datapack [b2, c], where b2 reuses b's id, give [a, b2, c].
        LinkedHashMap<String, BossBuild> byId = new LinkedHashMap<>();
        for (BossBuild b : DefaultBossBuilds.all()) byId.put(b.buildId(), b);
        for (BossBuild b : datapackBuilds) byId.put(b.buildId(), b);
        return List.copyOf(byId.values());
    }

    protected void apply(Map<class_2960, JsonElement> prepared, class_3300 manager,
                         class_3695 profiler) {
        // Sorted resource-key order: two files for the same buildId resolve last-key-wins.
        List<Map.Entry<class_2960, JsonElement>> sorted = new ArrayList<>(prepared.entrySet());
        sorted.sort(Map.Entry.comparingByKey());
        // Records which resource key last supplied each buildId, used only to name both files in
        // the duplicate warning.
        Map<String, class_2960> sourceByBuildId = new HashMap<>();
        List<BossBuild> datapackBuilds = new ArrayList<>();
        for (Map.Entry<class_2960, JsonElement> e : sorted) {
            // Each file gets its own try: a missing species, a wrong JSON type or a failed IvSpec,
            // EvSpec or BossBuild check skips only this file.
            try {
                BossBuild build = parse(e.getKey(), e.getValue());
                class_2960 previous = sourceByBuildId.put(build.buildId(), e.getKey());
                if (previous != null) {
                    Constants.LOG.warn("[BOSS-BUILDS] duplicate buildId '{}': '{}' overrides '{}' (sorted resource-key order; later key wins)",
                            build.buildId(), e.getKey(), previous);
                }
                // Both copies of a repeated buildId stay in the list in sorted order; a by-id
                // merge such as mergedBuilds then keeps the later one.
                datapackBuilds.add(build);
            } catch (Exception ex) {
                Constants.LOG.error("[BOSS-BUILDS] skipping malformed boss_build '{}': {}", e.getKey(), ex.toString());
            }
        }
        // Hand the parsed datapack builds to the content manager.
        EncounterContentManager.stageBossBuilds(List.copyOf(datapackBuilds));
        // Report this listener's reload component (index 2).
        EncounterContentManager.noteReloadComponent(manager, 2);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager,
                                class_3695 profiler) {
        // Forwards the reload callback's arguments unchanged, so all of the load logic lives in
        // apply.
        apply(prepared, manager, profiler);
    }

    private static BossBuild parse(class_2960 key, JsonElement el) {
        JsonObject o = el.getAsJsonObject();
        // species is required: without it o.get returns null and the call throws, which apply
        // turns into a skipped file.
        class_2960 species = class_2960.method_60654(o.get("species").getAsString());
        // The fallback is the resource key's string, which is unique among files but can still
        // equal another file's explicit buildId.
        String buildId = o.has("buildId") ? o.get("buildId").getAsString() : key.toString();

        List<String> moves = new ArrayList<>();
        if (o.has("moves")) {
            for (JsonElement m : o.getAsJsonArray("moves")) moves.add(m.getAsString());
        }
        String ability = optString(o, "ability");
        String heldItem = optString(o, "heldItem");
        // The constructors check ranges, so ivs {speed: 40} or EVs summing past 510 throw here and
        // the file is skipped.
        BossBuild.IvSpec ivs = new BossBuild.IvSpec(parseStatMap(o, "ivs"));
        BossBuild.EvSpec evs = new BossBuild.EvSpec(parseStatMap(o, "evs"));
        String nature = optString(o, "nature");
        String teraType = optString(o, "teraType");
        Set<String> themeTags = new LinkedHashSet<>();
        if (o.has("themeTags")) {
            for (JsonElement t : o.getAsJsonArray("themeTags")) themeTags.add(t.getAsString());
        }
        String competitiveTier = o.has("competitiveTier")
                ? o.get("competitiveTier").getAsString() : "";
        String provenance = o.has("provenance")
                ? o.get("provenance").getAsString() : "datapack:" + key.method_12836();

        return new BossBuild(species, buildId, moves, ability, heldItem, ivs, evs, nature,
                teraType, themeTags, competitiveTier, provenance);
    }

    /** Field absent OR JSON null → null. */
    private static String optString(JsonObject o, String key) {
        // An explicit JSON null counts as absent, so "ability": null gives null just as a missing
        // key does.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Copy every present entry (BossBuild validates ranges + the 510 total); absent → empty. */
    private static Map<String, Integer> parseStatMap(JsonObject o, String key) {
        Map<String, Integer> m = new LinkedHashMap<>();
        // A value that is not a JSON object is ignored and gives an empty map; a non-numeric entry
        // makes getAsInt throw and the file is skipped.
        if (o.has(key) && o.get(key).isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet()) {
                m.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        return m;
    }
}
