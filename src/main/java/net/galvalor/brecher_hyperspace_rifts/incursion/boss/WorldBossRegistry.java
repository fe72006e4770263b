package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;

/**
 * Registry of world bosses (the rift-roster Pokémon catalog).
 *
 * <p>The species-HP lookup is injected via {@link SpeciesHpLookup}.</p>
 *
 * <h2>HP scaling formula</h2>
 *
 * <pre>
 *   maxHealth = baseHp * tierProfile.healthMulti() * entryProfile.healthMulti() * multiplayerScale
 * </pre>
 *
 * <p>Exposed as a single testable
 * {@link #computeMaxHealth} static pure-function.</p>
 *
 * <h2>HP source — species HP at tier-midpoint level</h2>
 *
 * <p>{@link #baseHpOf} returns the per-tier anchor HP built at registry
 * build time — the leveled max HP of this species at the tier band midpoint
 * (via {@link SpeciesHpLookup#leveledMaxHp}), with a fallback to base-stat HP
 * if the leveled lookup is empty.</p>
 *
 * <h2>Capture lives</h2>
 *
 * <p>{@link BossEntry#maxCatches()} is the capture-limit baseline
 * carried from {@link BossEntry}; the planner stamps it onto
 * {@link PlannedBoss}.</p>
 *
 * <h2>Role coverage invariant</h2>
 *
 * <p>Every non-empty tier must contain a STANDARD-role entry, an ELITE
 * entry when its {@code stageCount >= 3}, and a CAPSTONE entry when its
 * {@code stageCount > 1}, matching {@link StagePlanner#roleForStage}.
 * Construction throws {@link IllegalStateException} otherwise.</p>
 */
public final class WorldBossRegistry {

    /**
     * Multiplayer boss-HP scale per additional trainer.
     */
    static final float MULTIPLAYER_HEALTH_PER_ADDITIONAL_TRAINER = 0.85F;

    /**
     * Insertion order of the surviving input rows. allSpecies sorts separately.
     */
    private final Map<class_2960, BossEntry> bySpecies;
    private final EnumMap<RiftTier, List<BossEntry>> byTier;
    /**
     * Holds an anchor for every RiftTier, not just the entry's own tier.
     */
    private final Map<class_2960, Map<RiftTier, Integer>> baseHpBySpeciesAndTier;
    /**
     * Empty for registries from build(). Only buildWholeRoster fills it.
     */
    private final Map<class_2960, BossRosterClassification> classifications;

    private WorldBossRegistry(Map<class_2960, BossEntry> bySpecies,
                              EnumMap<RiftTier, List<BossEntry>> byTier,
                              Map<class_2960, Map<RiftTier, Integer>> baseHpBySpeciesAndTier,
                              Map<class_2960, BossRosterClassification> classifications) {
        // Maps are stored as given. Both factories pass unmodifiable ones.
        this.bySpecies = bySpecies;
        this.byTier = byTier;
        this.baseHpBySpeciesAndTier = baseHpBySpeciesAndTier;
        this.classifications = classifications;
    }

