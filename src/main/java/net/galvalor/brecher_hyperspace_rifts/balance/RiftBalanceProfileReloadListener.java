package net.galvalor.brecher_hyperspace_rifts.balance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentManager;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Loads the {@code rift_balance_profiles} data directory.
 *
 * Malformed profiles are logged and skipped. If the configured profile is missing, a startup load
 * falls back to the default profile or the built-in baseline, while a runtime reload fails.
 */
public class RiftBalanceProfileReloadListener extends class_4309 {
    public static final String DIRECTORY = "rift_balance_profiles";
    /**
     * Shared by the superclass constructor and by canonicalHash, so both use the same Gson
     * settings.
     */
    private static final Gson GSON = new Gson();

    public RiftBalanceProfileReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Turns the prepared JSON map into validated profiles, picks one, and hands it to
     * EncounterContentManager. If selectProfile throws, nothing is staged.
     */
    protected void apply(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        // Insertion order follows the prepared map. If an id repeats, put keeps the later profile
        // and returns the earlier one.
        var profiles = new LinkedHashMap<class_2960, RiftBalanceProfile>();
        for (var entry : prepared.entrySet()) {
            try {
                var profile = parse(entry.getKey(), entry.getValue());
                var prior = profiles.put(profile.id(), profile);
                if (prior != null) {
                    Constants.LOG.warn(
                            "[RIFT-BALANCE] duplicate profile id {}; datapack precedence selected {}",
                            profile.id(), entry.getKey());
                }
            } catch (Exception invalid) {
                Constants.LOG.error("[RIFT-BALANCE] skipping malformed profile '{}': {}",
                        entry.getKey(), invalid.toString());
            }
        }
        var selectedId = BalanceProfileConfig.activeId();
        // A present value from onlyActive() marks a runtime reload. Otherwise this is the startup
        // path, which may fall back.
        var runtimeReload = ServerRuntimeContexts.onlyActive().isPresent();
        var selected = selectProfile(profiles, selectedId, runtimeReload);
        // A mismatch can only come from the startup fallback, because a missing profile during a
        // runtime reload throws inside selectProfile.
        if (!selected.id().equals(selectedId)) {
            Constants.LOG.error("[RIFT-BALANCE] configured profile {} was not loaded; startup selected {}",
                    selectedId, selected.id());
        }
        EncounterContentManager.stageBalance(selected);
        Constants.LOG.info("[RIFT-BALANCE] prepared profile={} hash={} campaign={}",
                selected.id(), selected.resolvedHash(), selected.sourceCampaign());
        EncounterContentManager.noteReloadComponent(manager, 8);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        apply(prepared, manager, profiler);
    }

    /**
     * Tries the exact configured id first. On a runtime reload, a miss throws. At startup it
     * returns the profile loaded under DEFAULT_ID, or the built-in baseline if that is also
     * absent. For example, a missing configured id at startup with DEFAULT_ID loaded yields the
     * DEFAULT_ID profile.
     */
    static RiftBalanceProfile selectProfile(
            Map<class_2960, RiftBalanceProfile> profiles,
            class_2960 selectedId, boolean runtimeReload) {
        var selected = profiles.get(selectedId);
        if (selected != null) return selected;
        if (runtimeReload) {
            throw new IllegalStateException("configured balance profile " + selectedId
                    + " was missing or malformed; retaining the previous content snapshot");
        }
        return profiles.getOrDefault(BalanceProfileConfig.DEFAULT_ID, RiftBalanceProfiles.baseline());
    }

