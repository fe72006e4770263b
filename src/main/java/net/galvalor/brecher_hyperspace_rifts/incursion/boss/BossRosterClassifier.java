package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Classification of species for world-boss duty.
 * Computes {@link BossEntry} tier, health defaults, roles, and the BST
 * fallback when no override exists, applying operator overrides on top.
 *
 * <h2>Role policy</h2>
 * <ul>
 *   <li>Species labelled {@code legendary}, {@code mythical} or
 *       {@code ultra_beast} are forced to {@link RiftTier#CHAOTIC} with the
 *       {@link BossRole#CAPSTONE} role.</li>
 *   <li>Powerhouse-labelled species are forced to {@link RiftTier#CHAOTIC}
 *       with the {@link BossRole#STANDARD} and {@link BossRole#ELITE} roles.
 *       If both legendary and powerhouse apply, legendary outranks
 *       powerhouse.</li>
 *   <li>All other species are tiered by an explicit override if present;
 *       otherwise by {@link #fallbackTier(int)}.</li>
 *   <li>Roles default to those implied by the species's tier and BST;
 *       overrides may replace the role set.</li>
 * </ul>
 */
public final class BossRosterClassifier {

    private BossRosterClassifier() {}

    /**
     * Inputs the classifier needs about a candidate species.
     *
     * @param species   species id ({@code cobblemon:<name>})
     * @param labels    set of bare label names, e.g.
     *                  {@code {"legendary", "powerhouse"}}; lowercased on
     *                  construction. Use bare names — caller strips namespace.
     * @param bst       base-stat total ({@code > 0})
     */
    public record SpeciesFacts(
            class_2960 species,
            Set<String> labels,
            int bst) {
        /**
         * Labels are lowercased so "Legendary" still matches the checks in classify. Null labels
         * become an empty set. A null label element throws at toLowerCase. A BST of zero or below
         * throws.
         */
        public SpeciesFacts {
            Objects.requireNonNull(species, "species");
            labels = labels == null ? Set.of() :
                    labels.stream().map(s -> s.toLowerCase(Locale.ROOT))
                            .collect(Collectors.toUnmodifiableSet());
            if (bst <= 0) {
                throw new IllegalArgumentException("BST must be > 0 for " + species + ", got " + bst);
            }
        }
    }

    /**
     * Output of {@link #classify(List, Map)} — the validated entries plus
     * per-species diagnostics.
     */
    public record Result(
            List<BossEntry> entries,
            Map<class_2960, BossRosterClassification> diagnostics) {
        public Result {
            // Defensive copies. The LinkedHashMap copy keeps the species-id order that classify
            // produced.
            entries = List.copyOf(entries);
            diagnostics = Collections.unmodifiableMap(new LinkedHashMap<>(diagnostics));
        }
    }

    /**
     * Validate a list of implemented boss-candidate species and produce
     * {@link BossEntry BossEntries}.
     *
     * @param implemented species facts (must be unique by id)
     * @param overrides   species &rarr; override (may be empty)
     * @return immutable result with entries in id order
     */
    public static Result classify(List<SpeciesFacts> implemented,
                                  Map<class_2960, BossRosterOverride> overrides) {
        Objects.requireNonNull(implemented, "implemented");
        Objects.requireNonNull(overrides, "overrides");

        // Sorting by string id makes the output order independent of the input order. It also puts
        // duplicate ids next to each other, so comparing with the previous id is enough to detect
        // them.
        List<SpeciesFacts> sorted = new ArrayList<>(implemented);
        sorted.sort(Comparator.comparing(f -> f.species().toString()));

        List<BossEntry> entries = new ArrayList<>(sorted.size());
        Map<class_2960, BossRosterClassification> diagnostics = new LinkedHashMap<>();

        class_2960 previous = null;
        for (SpeciesFacts facts : sorted) {
            // On the first pass previous is null and equals returns false.
            if (facts.species().equals(previous)) {
                throw new IllegalStateException(
                        "duplicate implemented species: " + facts.species());
            }
            previous = facts.species();

            BossRosterOverride override = overrides.get(facts.species());

            boolean isLegendary = facts.labels().contains("legendary")
                    || facts.labels().contains("mythical")
                    || facts.labels().contains("ultra_beast");

            boolean isPowerhouse = facts.labels().contains("powerhouse");

            // Resolve tier and roles
            RiftTier tier;
            Set<BossRole> roles;
            BossRosterClassification.Source source;

            // The branch order is the precedence. A legendary or powerhouse label discards the
            // override's tier and roles entirely, but the override's weight, health and catch
            // fields still apply below.
            if (isLegendary) {
                tier = RiftTier.CHAOTIC;
                roles = EnumSet.of(BossRole.CAPSTONE);
                source = BossRosterClassification.Source.LEGENDARY_LABEL;
            } else if (isPowerhouse) {
                tier = RiftTier.CHAOTIC;
                roles = EnumSet.of(BossRole.STANDARD, BossRole.ELITE);
                source = BossRosterClassification.Source.POWERHOUSE_LABEL;
            } else if (override != null && override.tier().isPresent()) {
                tier = override.tier().get();
                roles = override.roles().orElseGet(() -> rolesFor(tier, facts.bst()));
                source = BossRosterClassification.Source.OVERRIDE;
            } else {
                tier = fallbackTier(facts.bst());
                roles = override != null && override.roles().isPresent()
                        ? override.roles().get()
                        : rolesFor(tier, facts.bst());
                source = BossRosterClassification.Source.BST_FALLBACK;
            }

            // These defaults match the "absent means" values documented on BossRosterOverride.
            // Keep the two in step.
            int weight = override == null ? 1 : override.weight().orElse(1);
            float healthMulti = override == null ? 1.0f : override.healthMulti().orElse(1.0f);
            float multiHealthMulti = override == null ? 0.85f : override.multiplayerHealthMulti().orElse(0.85f);
            int maxCatches = override == null ? 1 : override.maxCatches().orElse(1);
            float catchRate = override == null ? 1.0f : override.catchRate().orElse(1.0f);
            boolean isCatchable = override == null || override.isCatchable().orElse(true);

            // Legendary, powerhouse and chaotic species are never catchable,
            // whatever the override says
            if (isLegendary || isPowerhouse || tier == RiftTier.CHAOTIC) {
                isCatchable = false;
                maxCatches = 0;
            }

            entries.add(new BossEntry(
                    facts.species(), tier, healthMulti, multiHealthMulti,
                    maxCatches, catchRate, weight, isCatchable, roles));

            // Missing values are reported as empty strings, never null. Only overrideResource is
            // null when there is no override.
            String competitiveTier = override == null ? "" : override.competitiveTier().orElse("");
            String provenance = override == null ? "" : override.provenance().orElse("");
            diagnostics.put(facts.species(), new BossRosterClassification(
                    facts.species(),
                    source,
                    facts.bst(),
                    competitiveTier,
                    provenance,
                    override == null ? null : override.resourceId()));
        }

        return new Result(entries, diagnostics);
    }

    /**
     * BST-based fallback tier.
     */
    public static RiftTier fallbackTier(int bst) {
        // The bounds are inclusive. For example, 330 gives FADING, 331 gives STABLE, 525 gives
        // UNSTABLE and 526 gives VOLATILE. This table never yields CHAOTIC; that tier comes only
        // from labels or an override.
        if (bst <= 330) return RiftTier.FADING;
        if (bst <= 450) return RiftTier.STABLE;
        if (bst <= 525) return RiftTier.UNSTABLE;
        return RiftTier.VOLATILE;
    }

    /**
     * Default role set implied by tier + BST. ELITE and CAPSTONE roles unlock
     * at higher BST thresholds.
     */
    public static Set<BossRole> rolesFor(RiftTier tier, int bst) {
        // The switch has no default, so adding a RiftTier constant will not compile until it is
        // handled here. Examples: UNSTABLE at 490 gives STANDARD and at 491 gives CAPSTONE;
        // VOLATILE at 550 gives ELITE and at 561 gives CAPSTONE.
        return switch (tier) {
            case FADING, STABLE -> EnumSet.of(BossRole.STANDARD);
            case UNSTABLE -> bst >= 491
                    ? EnumSet.of(BossRole.CAPSTONE)
                    : EnumSet.of(BossRole.STANDARD);
            case VOLATILE -> {
                if (bst >= 561) yield EnumSet.of(BossRole.CAPSTONE);
                if (bst >= 541) yield EnumSet.of(BossRole.ELITE);
                yield EnumSet.of(BossRole.STANDARD);
            }
            // This matches the role set forced on powerhouse species. CAPSTONE is reached only
            // through a legendary label, the BST thresholds above, or override roles.
            case CHAOTIC -> EnumSet.of(BossRole.STANDARD, BossRole.ELITE);
        };
    }
}
