package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyEffectSpec;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyEntry;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyForbiddenPairs;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRollGates;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRoller;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.BossRollContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.RollContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.RolledAnomaly;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRoller;
import net.galvalor.brecher_hyperspace_rifts.rifts.AnomalyBucketCaps;
import net.galvalor.brecher_hyperspace_rifts.rifts.AnomalyBudgets;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Per-stage orchestrator: builds a {@link StagePlan} for one
 * stage of a rift run.
 *
 * <p>Composes
 * {@link WorldBossRegistry} + {@link BossBuildCatalog}
 * + {@link ArenaCatalog} + {@link AnomalyRoller}
 * + {@link AnomalyRegistry} + {@link FacetRoller}
 * + {@link FacetRegistry}.</p>
 *
 * <h2>Role assignment</h2>
 *
 * <p>Per stage, the role is determined from the stage
 * index + the tier's {@code stageCount}:</p>
 * <ul>
 *   <li>Stage {@code stageCount - 1} (last, when {@code stageCount > 1}): capstone
 *       ({@link BossRole#CAPSTONE}).</li>
 *   <li>Middle stage (when {@code stageCount >= 3}): elite
 *       ({@link BossRole#ELITE}).</li>
 *   <li>All other stages: standard
 *       ({@link BossRole#STANDARD}).</li>
 * </ul>
 *
 * <h2>Anomaly budget scaling</h2>
 *
 * <p>Per-stage anomaly budget ramps linearly up to
 * {@code profile.anomalyBudget()} (final stage) via ceiling
 * division:</p>
 * <pre>
 *   stageBudget = ceil(totalBudget * (stageIndex + 1) / stageCount)
 * </pre>
 *
 * <h2>Boss selection</h2>
 *
 * <p>Pool from {@code registry.roleFilteredPool(tier, role)},
 * drawn via {@link WeightedDraw#draw(List, java.util.Set, SplitMix64)}
 * on stage-seed substream 0. Same
 * {@code (runSeed, tier, stageIndex, role pool)} produces the same boss.
 * A frozen species skips the draw.</p>
 *
 * <h2>Anomaly + reskin + facet selection</h2>
 *
 * <p>Anomaly roll dispatches through
 * {@link net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRoller#roll}
 * with the candidate pool from
 * {@link net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRegistry#candidates()}
 * or {@link net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRegistry#candidatesOriginationDark()};
 * when boss-aware rolling is enabled, the bucket caps +
 * forbidden-pair table apply via
 * {@link net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRollGates}.
 * Arena selection draws from {@link ArenaCatalog#incursionPool(RiftTier)},
 * falling back to the default arena. Facet draft
 * dispatches through
 * {@link net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRoller#draft}
 * with the candidate pool from
 * {@link net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRegistry#candidates()}.</p>
 */
public final class StagePlanner {

    /**
     * Plans are pure functions of their inputs plus these three collaborators, so the same run
     * seed only reproduces a plan while the same registry and catalogs are in use.
     */
    private final WorldBossRegistry registry;
    private final BossBuildCatalog buildCatalog;
    private final ArenaCatalog arenaCatalog;

    /**
     * Canonical constructor.
     *
     * @param registry the bosses registry
     * @param buildCatalog the build catalog
     * @param arenaCatalog the arena catalog
     */
    public StagePlanner(WorldBossRegistry registry,
                        BossBuildCatalog buildCatalog,
                        ArenaCatalog arenaCatalog) {
        // Null checks happen once here so planForStage never has to test its collaborators.
        this.registry = Objects.requireNonNull(registry, "StagePlanner.registry must not be null");
        this.buildCatalog = Objects.requireNonNull(buildCatalog, "StagePlanner.buildCatalog must not be null");
        this.arenaCatalog = Objects.requireNonNull(arenaCatalog, "StagePlanner.arenaCatalog must not be null");
    }

    /**
     * Constructor that uses the default-only arena catalog.
     */
    public StagePlanner(WorldBossRegistry registry, BossBuildCatalog buildCatalog) {
        this(registry, buildCatalog, ArenaCatalog.defaultOnly());
    }

    /**
     * Constructor that uses an empty build catalog.
     */
    public StagePlanner(WorldBossRegistry registry) {
        this(registry, BossBuildCatalog.empty());
    }

    /**
     * Plan a single stage with empty facet context.
     *
     * <p>Delegates to
     * {@link #planForStage(long, int, RiftTierProfile, FacetPlanningContext, int)}
     * with {@link FacetPlanningContext#EMPTY} and {@code rerollCount = 0}.</p>
     *
     * @param runSeed the run seed (per-run identifier)
     * @param stageIndex 0-based stage index
     * @param profile the resolved tier profile for this run
     * @return the deterministic {@link StagePlan} for this stage
     * @throws IllegalArgumentException if {@code stageIndex} is
     *                                  out of {@code [0, profile.stageCount())}
     * @throws IllegalStateException if the role-filtered pool is
     *                               somehow empty (registry's
     *                               construction invariant —
     *                               unreachable in practice)
     */
    public StagePlan plan(long runSeed, int stageIndex, RiftTierProfile profile) {
        // Seeded roll: rerollCount 0 selects RollContext.SEEDED_STAGE, and with no frozen species
        // the boss is drawn fresh.
        return planForStage(runSeed, stageIndex, profile, FacetPlanningContext.EMPTY, 0);
    }

    /**
     * Recompose pathway — re-runs the pipeline for a stage with the
     * given {@code rerollCount}. The caller increments
     * {@code rerollCount} before invoking so the anomaly
     * roll differs while the boss species + facet draft
     * stay identical (their seeds don't depend on
     * {@code rerollCount}).
     *
     * @param runSeed the run seed
     * @param stageIndex 0-based stage index
     * @param profile the resolved tier profile
     * @param facetContext saved-facet context (whitelist modifiers)
     * @param rerollCount post-increment reroll counter; 0 for the
     *                    seeded roll, 1 for the first reroll, etc.
     * @return the deterministic {@link StagePlan} for this stage
     * @throws IllegalArgumentException see {@link #plan}
     */
    public StagePlan planForStage(long runSeed, int stageIndex, RiftTierProfile profile,
                                   FacetPlanningContext facetContext, int rerollCount) {
        // A null frozenSpecies means a fresh stage, so the boss comes from the weighted draw.
        return planForStage(runSeed, stageIndex, profile, facetContext, rerollCount, null);
    }

    /**
     * Stage-position role pick. The role is a pure function of
     * {@code (stageIndex, stageCount)}; the boss, arena, anomaly and facet
     * draws stay on independent hashed substreams ({@code deriveStageSeed}).
     *
     * <ul>
     *   <li>Last stage ({@code stageIndex == stageCount - 1}, {@code stageCount > 1}) → {@link BossRole#CAPSTONE}.</li>
     *   <li>Middle stage ({@code stageCount >= 3}, non-final) →
     *       {@link BossRole#ELITE}.</li>
     *   <li>Otherwise → {@link BossRole#STANDARD}.</li>
     * </ul>
     *
     * <p>Single-stage tiers ({@code stageCount == 1}) collapse to STANDARD.</p>
     *
     * @param stageIndex 0-based stage position
     * @param stageCount total stages in the tier
     * @return the role to draw this stage's boss from
     * @throws IllegalArgumentException if {@code stageIndex} is out of {@code [0, stageCount)}
     */
    public static BossRole roleForStage(int stageIndex, int stageCount) {
        // A stageCount of 0 or less rejects every index, so no role is ever returned for an empty
        // tier.
        if (stageIndex < 0 || stageIndex >= stageCount) {
            throw new IllegalArgumentException("stageIndex out of range: " + stageIndex + "/" + stageCount);
        }
        boolean isFinal = stageIndex == stageCount - 1;
        // The elite slot = the middle stage, only when there are 3+ stages so the
        // elite is strictly mid-run (never the first or last beat). For stageCount
        // 2 the mid computes to 1 == the last, so the guard keeps it CAPSTONE-only.
        boolean isElite = stageCount >= 3 && stageIndex == stageCount / 2 && (stageIndex != stageCount - 1);
        // Worked cases: stageCount 1 gives STANDARD, because stage 0 is final but not multi-stage.
        // stageCount 4 gives STANDARD, STANDARD, ELITE, CAPSTONE. stageCount 5 gives ELITE at
        // index 2 and CAPSTONE at index 4.
        return isFinal && stageCount > 1 ? BossRole.CAPSTONE : isElite ? BossRole.ELITE : BossRole.STANDARD;
    }

    /**
     * Full planning body.
     *
     * <ul>
     *   <li>{@code frozenSpecies == null} → draw the boss species, then assemble.</li>
     *   <li>{@code frozenSpecies != null} → skip the draw, use it verbatim,
     *       require it to still be in the registry, then assemble. Every other
     *       input is derived from {@code (seed, stage, role, species)}, so a
     *       resumed stage reproduces the same plan.</li>
     * </ul>
     */
    public StagePlan planForStage(long runSeed, int stageIndex, RiftTierProfile profile,
                                   FacetPlanningContext facetContext, int rerollCount,
                                   class_2960 frozenSpecies) {
        int stageCount = profile.stageCount();
        // The index is checked against the run profile's stageCount before any draw, and the tier
        // is named in the message.
        if (stageIndex < 0 || stageIndex >= stageCount) {
            throw new IllegalArgumentException(
                    "StagePlanner: stageIndex " + stageIndex + " out of [0, "
                            + stageCount + ") for tier " + profile.tier());
        }

        RiftTier tier = profile.tier();

        // 1. Role assignment — stage-index-driven; the last stage of a
        // multi-stage tier is always CAPSTONE.
        BossRole role = roleForStage(stageIndex, stageCount);

        // 2. Boss selection.
        //    Fresh stage  → draw from the role-filtered pool.
        //    Resume       → frozenSpecies is the already-frozen stage row; use it
        //                   verbatim and skip the draw.
        // The role-filtered pool must be non-empty in both cases.
        List<BossEntry> pool = registry.roleFilteredPool(tier, role);
        // The registry only checked role coverage against each tier's default stageCount, so this
        // catches a run profile whose stage count needs a role the tier never had to cover.
        if (pool.isEmpty()) {
            throw new IllegalStateException(
                    "StagePlanner: empty " + role + " pool for tier " + tier
                            + " (registry build should have rejected this)");
        }
        class_2960 species;
        if (frozenSpecies != null) {
            species = frozenSpecies;
            // Fail clearly if the frozen species was removed from the registry
            // since the run locked it. Uses bySpecies rather than the pool, so
            // the check doesn't depend on the species' roles.
            registry.bySpecies(species).orElseThrow(() -> new IllegalStateException(
                    "StagePlanner: frozen species removed from registry: " + species));
        } else {
            // 2a. Boss selection — standard weighted draw via WeightedDraw.
            List<WeightedEntry> weightedEntries = new ArrayList<>(pool.size());
            for (BossEntry entry : pool) {
                // The species id string is the draw key. selectedId returns that same string,
                // which is turned back into a class_2960 below. Entries follow the registry's
                // species-id-ascending pool order.
                weightedEntries.add(new WeightedEntry(entry.species().toString(), entry.weight()));
            }
            // Substream 0 of this stage. rerollCount is not an input to the seed, so a recompose
            // keeps the same boss.
            SplitMix64 bossRng = new SplitMix64(
                    RiftRng.deriveStageSeed(runSeed, tier, 0, stageIndex, 0));
            DrawResult pick = WeightedDraw.draw(weightedEntries, Set.of(), bossRng);
            // A non-empty pool can still come back exhausted. That is raised as an error rather
            // than falling back to an arbitrary species.
            if (pick.isExhausted()) {
                throw new IllegalStateException(
                        "StagePlanner: WeightedDraw exhausted for " + role
                                + " pool tier " + tier);
            }
            species = class_2960.method_60654(pick.selectedId());
        }

        // 2b. Look up the chosen entry for balance multipliers + max catches.
        BossEntry chosenEntry = registry.bySpecies(species).orElseThrow(() -> new IllegalStateException(
                "StagePlanner: bySpecies(" + species + ") empty after draw — unreachable"));

        // 3. Boss HP: the species' anchor HP for this tier, scaled by the
        //    tier and entry health multipliers.
        float maxHealthBase = registry.baseHpOf(species, tier).getAsInt()
                * profile.healthMulti()
                * chosenEntry.healthMulti();

        // 3b. Boss build. Deterministic resolution per
        //     (species, role, tier, runSeed) on substream index 7
        //     (0 is the boss draw, 3 the arena draw).
        //     No matching build → null.
        long buildSeed = RiftRng.deriveStageSeed(runSeed, tier, 0, stageIndex, 7);
        // rerollCount is not in this seed either, so rerolls keep the same build. The build must
        // be resolved before the anomaly step because both the gates and honestCandidates read it.
        Optional<BossBuild> resolvedBuild = buildCatalog.resolve(
                species, role, tier, new SplitMix64(buildSeed));
        // null means no build. The roll context then gets a null ability and empty theme tags, and
        // honestCandidates drops no entity lanes.
        BossBuild build = resolvedBuild.orElse(null);

        // 3c. Max catches resolution.
        int maxCatches = chosenEntry.maxCatches();

        // 4. Anomaly budget scaling — ceiling-divided per stage:
        //    stageBudget = ceil(totalBudget * (stageIndex + 1) / stageCount)
        int anomalyBudget = (profile.anomalyBudget() * (stageIndex + 1) + stageCount - 1) / stageCount;
        // Worked budget: a total of 5 over 3 stages gives 2, 4 and 5. The last stage always gets
        // exactly the total because stageIndex + 1 equals stageCount. total * stageCount must fit
        // in an int. The reward-delta budget is per tier and does not ramp by stage.
        int rewardDeltaBudget = AnomalyBudgets.rewardDeltaBudgetPercent(tier);

        // 5. Anomaly catalog roll.
        //    When boss-aware rolling is enabled, the gates carry the boss
        //    context, the tier's bucket caps and the default forbidden pairs;
        //    otherwise AnomalyRollGates.NONE is used.
        //
        //    The candidate catalog depends on showdownOrigination(); either way
        //    honestCandidates() drops anomalies that would be dead or false for
        //    this boss: entity lanes the active build already fills, and lives
        //    effects that don't go below the profile's base lives.
        BossRollContext bossContext = buildCatalog.bossAwareRolling()
                ? new BossRollContext(species,
                        buildCatalog.metadata(species).map(BossSpeciesMeta::types).orElse(List.of()),
                        build != null ? build.ability() : null,
                        build != null ? build.themeTags() : Set.of())
                : null;
        // Both the context and the gates test bossAwareRolling(), so bucket caps and forbidden
        // pairs only ever apply together with a boss context.
        AnomalyRollGates gates = buildCatalog.bossAwareRolling()
                ? new AnomalyRollGates(bossContext, AnomalyBucketCaps.forTier(tier), AnomalyForbiddenPairs.DEFAULT)
                : AnomalyRollGates.NONE;
        List<AnomalyEntry> candidates = buildCatalog.showdownOrigination()
                ? AnomalyRegistry.candidates()
                : AnomalyRegistry.candidatesOriginationDark();
        // Filtering happens before the roll, so a dropped anomaly can appear neither in the seeded
        // roll nor in any reroll.
        candidates = honestCandidates(candidates, build, profile.lives());
        // Of everything this method draws, only the roll depends on rerollCount. A recompose
        // therefore changes only anomaliesList and rewardDeltaSum.
        List<RolledAnomaly> rolled = AnomalyRoller.roll(
                runSeed, tier, stageIndex,
                anomalyBudget,
                rewardDeltaBudget,
                candidates,
                // rerollCount 0 is the seeded roll; any reroll uses PAID_DUST_REROLL.
                rerollCount == 0 ? RollContext.SEEDED_STAGE : RollContext.PAID_DUST_REROLL,
                rerollCount,
                gates,
                facetContext.anomalyRollModifiers());

        // The list keeps the roller's output order.
        List<PlannedAnomaly> anomaliesList = new ArrayList<>(rolled.size());
        int rewardDeltaSum = 0;
        for (RolledAnomaly ra : rolled) {
            AnomalyEntry e = ra.entry();
            // The same rank-scaled delta is stored on each anomaly and added to the sum, so
            // rewardDeltaSum always equals the total over anomaliesList.
            anomaliesList.add(new PlannedAnomaly(
                    e.id().toString(),
                    e.severity().ordinal(),
                    1,
                    e.rewardDeltaAtRank(ra.rank()),
                    ra.rank()));
            rewardDeltaSum += e.rewardDeltaAtRank(ra.rank());
        }

        // 6. Arena selection. Draw a variant from the arena catalog's pool for
        //    this tier; fall back to the default arena.
        long arenaVariantSeed = RiftRng.deriveStageSeed(runSeed, tier, 0, stageIndex, 3);
        // Substream 3. The same seed is stored in ArenaReskin next to the chosen id.
        List<WeightedEntry> arenaPool = arenaCatalog.incursionPool(tier);
        // This id is kept when the tier's arena pool is empty or the draw is exhausted.
        String arenaId = "brecher_hyperspace_rifts:default";  // fallback
        if (!arenaPool.isEmpty()) {
            DrawResult arenaPick = WeightedDraw.draw(
                    arenaPool, Set.of(),
                    new SplitMix64(arenaVariantSeed));
            if (!arenaPick.isExhausted()) {
                arenaId = arenaPick.selectedId();
            }
        }
        ArenaReskin arenaReskin = new ArenaReskin(arenaId, arenaVariantSeed);

        // 7. Facet draft — per-stage facet pool draft.
        //    Dispatches FacetRoller.draft with FacetRegistry.candidates()
        //    + facetContext.activeCounts().
        List<String> facetResult = FacetRoller.draft(
                runSeed,
                tier,
                stageIndex,
                3, // pool size
                FacetRegistry.candidates(),
                facetContext.activeCounts());

        // maxHealthBase has no multiplayer or balance-profile scaling. maxCatches is copied from
        // the entry as-is, with isCatchable carried next to it. The facet draft takes no
        // rerollCount, so it stays fixed across rerolls.
        return new StagePlan(
                6,
                tier,
                stageIndex,
                new PlannedBoss(
                        species.toString(),
                        role,
                        maxHealthBase,
                        maxCatches,
                        chosenEntry.isCatchable(),
                        build),
                anomalyBudget,
                anomaliesList,
                arenaReskin,
                rewardDeltaSum,
                facetResult);
    }

    /**
     * Remove anomalies that can be dead or visually false under the selected
     * boss/build: entity lanes the active build already fills, and lives
     * effects that are not below the base lives. Survivors keep their
     * original order.
     */
    private static List<AnomalyEntry> honestCandidates(List<AnomalyEntry> candidates,
                                                       @Nullable BossBuild build,
                                                       int baseLives) {
        // A lane is dropped only when the build fills it, so a null build drops neither lane.
        boolean dropAbilityLane = build != null && build.ability() != null;
        boolean dropItemLane = build != null && build.heldItem() != null;
        // The copy is lazy: kept stays null until the first drop, then takes the prefix before it.
        // When nothing is dropped, the input list itself is returned.
        List<AnomalyEntry> kept = null;
        for (int i = 0; i < candidates.size(); i++) {
            AnomalyEntry e = candidates.get(i);
            AnomalyEffectSpec spec = e.effectSpec();
            // A lives effect survives only when strictly below baseLives. With baseLives 3, a
            // lives-2 effect stays, while 3 or 4 is dropped.
            boolean drop =
                    (dropAbilityLane && spec instanceof AnomalyEffectSpec.EntityAbilityEffect)
                            || (dropItemLane && spec instanceof AnomalyEffectSpec.EntityItemEffect)
                            || (spec instanceof AnomalyEffectSpec.LivesEffect lives
                                    && lives.lives() >= baseLives);
            if (drop) {
                if (kept == null) kept = new ArrayList<>(candidates.subList(0, i));
            } else if (kept != null) {
                kept.add(e);
            }
        }
        return kept == null ? candidates : kept;
    }
}