    /**
     * Build the registry from an already-classified roster and HP lookup.
     * Rows whose HP is missing are logged and skipped; duplicate species and
     * tiers missing a required role reject the whole build.
     */
    public static WorldBossRegistry build(List<BossEntry> entries, SpeciesHpLookup lookup) {
        Map<class_2960, BossEntry> bySpecies = new LinkedHashMap<>();
        EnumMap<RiftTier, List<BossEntry>> staging = new EnumMap<>(RiftTier.class);
        Map<class_2960, Map<RiftTier, Integer>> baseHpMap = new LinkedHashMap<>();
        for (RiftTier t : RiftTier.values()) {
            staging.put(t, new ArrayList<>());
        }

        // The HP check runs before the duplicate guard. A duplicate species whose HP is missing is
        // therefore dropped and logged instead of rejecting the build.
        for (BossEntry entry : entries) {
            // Validate species + base HP via the lookup.
            OptionalInt baseHpOpt = lookup.baseHp(entry.species());
            // A missing HP drops the row without failing. Under buildWholeRoster the drop then
            // shows up as a "missing" coverage mismatch.
            if (baseHpOpt.isEmpty()) {
                Constants.LOG.error(
                        "[S15] WorldBossRegistry.build: dropping entry {} (tier={}) — species unknown or base HP missing",
                        entry.species(), entry.tier());
                continue;
            }
            // Duplicate-species guard.
            if (bySpecies.containsKey(entry.species())) {
                // One duplicate rejects the whole build. The message names the tier of the first
                // registration.
                throw new IllegalStateException(
                        "WorldBossRegistry.build: duplicate species ResourceLocation: "
                                + entry.species() + " (already registered in tier "
                                + bySpecies.get(entry.species()).tier() + ")");
            }

            // Anchor HP per tier: the species' leveled max HP at the tier band
            // midpoint level, falling back to base-stat HP when the leveled
            // lookup is empty.
            EnumMap<RiftTier, Integer> anchors = new EnumMap<>(RiftTier.class);
            // Anchors are built for every tier from that tier's default profile. Any registered
            // species therefore has baseHpOf(species, tier) present for every tier, which the
            // planner relies on when it calls getAsInt.
            for (RiftTier anchorTier : RiftTier.values()) {
                RiftTierProfile profile = RiftTierProfiles.defaultFor(anchorTier);
                // Example: a band of 20 to 31 anchors at level 25.
                int bossLevel = bandMidpointLevel(profile);
                OptionalInt leveledHpOpt = lookup.leveledMaxHp(entry.species(), bossLevel);
                int anchorHp = leveledHpOpt.isPresent()
                        ? leveledHpOpt.getAsInt()
                        : baseHpOpt.getAsInt();
                // A warning is logged once per tier where the leveled lookup is empty.
                if (leveledHpOpt.isEmpty()) {
                    Constants.LOG.warn(
                            "[S15] WorldBossRegistry.build: leveledMaxHp empty for {} L{} — falling back to base-stat HP {}",
                            entry.species(), bossLevel, baseHpOpt.getAsInt());
                }
                anchors.put(anchorTier, anchorHp);
            }

            // These writes run only after every check passes, so a dropped row leaves nothing
            // behind in any map.
            bySpecies.put(entry.species(), entry);
            baseHpMap.put(entry.species(), Collections.unmodifiableMap(anchors));
            staging.get(entry.tier()).add(entry);
        }

        // Sort each tier by species id and freeze it.
        EnumMap<RiftTier, List<BossEntry>> finalByTier = new EnumMap<>(RiftTier.class);
        for (RiftTier t : RiftTier.values()) {
            List<BossEntry> tierList = staging.get(t);
            // Sorting by id string makes pool order independent of input order. The planner builds
            // its weighted draw entries in this order.
            tierList.sort(Comparator.comparing(e -> e.species().toString()));
            // Each frozen list is handed out directly by forTier.
            finalByTier.put(t, List.copyOf(tierList));
        }

        // Role coverage invariant for every non-empty tier.
        for (RiftTier t : RiftTier.values()) {
            List<BossEntry> tierList = finalByTier.get(t);
            if (tierList == null || tierList.isEmpty()) {
                continue;
            }
            // Coverage is judged against the default profile's stageCount, not any run-specific
            // profile.
            RiftTierProfile p = RiftTierProfiles.defaultFor(t);
            boolean hasStandard = tierList.stream().anyMatch(e -> e.roles().contains(BossRole.STANDARD));
            if (!hasStandard) {
                throw new IllegalStateException(
                        "WorldBossRegistry.build: tier " + t + " has no STANDARD entry (required for all non-empty tiers)");
            }
            if (p.stageCount() >= 3) {
                boolean hasElite = tierList.stream().anyMatch(e -> e.roles().contains(BossRole.ELITE));
                if (!hasElite) {
                    throw new IllegalStateException(
                            "WorldBossRegistry.build: tier " + t + " (stageCount=" + p.stageCount()
                                    + ") has no ELITE entry (required for stageCount >= 3)");
                }
            }
            if (p.stageCount() > 1) {
                boolean hasCapstone = tierList.stream().anyMatch(e -> e.roles().contains(BossRole.CAPSTONE));
                if (!hasCapstone) {
                    throw new IllegalStateException(
                            "WorldBossRegistry.build: tier " + t + " (stageCount=" + p.stageCount()
                                    + ") has no CAPSTONE entry (required for stageCount > 1)");
                }
            }
        }

        // Classifications start empty. buildWholeRoster supplies them.
        return new WorldBossRegistry(
                Collections.unmodifiableMap(bySpecies),
                finalByTier,
                Collections.unmodifiableMap(baseHpMap),
                Map.of());
    }

