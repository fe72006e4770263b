/*
 * Loads per-species boss roster overrides from JSON files under the boss_roster_overrides data
 * directory and stages them with EncounterContentManager on each reload. method_18788 receives the
 * map of resource id to JSON and forwards it to apply, which runs every file through parse and
 * keeps at most one override per species. A file that fails parsing or validation is logged and
 * skipped, so one bad file never cancels the rest, and duplicates are reported separately rather
 * than merged.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

public class BossRosterOverrideReloadListener extends class_4309 {
    public static final String DIRECTORY = "boss_roster_overrides";
    private static final Gson GSON = new Gson();
    /**
     * Every key a file may contain; parse rejects any other key, so a misspelled field such as
     * healthmulti fails the whole file instead of being silently defaulted.
     */
    private static final Set<String> FIELDS = Set.of("schemaVersion","species","tier","roles","weight","healthMulti","multiplayerHealthMulti","maxCatches","catchRate","isCatchable","competitiveTier","provenance");

    public BossRosterOverrideReloadListener() { super(GSON, DIRECTORY); }

    protected void apply(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        // Sorting by resource id makes the result independent of map order: when two files name
        // the same species, the one whose id sorts first is kept.
        List<Map.Entry<class_2960, JsonElement>> sorted = new ArrayList<>(prepared.entrySet());
        sorted.sort(Map.Entry.comparingByKey());
        Map<class_2960, BossRosterOverride> parsed = new LinkedHashMap<>();
        Map<class_2960, class_2960> sources = new LinkedHashMap<>();
        Map<class_2960, String> duplicates = new LinkedHashMap<>();
        for (var entry : sorted) {
            try {
                BossRosterOverride override = parse(entry.getKey(), entry.getValue());
                // putIfAbsent records the first file per species, so a non-null prior means a
                // later file claimed it too; that file is dropped, and a third file for the same
                // species overwrites the second's message in duplicates.
                var prior = sources.putIfAbsent(override.species(), entry.getKey());
                if (prior != null) {
                    String duplicate = "duplicate roster overrides for " + override.species() + ": " + prior + " and " + entry.getKey();
                    duplicates.put(override.species(), duplicate);
                    Constants.LOG.error("[BOSS-ROSTER] {}", duplicate);
                    continue;
                }
                parsed.put(override.species(), override);
            } catch (Exception malformed) {
                Constants.LOG.error("[BOSS-ROSTER] ignoring malformed override '{}': {}", entry.getKey(), malformed.toString());
            }
        }
        EncounterContentManager.stageRoster(Map.copyOf(parsed), Map.copyOf(duplicates));
        EncounterContentManager.noteReloadComponent(manager, 1);
    }

    static BossRosterOverride parse(class_2960 resourceId, JsonElement element) {
        JsonObject o = element.getAsJsonObject();
        for (String key : o.keySet()) if (!FIELDS.contains(key)) throw new IllegalArgumentException("unknown field " + key);
        // A missing schemaVersion and any value other than 1 fail the same way.
        if (!o.has("schemaVersion") || o.get("schemaVersion").getAsInt() != 1) throw new IllegalArgumentException("schemaVersion must equal 1");
        if (!o.has("species")) throw new IllegalArgumentException("missing species");
        class_2960 species = class_2960.method_60654(o.get("species").getAsString());
        // Lowercasing first lets "CHAOTIC" and "chaotic" resolve alike.
        Optional<RiftTier> tier = o.has("tier") ? Optional.of(RiftTier.byId(o.get("tier").getAsString().toLowerCase(Locale.ROOT))) : Optional.empty();
        Optional<Set<BossRole>> roles = Optional.empty();
        if (o.has("roles")) {
            var values = EnumSet.noneOf(BossRole.class);
            // Uppercasing matches the enum constant names; an unknown name makes valueOf throw,
            // and repeated names collapse in the EnumSet.
            for (var role : o.getAsJsonArray("roles")) values.add(BossRole.valueOf(role.getAsString().toUpperCase(Locale.ROOT)));
            // An empty array would give the species no role at all; omitting the key is how a file
            // asks for the classifier's default roles.
            if (values.isEmpty()) throw new IllegalArgumentException("roles must not be empty");
            roles = Optional.of(values);
        }
        // The constructor only replaces nulls, so range checks run on the built record.
        BossRosterOverride parsed = new BossRosterOverride(species, tier, roles,
            optInt(o, "weight"), optFloat(o, "healthMulti"), optFloat(o, "multiplayerHealthMulti"),
            optInt(o, "maxCatches"), optFloat(o, "catchRate"), optBoolean(o, "isCatchable"),
            optString(o, "competitiveTier"), optString(o, "provenance"), resourceId);
        // weight and healthMulti must be strictly positive while the others may be zero; isFinite
        // also rejects NaN and infinities.
        parsed.weight().ifPresent(v -> { if (v <= 0) throw new IllegalArgumentException("weight must be > 0"); });
        parsed.healthMulti().ifPresent(v -> { if (!Float.isFinite(v) || v <= 0) throw new IllegalArgumentException("healthMulti must be finite and > 0"); });
        parsed.multiplayerHealthMulti().ifPresent(v -> { if (!Float.isFinite(v) || v < 0) throw new IllegalArgumentException("multiplayerHealthMulti must be finite and >= 0"); });
        parsed.maxCatches().ifPresent(v -> { if (v < 0) throw new IllegalArgumentException("maxCatches must be >= 0"); });
        parsed.catchRate().ifPresent(v -> { if (!Float.isFinite(v) || v < 0) throw new IllegalArgumentException("catchRate must be finite and >= 0"); });
        return parsed;
    }

    /**
     * Empty only when the key is absent; a present value of the wrong JSON type throws, and apply
     * logs the file as malformed.
     */
    private static Optional<Integer> optInt(JsonObject o, String key) { return o.has(key) ? Optional.of(o.get(key).getAsInt()) : Optional.empty(); }
    private static Optional<Float> optFloat(JsonObject o, String key) { return o.has(key) ? Optional.of(o.get(key).getAsFloat()) : Optional.empty(); }
    private static Optional<Boolean> optBoolean(JsonObject o, String key) { return o.has(key) ? Optional.of(o.get(key).getAsBoolean()) : Optional.empty(); }
    private static Optional<String> optString(JsonObject o, String key) { return o.has(key) ? Optional.of(o.get(key).getAsString()) : Optional.empty(); }

    // Reload hook called by the game with the prepared JSON map
    @Override protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        apply(prepared, manager, profiler);
    }
}