    static RiftBalanceProfile parse(class_2960 key, JsonElement element) {
        // Throws if the root is not a JSON object, which apply reports as malformed.
        var root = element.getAsJsonObject();
        int version = requiredInt(root, "schemaVersion");
        var id = class_2960.method_60654(requiredString(root, "id"));
        // The declared id must equal the resource key, so a file cannot claim another profile's
        // id.
        if (!id.equals(key))
            throw new IllegalArgumentException("declared id " + id + " must match resource id " + key);
        var d = root.getAsJsonObject("dials");
        if (d == null) throw new IllegalArgumentException("missing dials object");
        // Every dial is required. The Dials constructor then applies the range checks, so a
        // missing field and an out-of-range value both reject the profile.
        var dials = new RiftBalanceProfile.Dials(
                requiredFloat(d, "bossHpMultiplier"), requiredFloat(d, "bossOffenseMultiplier"),
                requiredFloat(d, "bossDefenseMultiplier"), requiredFloat(d, "bossSpeedMultiplier"),
                requiredString(d, "bossAi"), requiredInt(d, "cheerBudget"),
                requiredFloat(d, "cheerHealFraction"), requiredInt(d, "cheerBoostStages"),
                requiredInt(d, "shieldCount"), requiredFloat(d, "enrageTrigger"),
                requiredInt(d, "enrageBoost"), requiredInt(d, "escalationEveryTurns"),
                requiredInt(d, "escalationMaxSteps"), requiredFloat(d, "secondWindTrigger"),
                requiredFloat(d, "secondWindHealTo"));
        // Only the version, id and dials feed the hash. Description, sourceCampaign and
        // manifestHash do not change it.
        String computedHash = canonicalHash(version, id, dials);
        String suppliedHash = optionalString(root, "resolvedHash");
        // A supplied hash must be blank or in sha256 form, so the builtin: form the record accepts
        // is rejected here.
        if (!suppliedHash.isBlank() && !suppliedHash.matches("sha256:[0-9a-f]{64}"))
            throw new IllegalArgumentException("resolvedHash must be empty or sha256:<64 lowercase hex chars>");
        // A well-formed but different supplied hash only logs a warning. The stored resolvedHash
        // is always the computed one.
        if (!suppliedHash.isBlank() && !suppliedHash.equals(computedHash)) {
            Constants.LOG.warn(
                "[RIFT-BALANCE] profile {} supplied resolvedHash {} differs from runtime canonical {}",
                key, suppliedHash, computedHash);
        }
        return new RiftBalanceProfile(
                version,
                id,
                optionalString(root, "description"),
                optionalString(root, "sourceCampaign"),
                optionalString(root, "manifestHash"),
                computedHash,
                dials
        );
    }

    /**
     * The TreeMap sorts keys, so the serialised JSON always lists dials, id, schemaVersion in that
     * order, whatever the insertion order. The result is "sha256:" plus 64 lowercase hex
     * characters, which satisfies the record's RESOLVED_HASH.
     */
    private static String canonicalHash(int version, class_2960 id, RiftBalanceProfile.Dials dials) {
        try {
            var canonical = new TreeMap<String, Object>();
            canonical.put("schemaVersion", version);
            canonical.put("id", id.toString());
            canonical.put("dials", dials);
            var digest = MessageDigest.getInstance("SHA-256")
                    .digest(GSON.toJson(canonical).getBytes(StandardCharsets.UTF_8));
            return "sha256:" + HexFormat.of().formatHex(digest);
        } catch (Exception impossible) {
            throw new IllegalStateException("SHA-256 unavailable", impossible);
        }
    }

    private static String requiredString(JsonObject object, String key) {
        // A JSON null counts as missing, and a number or object is rejected rather than converted
        // to text.
        if (!object.has(key) || object.get(key).isJsonNull())
            throw new IllegalArgumentException("missing " + key);
        if (!object.get(key).isJsonPrimitive() || !object.getAsJsonPrimitive(key).isString())
            throw new IllegalArgumentException(key + " must be a string");
        return object.get(key).getAsString();
    }

    private static int requiredInt(JsonObject object, String key) {
        if (!object.has(key))
            throw new IllegalArgumentException("missing " + key);
        if (!object.get(key).isJsonPrimitive() || !object.getAsJsonPrimitive(key).isNumber())
            throw new IllegalArgumentException(key + " must be an integer");
        try {
            // Going through BigDecimal with intValueExact accepts 3.0 as 3. It rejects 3.5
            // (fraction) and 3e10 (overflow) with an IllegalArgumentException.
            return object.getAsJsonPrimitive(key).getAsBigDecimal().intValueExact();
        } catch (ArithmeticException | NumberFormatException invalid) {
            throw new IllegalArgumentException(key + " must be an integer", invalid);
        }
    }

    private static float requiredFloat(JsonObject object, String key) {
        if (!object.has(key))
            throw new IllegalArgumentException("missing " + key);
        if (!object.get(key).isJsonPrimitive() || !object.getAsJsonPrimitive(key).isNumber())
            throw new IllegalArgumentException(key + " must be a number");
        // Unlike requiredInt, fractions are kept. Any out-of-range result is left to the Dials
        // range checks.
        return object.getAsJsonPrimitive(key).getAsFloat();
    }

    private static String optionalString(JsonObject object, String key) {
        // Absent and null both yield "", which the record constructor treats as unset.
        if (!object.has(key) || object.get(key).isJsonNull()) return "";
        if (!object.get(key).isJsonPrimitive() || !object.getAsJsonPrimitive(key).isString())
            throw new IllegalArgumentException(key + " must be a string");
        return object.getAsJsonPrimitive(key).getAsString();
    }
}