    /**
     * Automatic-coverage gate. Builds the registry and requires that it covers
     * exactly the implemented species, and that the classifications cover the
     * same set.
     */
    public static WorldBossRegistry buildWholeRoster(
            List<BossEntry> entries,
            SpeciesHpLookup lookup,
            Set<class_2960> implementedSpecies,
            Map<class_2960, BossRosterClassification> classifications) {
        WorldBossRegistry built = build(entries, lookup);
        // Sets are compared regardless of order. Rows dropped by build for missing HP appear here
        // as missing.
        Set<class_2960> actual = Set.copyOf(built.bySpecies.keySet());
        Set<class_2960> expected = Set.copyOf(implementedSpecies);
        if (!actual.equals(expected)) {
            // The TreeSets are ordered by id string so the missing and extra lists print the same
            // way every time.
            Set<class_2960> missing = new TreeSet<>(Comparator.comparing(class_2960::toString));
            missing.addAll(expected);
            missing.removeAll(actual);
            Set<class_2960> extra = new TreeSet<>(Comparator.comparing(class_2960::toString));
            extra.addAll(actual);
            extra.removeAll(expected);
            throw new IllegalStateException("automatic roster coverage mismatch: expected="
                    + expected.size() + " actual=" + actual.size()
                    + " missing=" + missing + " extra=" + extra);
        }
        // Key sets must match exactly. A missing or an extra classification fails.
        if (!classifications.keySet().equals(expected)) {
            throw new IllegalStateException(
                    "automatic roster diagnostics do not exactly cover implemented species");
        }
        // The frozen maps from build are reused. Only the classifications are copied.
        return new WorldBossRegistry(
                built.bySpecies,
                built.byTier,
                built.baseHpBySpeciesAndTier,
                Collections.unmodifiableMap(new LinkedHashMap<>(classifications)));
    }

    /** Production whole-roster registry, built from Cobblemon's implemented species. */
    public static WorldBossRegistry defaultRegistry() {
        SpeciesHpLookup hpLookup = SpeciesHpLookup.cobblemon();
        RosterEligibility.Result eligible = RosterEligibility.partition(
                SpeciesLabelLookup.cobblemon().implementedSpeciesLabels(),
                SpeciesMetaLookup.cobblemon(), hpLookup);
        List<BossRosterClassifier.SpeciesFacts> facts = new ArrayList<>(eligible.labels().size());
        // metadata must hold every label key. A missing one throws NullPointerException on bst().
        for (Map.Entry<class_2960, Set<String>> entry : eligible.labels().entrySet()) {
            facts.add(new BossRosterClassifier.SpeciesFacts(entry.getKey(),
                    entry.getValue(), eligible.metadata().get(entry.getKey()).bst()));
        }
        BossRosterClassifier.Result classified = BossRosterClassifier.classify(facts, Map.of());
        return buildWholeRoster(classified.entries(), hpLookup, eligible.labels().keySet(),
                classified.diagnostics());
    }

    /** Lookup by species id. */
    public Optional<BossEntry> bySpecies(class_2960 species) {
        // An unknown species gives an empty result rather than null.
        return Optional.ofNullable(bySpecies.get(species));
    }

    /** Returns the tier-tagged pool (species-id-ascending order). */
    public List<BossEntry> forTier(RiftTier tier) {
        return byTier.getOrDefault(tier, List.of());
    }

    /**
     * Species anchor HP at the entry's own tier. Unknown
     * species → {@link OptionalInt#empty()}.
     */
    public OptionalInt baseHpOf(class_2960 species) {
        BossEntry entry = bySpecies.get(species);
        // Uses the entry's own tier. StagePlanner instead asks for the encounter tier.
        return entry == null ? OptionalInt.empty() : baseHpOf(species, entry.tier());
    }

    /**
     * Species anchor HP for the requested encounter tier: the leveled max HP
     * at that tier's band midpoint, as captured at build time.
     */
    public OptionalInt baseHpOf(class_2960 species, RiftTier encounterTier) {
        Map<RiftTier, Integer> anchors = baseHpBySpeciesAndTier.get(species);
        Integer hp = anchors == null ? null : anchors.get(encounterTier);
        return hp != null ? OptionalInt.of(hp) : OptionalInt.empty();
    }

    /**
     * Role-filtered pool for the tier — bosses that declare the role in
     * their {@code roles} set. Empty if no entries declare the role.
     */
    public List<BossEntry> roleFilteredPool(RiftTier tier, BossRole role) {
        // A new immutable list is built on each call, keeping species-id order. A boss with
        // several roles appears in each matching pool.
        return List.copyOf(forTier(tier).stream()
                .filter(e -> e.roles().contains(role))
                .collect(Collectors.toList()));
    }

