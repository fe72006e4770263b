/*
 * Checks a loaded JSON config against a defaults object and reads typed values back with
 * fallbacks. validateAndBackfill copies the loaded object, reports unknown keys, kind mismatches
 * and non-finite numbers through the warning sink, and adds any default key that is missing. Its
 * result flags whether anything was added, so a caller can tell the stored file lacks keys. The
 * typed readers return the fallback unless the key holds exactly that kind.
 */
package net.galvalor.brecher_hyperspace_rifts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

final class FabricConfigDocument {

    /**
     * backfilled is true when at least one default key was missing from the loaded object and was
     * added.
     */
    record MergeResult(JsonObject values, boolean backfilled) {}

    private FabricConfigDocument() {}

    static MergeResult validateAndBackfill(JsonObject loaded, JsonObject defaults,
                                           Consumer<String> warningSink) {
        Objects.requireNonNull(loaded, "loaded");
        Objects.requireNonNull(defaults, "defaults");
        Objects.requireNonNull(warningSink, "warningSink");

        // The deep copy means adding defaults never changes the caller's loaded object.
        JsonObject merged = loaded.deepCopy();
        // Unknown keys are only reported; they stay in the merged copy.
        for (Map.Entry<String, JsonElement> entry : loaded.entrySet()) {
            if (!defaults.has(entry.getKey())) {
                warningSink.accept("unknown key '" + entry.getKey() + "' is ignored");
            }
        }

        boolean backfilled = false;
        // Example: defaults {a:1, b:true} with loaded {a:"x", c:2} gives a warning for unknown c,
        // a warning that a expects a finite number but found a string, and b added from defaults,
        // so backfilled is true.
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            String key = entry.getKey();
            if (!merged.has(key)) {
                // The default is deep-copied so the merged object shares no structure with the
                // defaults object.
                merged.add(key, entry.getValue().deepCopy());
                backfilled = true;
                continue;
            }

            // Kinds are compared as labels, so any number matches a numeric default; finiteness is
            // checked next.
            String expected = valueKind(entry.getValue());
            String actual = valueKind(merged.get(key));
            if (!expected.equals(actual)) {
                warningSink.accept("key '" + key + "' expects " + expected + " but found "
                    + actual + "; using its default for this launch");
                continue;
            }
            // Reached only when the kinds match, so this warning is never issued on top of a
            // kind-mismatch warning.
            if ("a finite number".equals(expected) && !isFiniteNumber(merged.get(key))) {
                warningSink.accept("key '" + key + "' must be finite; using its default for this launch");
            }
        }
        return new MergeResult(merged, backfilled);
    }

    static boolean booleanValue(JsonObject values, String key, boolean fallback) {
        JsonElement value = values.get(key);
        // Missing, JSON null, or non-boolean values, including the string "true", all return the
        // fallback.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
            ? value.getAsBoolean()
            : fallback;
    }

    static double numericValue(JsonObject values, String key, double fallback) {
        JsonElement value = values.get(key);
        // Gson's getAsDouble can throw for a number that does not parse, and a NaN or infinite
        // result also gives the fallback.
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            try {
                double parsed = value.getAsDouble();
                return Double.isFinite(parsed) ? parsed : fallback;
            } catch (RuntimeException ignored) { /* unparseable number: use the fallback */ }
        }
        return fallback;
    }

    static String stringValue(JsonObject values, String key, String fallback) {
        JsonElement value = values.get(key);
        // Only a JSON string counts; numbers and booleans are not turned into text.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
            ? value.getAsString()
            : fallback;
    }

    /**
     * Returns the labels that are compared above and quoted in the warnings; a missing key and
     * JSON null both give "null".
     */
    private static String valueKind(JsonElement value) {
        if (value == null || value.isJsonNull()) return "null";
        if (!value.isJsonPrimitive()) return value.isJsonObject() ? "an object" : "an array";
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) return "a boolean";
        if (primitive.isNumber()) return "a finite number";
        if (primitive.isString()) return "a string";
        return "a primitive";
    }

    private static boolean isFiniteNumber(JsonElement value) {
        try {
            return Double.isFinite(value.getAsDouble());
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
