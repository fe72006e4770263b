package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * A fixed Pokémon spread for a boss — moveset + ability + item + IVs + EVs + nature + tera type.
 *
 * <p>Carries canonical string ids + IV/EV maps validated at construction.
 * {@link BossBuildApplier} resolves those ids to live game types when a boss is applied.
 *
 * @param species          boss species the build pairs with
 * @param buildId          unique build id
 * @param moves            move ids, at most 4
 * @param ability          canonical ability id, or {@code null}
 * @param heldItem         canonical held-item id, or {@code null} for none
 * @param ivs              canonical per-stat IVs (0..31)
 * @param evs              canonical per-stat EVs (0..252, total <=510)
 * @param nature           canonical nature id, or {@code null}
 * @param teraType         canonical tera-type id, or {@code null}
 * @param themeTags        canonical-sorted theme tags (may be empty)
 * @param competitiveTier  informational tier label ({@code ""} when absent)
 * @param provenance       where the build came from
 */
public record BossBuild(
        class_2960 species,
        String buildId,
        List<String> moves,
        @Nullable String ability,
        @Nullable String heldItem,
        IvSpec ivs,
        EvSpec evs,
        @Nullable String nature,
        @Nullable String teraType,
        Set<String> themeTags,
        String competitiveTier,
        String provenance) {

    /** The canonical stat ids the maps key on (Cobblemon's {@code Stats} enum names, lowercased). */
    public static final List<String> CANONICAL_STATS =
            List.of("hp", "attack", "defence", "special_attack", "special_defence", "speed");

    private static final int MAX_MOVES = 4;

    /**
     * Null species, buildId, ivs, evs or provenance throw NullPointerException. A null moves list
     * becomes empty, and a null competitiveTier becomes "". A null ability, heldItem, nature or
     * teraType is kept as null.
     */
    public BossBuild {
        Objects.requireNonNull(species, "BossBuild.species must not be null");
        Objects.requireNonNull(buildId, "BossBuild.buildId must not be null");
        Objects.requireNonNull(ivs, "BossBuild.ivs must not be null");
        Objects.requireNonNull(evs, "BossBuild.evs must not be null");
        Objects.requireNonNull(provenance, "BossBuild.provenance must not be null");

        // List.copyOf gives an immutable copy, so later changes to the caller's list do not reach
        // the record. It throws on a null element. The size limit is checked on the copy.
        moves = moves == null ? List.of() : List.copyOf(moves);
        if (moves.size() > MAX_MOVES) {
            throw new IllegalArgumentException(
                    "BossBuild.moves: at most " + MAX_MOVES + " moves, got " + moves.size() + " for buildId " + buildId);
        }
        themeTags = canonicalSortedSet(themeTags);
        competitiveTier = competitiveTier == null ? "" : competitiveTier;
    }

    /**
     * TreeSet sorts in natural order and LinkedHashSet keeps that order, e.g. {"ice","fire"}
     * becomes [fire, ice]. A null or empty input gives the shared empty set.
     */
    private static Set<String> canonicalSortedSet(@Nullable Set<String> in) {
        return (in == null || in.isEmpty())
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(new TreeSet<>(in)));
    }

    /** Validate + sort a {@code stat -> value} map into a canonical {@link Collections#unmodifiableMap}. */
    private static Map<String, Integer> canonicalStatMap(
            @Nullable Map<String, Integer> in, int min, int max, String label) {
        // Every entry is checked before anything is copied, so one bad key or value rejects the
        // whole map. A null map counts as empty.
        if (in == null || in.isEmpty()) return Collections.emptyMap();
        for (Map.Entry<String, Integer> e : in.entrySet()) {
            String stat = e.getKey();
            if (!CANONICAL_STATS.contains(stat)) {
                throw new IllegalArgumentException(label + ": unknown stat id '" + stat + "' (must be one of " + CANONICAL_STATS + ")");
            }
            Integer v = e.getValue();
            if (v == null || v < min || v > max) {
                throw new IllegalArgumentException(label + ": value for '" + stat + "' must be in [" + min + ", " + max + "], got " + v);
            }
        }
        // Output order follows CANONICAL_STATS, not input order. For example {speed=31, hp=0}
        // becomes {hp=0, speed=31}. Absent stats stay absent.
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        for (String stat : CANONICAL_STATS) {
            Integer v = in.get(stat);
            if (v != null) out.put(stat, v);
        }
        return Collections.unmodifiableMap(out);
    }

    @Nullable public String ability() { return ability; }
    @Nullable public String heldItem() { return heldItem; }
    @Nullable public String nature() { return nature; }
    @Nullable public String teraType() { return teraType; }

    /**
     * Per-stat IVs, 0..31. Stored canonical: ordered by {@link #CANONICAL_STATS} and containing
     * exactly the stats present in the input; a present value outside [0,31] fails fast.
     */
    public record IvSpec(Map<String, Integer> perStat) {
        public IvSpec {
            perStat = canonicalStatMap(perStat, 0, 31, "IvSpec");
        }
    }

    /**
     * Per-stat EVs, 0..252, total <=510. Stored canonical exactly like {@link IvSpec}.
     */
    public record EvSpec(Map<String, Integer> perStat) {
        public EvSpec {
            perStat = canonicalStatMap(perStat, 0, 252, "EvSpec");
            // The per-stat range is already enforced, so six values of at most 252 cannot
            // overflow. 252+252+6 = 510 passes; 252+252+7 = 511 fails.
            int sum = 0;
            for (int v : perStat.values()) sum += v;
            if (sum > 510) {
                throw new IllegalArgumentException("EvSpec: total EVs must be <= 510, got " + sum);
            }
        }
    }
}