    /** All species known by the registry, in species-id-ascending order. */
    public List<class_2960> allSpecies() {
        // bySpecies is in insertion order, so this result is sorted here.
        return bySpecies.keySet().stream()
                .sorted(Comparator.comparing(class_2960::toString))
                .collect(Collectors.toUnmodifiableList());
    }

    /** Provenance/diagnostic for one admitted species. */
    public Optional<BossRosterClassification> classification(class_2960 species) {
        return Optional.ofNullable(classifications.get(species));
    }

    /** Provenance for the whole roster. */
    public Map<class_2960, BossRosterClassification> classifications() {
        return classifications;
    }

    /**
     * Midpoint level of a tier's level band — {@code (min + max) / 2}
     * via integer floor division. Used at registry build time as the
     * anchor level.
     *
     * @param profile the tier profile to read the level band from
     * @return midpoint level
     */
    public static int bandMidpointLevel(RiftTierProfile profile) {
        // Example: a band of 20 to 31 gives (20 + 31) / 2 = 25.
        return (profile.levelBand().minInclusive() + profile.levelBand().maxInclusive()) / 2;
    }

    /**
     * Scale a species' anchor HP by the tier health multiplier, the entry
     * health multiplier, the multiplayer scale
     * {@code 1 + (playerCount - 1) * entry.multiplayerHealthMulti()}, then by
     * the balance-profile multiplier.
     *
     * @param leveledBaseHp        the species max-HP at the tier band midpoint (via
     *                             {@link SpeciesHpLookup#leveledMaxHp})
     * @param profile              tier profile to read
     *                             {@link RiftTierProfile#healthMulti()} from
     * @param entry                boss entry to read
     *                             {@link BossEntry#healthMulti()} and
     *                             {@link BossEntry#multiplayerHealthMulti()} from
     * @param playerCount          number of players; clamped to ≥1
     * @param balanceHpMultiplier  balance-profile HP multiplier; 1.0F = unchanged
     * @return the scaled max HP
     */
    public static float computeMaxHealth(
            int leveledBaseHp,
            RiftTierProfile profile,
            BossEntry entry,
            int playerCount,
            float balanceHpMultiplier) {
        // A playerCount of 0 or less counts as one player, so the scale never drops below 1 for a
        // non-negative multiplayer multiplier.
        int pc = Math.max(1, playerCount);
        float scale = 1.0F + (pc - 1) * entry.multiplayerHealthMulti();
        // Example: anchor 200, tier 1.5, entry 1.2, 3 players at 0.5 gives scale 2.0 and 200 * 1.5
        // * 1.2 * 2.0 = 720.
        float base = leveledBaseHp * profile.healthMulti() * entry.healthMulti() * scale;
        return base * balanceHpMultiplier;
    }

    /** Overload without a balance multiplier ({@code balanceHpMultiplier=1.0F}). */
    public static float computeMaxHealth(int leveledBaseHp, RiftTierProfile profile, BossEntry entry, int playerCount) {
        return computeMaxHealth(leveledBaseHp, profile, entry, playerCount, 1.0F);
    }

    /**
     * Compute the per-encounter catch limit gated on tier + entry
     * catchability.
     *
     * @param profile the tier profile
     * @param entry the boss entry
     * @return the catch limit ({@code 0} unless tier is catchable AND entry isCatchable)
     */
    public static int resolveMaxCatches(RiftTierProfile profile, BossEntry entry) {
        boolean gate = profile.captureRules().isBossDirectlyCatchable()
                && entry.isCatchable();
        // Both the tier's capture rules and the entry must allow catching. Otherwise the limit is
        // 0 whatever maxCatches holds.
        return gate ? entry.maxCatches() : 0;
    }

    /**
     * Factory: build a {@link StageRaidFactory} that uses this registry
     * as the species source.
     *
     * @param lookup the species-level mechanical-data source
     * @return a {@link StageRaidFactory} bound to this registry
     */
    public StageRaidFactory asStageRaidFactory(SpeciesHpLookup lookup) {
        return new WorldBossStageRaidFactory(this, lookup);
    }

    /**
     * Factory overload that passes the balance profile to every
     * realized raid.
     */
    public StageRaidFactory asStageRaidFactory(SpeciesHpLookup lookup,
                                               RiftBalanceProfile balanceProfile) {
        return new WorldBossStageRaidFactory(this, lookup, balanceProfile);
    }
}
