package net.galvalor.brecher_hyperspace_rifts.arena;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

import org.jetbrains.annotations.Nullable;

/**
 * One authored arena candidate sourced from a datapack
 * {@code data/<ns>/arenas/<id>.json}.
 *
 * <p>{@code structure == null} means <b>procedural</b> (the default arena). A
 * non-null {@code structure} names a structure/template to place.
 *
 * <p>{@code floorLevel} must lie in {@code [0, 384)}; {@code killPlaneOffset}
 * is optional.
 */
public record ArenaDefinition(
    String arenaId,
    @Nullable class_2960 structure,
    int weight,
    Set<String> tags,
    Set<RiftTier> tiers,
    int floorLevel,
    @Nullable Integer killPlaneOffset,
    String provenance
) {

    public static final String TAG_INCURSION = "incursion";
    public static final String TAG_CONVERGENCE = "convergence";

    /**
     * Validates every definition, built-in or parsed, so a bad datapack file fails here.
     */
    public ArenaDefinition {
        if (arenaId == null || class_2960.method_12829(arenaId) == null) {
            throw new IllegalArgumentException("ArenaDefinition arenaId must be a valid namespaced id, got: " + arenaId);
        }
        if (weight < 0) {
            throw new IllegalArgumentException("ArenaDefinition weight must be >= 0, got: " + weight + " for " + arenaId);
        }
        // The upper bound is exclusive: 383 passes, 384 throws.
        if (floorLevel < 0 || floorLevel >= 384) {
            throw new IllegalArgumentException("ArenaDefinition floorLevel out of [0, 384), got: " + floorLevel + " for " + arenaId);
        }
        // Both copies are immutable, and a null set or null element throws.
        tags = Set.copyOf(new LinkedHashSet<>(tags));
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so an empty tiers
        // set maps straight to Set.of().
        tiers = tiers.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(tiers));
        // A null provenance is stored as "".
        provenance = (provenance == null) ? "" : provenance;
    }

    /** True for the procedural default (no structure to place). */
    public boolean isProcedural() {
        return structure == null;
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** True if this arena may resolve at {@code tier}; an empty {@code tiers} set = any tier. */
    public boolean allowsTier(RiftTier tier) {
        return tiers.isEmpty() || tiers.contains(tier);
    }

    /**
     * Parse one arena JSON element. {@code resourceKey} supplies the fallback
     * {@code arenaId} when the body omits it, and its namespace the default
     * provenance.
     */
    public static ArenaDefinition parse(class_2960 resourceKey, JsonElement el) {
        JsonObject o = el.getAsJsonObject();

        // Without "arenaId", the file's resource key string is used.
        String arenaId = o.has("arenaId") ? o.get("arenaId").getAsString() : resourceKey.toString();

        class_2960 structure = null;
        if (o.has("structure") && !o.get("structure").isJsonNull()) {
            structure = class_2960.method_60654(o.get("structure").getAsString());
        }

        // A missing weight means 1, and an explicit 0 passes validation but keeps the arena out of
        // both pools.
        int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;

        Set<String> tags = new LinkedHashSet<>();
        if (o.has("tags")) {
            for (JsonElement t : o.getAsJsonArray("tags")) {
                // Tags are lowercased, so "Incursion" is accepted. Any other tag throws, which
                // drops the whole file.
                String tag = t.getAsString().toLowerCase(Locale.ROOT);
                if (!TAG_INCURSION.equals(tag) && !TAG_CONVERGENCE.equals(tag)) {
                    throw new IllegalArgumentException("unknown arena tag '" + tag + "' (expected incursion|convergence)");
                }
                tags.add(tag);
            }
        } else {
            // Absent tags default to both pools.
            tags.add(TAG_INCURSION);
            tags.add(TAG_CONVERGENCE);
        }

        // If "tiers" is absent the set stays empty, which allowsTier treats as every tier.
        Set<RiftTier> tiers = EnumSet.noneOf(RiftTier.class);
        if (o.has("tiers")) {
            JsonArray arr = o.getAsJsonArray("tiers");
            for (JsonElement t : arr) {
                tiers.add(RiftTier.byId(t.getAsString().toLowerCase(Locale.ROOT)));
            }
        }

        int floorLevel = o.has("floorLevel") ? o.get("floorLevel").getAsInt() : 0;
        // A JSON null offset is treated like an absent one.
        Integer killPlaneOffset = o.has("killPlaneOffset") && !o.get("killPlaneOffset").isJsonNull()
            ? Integer.valueOf(o.get("killPlaneOffset").getAsInt()) : null;

        String provenance = o.has("provenance")
            ? o.get("provenance").getAsString()
            : ("datapack:" + resourceKey.method_12836());

        return new ArenaDefinition(arenaId, structure, weight, tags, tiers, floorLevel, killPlaneOffset, provenance);
    }
}
