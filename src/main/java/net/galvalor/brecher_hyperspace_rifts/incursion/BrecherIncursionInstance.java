/*
 * Runs one multi-stage incursion on the server thread, from lobby to a terminal state. beginOwned
 * opens a lobby. startFirstStage and then startStage plan each stage, create its raid, bind hooks
 * and teleport online members in. The raid's success and fail hooks call back into onStageVictory
 * and onStageFail. Between stages a BetweenStageCoordinator holds votes, the facet draft, rerolls
 * and deadlines, and its Port calls back into persist, pushToNextStage, startStage and
 * enterTerminal. Membership, facet, vote and stage changes are written through persist(), and many
 * mutators snapshot prior state to restore it if that write throws; enterTerminal runs once behind
 * the terminalStarted latch and drives telemetry, restoration, payouts and rift decay in a fixed
 * order.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1259;
import net.minecraft.class_1264;
import net.minecraft.class_151;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfiles;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.IncursionConfig;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.economy.CurrencySpend;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyEngine;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalySession;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyStageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.AnomalyTelegraph;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossBuildCatalog;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRole;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossSpeciesMeta;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.PlannedAnomaly;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.StagePlan;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossEntityBuilder;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetEffectSpec;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetEngine;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetHealMath;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetMessages;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSynergy;
import net.galvalor.brecher_hyperspace_rifts.incursion.loot.IncursionLootService;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterOutcomeRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterRunRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterTraceRecord;
import net.galvalor.brecher_hyperspace_rifts.network.BrecherHyperspaceRiftsNetworkMessages;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.StageAnomalyS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData;
import net.galvalor.brecher_hyperspace_rifts.persistence.IncursionPayoutData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.CrystalChargeHandler;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidSuccessContext;
import net.galvalor.brecher_hyperspace_rifts.raid.StageLivesRule;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.PushTaxMath;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.ShieldMath;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RewardEconomy;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.runtime.ReloadedContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Instances are created only through beginOwned, since the constructor is private, and are
 * registered with the runtime's incursion registry; most public entry points call
 * assertServerThread before touching state.
 */
public final class BrecherIncursionInstance {

    public UUID riftId() { return riftId; }

    /**
     * Identity of this run; removal from the incursion data store uses it, and it prefixes the
     * stage and run telemetry event ids.
     */
    final UUID incursionId;
    /**
     * Rift hosting this run; its lifecycle state is written ACTIVE_INCURSION in beginOwned,
     * SPAWNED when a lobby disbands and DECAYED during terminal teardown.
     */
    final UUID riftId;
    /**
     * Run seed shared by stage planning, the anomaly telegraph, shield seeds and stage reward
     * rolls.
     */
    private final long seed;
    private final RiftTier tier;
    private final RiftTierProfile profile;
    /**
     * Level the stage raids are created in; it is also where the MinecraftServer for player
     * lookups and game time comes from.
     */
    private final class_3218 raidLevel;
    private final ServerRuntimeContext runtime;
    /** Snapshots resolved once at creation. */
    private final RuntimeConfigSnapshot configSnapshot;
    /**
     * Content captured once in the constructor; the stage planner, stage factory and boss build
     * catalog are read from this field rather than from the runtime.
     */
    private final ReloadedContentSnapshot contentSnapshot;
    /**
     * Turns a StageSetupContext into StageRaidParams, wrapping the encounter stage factory
     * together with the anomaly engine.
     */
    private final StageRaidFactory stageRaidFactory;
    /**
     * Owns between-stage votes, the facet draft, reroll counts and deadlines, and calls back into
     * this instance through the Port built in the constructor.
     */
    private final BetweenStageCoordinator betweenStages;

    /**
     * Lifecycle phase: IDLE for the lobby, then STAGE_ACTIVE and BETWEEN_STAGE alternating, then
     * one terminal value.
     */
    private volatile IncursionState state;
    /**
     * Zero-based index of the stage being fought or just cleared; the player-facing stage number
     * is currentStage + 1.
     */
    private int currentStage;
    /**
     * Fixed from the tier profile in beginOwned; the last stage index is stageCount - 1.
     */
    private final int stageCount;

    /**
     * Registers the instance in the runtime registry; beginOwned calls it only after both the
     * record write and the rift state write succeeded.
     */
    private static void publishActive(BrecherIncursionInstance inst) {
        inst.runtime.incursions().publish(inst);
    }

    /**
     * Drops this instance from the runtime registry; used when a lobby disbands and as one step of
     * terminal teardown.
     */
    private void removeActive() {
        runtime.incursions().remove(this);
    }

    /** Fail-closed shutdown abort for incursions without a live stage raid. */
    public static void abortAllWithoutRaidOnStop(MinecraftServer server) {
        // Iterates a snapshot of the registry, and each abort is wrapped so one failing instance
        // does not stop the sweep over the others.
        for (BrecherIncursionInstance inst
                : ServerRuntimeContexts.require(server).incursions().snapshot()) {
            try {
                inst.abortOnServerStop();
            } catch (Throwable t) {
                Constants.LOG.error("[stop-sweep] incursion {} failed to abort on server stop",
                        inst.incursionId, t);
            }
        }
    }

    /**
     * Instances already terminal are skipped; the abort then runs the normal ordered terminal
     * sequence, with server-stopping as the recorded reason.
     */
    private void abortOnServerStop() {
        if (terminalStarted.get()) return;
        // A live stage raid handles its own shutdown and reports back through
        // the stage hooks; only raidless incursions are aborted here.
        if (currentRaidInstance != null && state == IncursionState.STAGE_ACTIVE) return;
        terminalCause = TerminalCause.ABORTED;
        terminalTelemetryReason = "server-stopping";
        enterTerminal(IncursionState.ABORTED);
    }

    /**
     * Facet heal used per player in the current transition; reset whenever the
     * transition key changes.
     */
    private final Map<UUID, Float> facetHealUsedThisTransition = new HashMap<>();
    /**
     * Stage index whose budgets the map currently holds; -1 means none yet, so the first grant
     * clears the map and adopts the caller's key.
     */
    private int facetHealTransitionKey = -1;

    /**
     * One-way latch set by enterTerminalOnce; entry points check it first so that nothing mutates
     * the run after teardown has begun.
     */
    private final AtomicBoolean terminalStarted = new AtomicBoolean(false);

    /**
     * Raid of the stage being fought; null in the lobby and between stages. persist records its
     * raidId, and shutdown, disconnect, exit and timeout handling act through it.
     */
    private BrecherRaidInstance currentRaidInstance;
    /** Previous stage's raid, parked for deferred teardown until the next stage starts. */
    private BrecherRaidInstance deferredStageRaid;
    /**
     * Plan of the current stage. startStage reuses it when the index matches, the reveal reads its
     * facet draft options, and telemetry reads its boss and anomalies.
     */
    private transient StagePlan currentStagePlan;
    /**
     * True only when an anomaly session attached to this stage's raid; onStageVictory adds the
     * plan's reward delta only in that case.
     */
    private transient boolean currentStageAnomaliesLive = false;
    /**
     * Boss species of the cleared final stage, handed to the completion reward roll; null when the
     * victory context was null.
     */
    @Nullable
    private transient class_2960 finalBossSpeciesForLoot;
    /**
     * Whether the final stage's planned boss had the CAPSTONE role; passed to the completion
     * reward roll.
     */
    private transient boolean finalBossWasCapstone;
    /**
     * Members keyed by player id in join order; that order decides founder migration and the
     * fallback remainder target in queueTerminalPayout.
     */
    final Map<UUID, IncursionRecord.PartyMember> party = new LinkedHashMap<>();
    /**
     * Committed facet ids, oldest first. They feed stage planning, cheer capacity, loot
     * multipliers and the reroll price, and are cleared in teardown only after the terminal payout
     * is queued.
     */
    final List<String> activeFacets = new ArrayList<>();
    /**
     * Optional fixed boss species per stage; when empty, the stage planner is called without a
     * species.
     */
    private final RiftBossSequence bossSequence;
    /**
     * Game tick when the first stage started; 0 marks the run duration as partial in the run
     * record.
     */
    private long runStartTick = 0L;
    private long stageStartTick = 0L;
    /**
     * Party aggregates taken at run start and at each stage start; telemetry uses them as
     * baselines and falls back from one to the other, then to an empty context.
     */
    private EncounterOutcomeRecord.PartyContext runStartParty = null;
    private EncounterOutcomeRecord.PartyContext stageStartParty = null;
    /**
     * Feature flags frozen at stage start, so telemetry reports the posture the stage actually ran
     * with.
     */
    private EncounterFeaturePosture currentStageFeaturePosture;
    /**
     * Balance context of the latest stage raid; captureStageOutcome prefers it, and the run record
     * reports it.
     */
    private EncounterOutcomeRecord.BalanceContext lastBalanceContext = null;
    /**
     * Distinct balance profiles seen across the run, kept in first-seen order.
     */
    private final List<EncounterRunRecord.ProfileRef> runBalanceProfiles = new ArrayList<>();
    /**
     * Reason for the run record; if still unspecified at emission, emitRunOutcome substitutes a
     * default for the terminal state.
     */
    private String terminalTelemetryReason = "unspecified";
    /**
     * Telemetry for a resolved stage, waiting for its outcome label; set by captureStageOutcome
     * and emptied by flushStageOutcome.
     */
    private PendingStageOutcome pendingStageOutcome = null;

    /**
     * Delegates to the coordinator; buildBetweenStagePacket treats only a positive value with no
     * resolved facet as an open draft.
     */
    public long facetDraftDeadline() {
        return betweenStages.facetDraftDeadline();
    }

    /**
     * Game tick at which Time Pressure expires; 0 means no timer, and onStageVictory zeroes it so
     * a cleared stage cannot time out.
     */
    long stageDeadline;
    /**
     * Game tick when the lobby countdown ends; zeroed on first stage start and on terminal, so
     * onLobbyTimeout ignores it afterward.
     */
    long idleDeadline;
    /**
     * Abort paths set this to ABORTED before ending the run, so that onStageFail, if reached from
     * a raid completion, labels the run ABORTED rather than WIPED.
     */
    private volatile TerminalCause terminalCause = TerminalCause.NONE;

    /**
     * Snapshot of one stage held until its outcome is known; flushStageOutcome copies it field by
     * field into an EncounterOutcomeRecord.
     */
    private record PendingStageOutcome(int stageIndex, int stageCount, RiftTier tier,
            EncounterOutcomeRecord.BalanceContext balance, @Nullable String buildId, String bossSpecies,
            List<EncounterOutcomeRecord.AnomalyRef> anomalies, List<String> facets, int partySize, long startedGameTick,
            long endedGameTick, long observedAtWallMs, int durationTicks, boolean durationPartial, int durationTurns,
            float totalDamage, EncounterOutcomeRecord.BossContext boss, EncounterOutcomeRecord.PartyContext partyStart,
            EncounterOutcomeRecord.PartyContext partyEnd, EncounterOutcomeRecord.AttemptContext attempts,
            EncounterOutcomeRecord.CheerContext cheers, EncounterOutcomeRecord.ShieldContext shields,
            List<EncounterTraceRecord.Event> traceEvents, boolean traceTruncated) {
        /**
         * buildId is null when the planned boss had no build; this accessor carries the Nullable
         * marker for it.
         */
        @Nullable
        public String buildId() {
            return buildId;
        }
    }

    /**
     * Separates abort from every other terminal route; onStageFail reads it to choose between
     * ABORTED and WIPED.
     */
    private enum TerminalCause {
        NONE,
        ABORTED
    }

    /**
     * Throws when called off the server thread; if the level has no server, the check is skipped.
     */
    private void assertServerThread() {
        MinecraftServer server = raidLevel.method_8503();
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException("BrecherIncursionInstance mutated off server thread: " + incursionId);
        }
    }

    /**
     * compareAndSet makes the latch one-shot: only the first caller gets true, so enterTerminal
     * and disbandLobby each run their teardown at most once.
     */
    private boolean enterTerminalOnce() {
        return terminalStarted.compareAndSet(false, true);
    }

    /** Lobby host; migrates to another member if the host leaves the lobby. */
    private UUID founderId;

    /**
     * founderId is set by beginOwned and migrated when the host leaves the lobby; the majority
     * facet resolver receives it, and it takes the Dust remainder in terminal payouts while still
     * a member.
     */
    public UUID founderId() { return founderId; }

    /** Pokémon each player selected to battle with, keyed by player. */
    final Map<UUID, UUID> selectedBattlePokemon = new HashMap<>();

    /**
     * A later call for the same player replaces the earlier choice.
     */
    public void recordSelectedBattlePokemon(UUID playerId, UUID pokemonId) {
        assertServerThread();
        selectedBattlePokemon.put(playerId, pokemonId);
    }

    /**
     * Returns null when the player has not chosen.
     */
    public UUID selectedBattlePokemonId(UUID playerId) {
        assertServerThread();
        return selectedBattlePokemon.get(playerId);
    }

    public StagePlan currentStagePlan() { return currentStagePlan; }

    /**
     * The planning context combines the committed facets with the facet system flag, so each
     * committed facet changes later stage plans.
     */
    private FacetPlanningContext facetPlanningContext() {
        return FacetPlanningContext.forPosture(activeFacets, configSnapshot.features().facetSystem());
    }

    /**
     * Runtime overrides get the final say over the configured anomaly flag.
     */
    private boolean anomalySystemEnabled() {
        return runtime.overrides().anomalySystemEnabled(configSnapshot.features().anomalySystem());
    }

    /**
     * Plans a stage from the seed, index, tier profile, facets and reroll count, and also passes
     * the sequence's species when a boss sequence exists. The reroll dry run and the between-stage
     * context both call it again for the same stage.
     */
    private StagePlan planForStage(int stageIndex, int rerollCount) {
        // An override can force planning to throw, which drives the plan-failure paths in
        // startStage and the reroll purchase.
        if (runtime.overrides().forceStagePlanFailure()) {
            throw new IllegalStateException("test-forced stage planning failure");
        }
        EncounterContentSnapshot content = contentSnapshot.encounters();
        if (!bossSequence.isEmpty()) {
            return content.stagePlanner().planForStage(seed, stageIndex, profile,
                    facetPlanningContext(), rerollCount,
                    bossSequence.speciesAt(stageIndex));
        }
        return content.stagePlanner().planForStage(
                seed, stageIndex, profile, facetPlanningContext(), rerollCount);
    }

    /** Number of anomaly rerolls bought for one stage. */
    public int stageRerollCount(int stageIndex) {
        // 0 when no reroll was bought; purchases store 1.
        return betweenStages.stageRerolls().getOrDefault(stageIndex, 0);
    }

    /**
     * Lobby countdown deadline (game ticks). 0 when no countdown is running.
     */
    public long idleDeadline() { return idleDeadline; }

    /** Joinability snapshot taken on the server thread. */
    public record IncursionJoinSnapshot(UUID riftId, RiftTier tier, IncursionState state, int partySize) {}

    /**
     * partySize counts only online members, the same count addPlayer uses for capacity.
     */
    public IncursionJoinSnapshot joinSnapshot() {
        return new IncursionJoinSnapshot(riftId, tier, state, onlinePartyIds().size());
    }

    public UUID incursionId() { return incursionId; }

    public boolean containsPartyMember(UUID playerId) {
        return party.containsKey(playerId);
    }

    /**
     * Registry ids of the facets this incursion has committed so far, oldest first.
     */
    public List<String> activeFacetIds() {
        // Returns an immutable copy, so callers cannot change the committed facets.
        return List.copyOf(activeFacets);
    }

    /** The current transition key for the facet heal budget. */
    public int currentTransitionKey() { return currentStage; }

    /**
     * Returns the portion of the requested facet heal that fits the player's
     * per-transition budget, and consumes it. 0 when the budget is spent.
     */
    public float grantFacetHealBudget(UUID playerId, int transitionKey, float requested) {
        assertServerThread();
        // The transition key is the stage index from currentTransitionKey, so a new stage starts a
        // fresh budget for every player.
        if (transitionKey != facetHealTransitionKey) {
            facetHealUsedThisTransition.clear();
            facetHealTransitionKey = transitionKey;
        }
        float used = facetHealUsedThisTransition.getOrDefault(playerId, 0f);
        // FacetHealMath decides the grant from what the player already used, the request and the
        // configured cap fraction; only positive grants are added to the running total.
        float granted = FacetHealMath.grant(used, requested, configSnapshot.incursion().facetHealCapFraction());
        if (granted > 0f) {
            facetHealUsedThisTransition.put(playerId, used + granted);
        }
        return granted;
    }

    /**
     * Result codes for a reroll purchase; only SUCCESS leaves the Dust spent and the reroll
     * recorded, and COMMIT_FAILED refunds it.
     */
    public enum AnomalyRerollResult {
        SUCCESS,
        NOT_PARTICIPANT,
        NOT_AVAILABLE,
        ALREADY_USED,
        INSUFFICIENT_DUST,
        PLAN_FAILED,
        COMMIT_FAILED
    }

    /**
     * The checks, dry-run plan, charge, record and persist run in that order. A player is not
     * charged when the replacement plan cannot be built, and a failed persist undoes the record
     * and refunds the Dust.
     */
    public AnomalyRerollResult purchaseUpcomingAnomalyReroll(class_3222 player) {
        assertServerThread();
        if (!party.containsKey(player.method_5667())) {
            return AnomalyRerollResult.NOT_PARTICIPANT;
        }
        // A reroll needs the facet and anomaly systems, an open between-stage window with the
        // facet already resolved, and a later stage; with stageCount 3 and currentStage 2 there is
        // none.
        if (!configSnapshot.features().facetSystem() || !anomalySystemEnabled()
                || state != IncursionState.BETWEEN_STAGE
                || betweenStages.resolvedFacet() == null
                || currentStage + 1 >= stageCount) {
            return AnomalyRerollResult.NOT_AVAILABLE;
        }
        int upcomingStage = currentStage + 1;
        // One reroll per upcoming stage.
        if (betweenStages.stageRerolls().getOrDefault(upcomingStage, 0) > 0) {
            return AnomalyRerollResult.ALREADY_USED;
        }
        // Make sure the replacement plan can be built before charging.
        try {
            // Plans with rerollCount 1, the count startStage will read once it is stored; the plan
            // itself is discarded.
            planForStage(upcomingStage, 1);
        } catch (Throwable t) {
            Constants.LOG.error("[FACET-REROLL] replacement plan failed for incursion {} upcoming stage {}; no charge",
                    incursionId, upcomingStage, t);
            return AnomalyRerollResult.PLAN_FAILED;
        }
        // Price comes from FacetSession for the facets committed so far.
        int price = FacetSession.of(activeFacets).rerollDustCost();
        if (!CurrencySpend.tryConsume(player, ModRegistries.RIFT_DUST.get(), price)) {
            return AnomalyRerollResult.INSUFFICIENT_DUST;
        }
        // Stored before persist so the written record includes the reroll.
        betweenStages.stageRerolls().put(upcomingStage, 1);
        try {
            persist();
        } catch (Throwable t) {
            // Undo the reroll in memory and write the earlier state back; a failure of that second
            // write is attached to the first so it is not lost.
            betweenStages.stageRerolls().remove(upcomingStage);
            try {
                persist();
            } catch (Throwable rollbackFailure) {
                t.addSuppressed(rollbackFailure);
            }
            // Refund the full price into the inventory; if the stack is not empty after the
            // insert, the rest is spawned at the player's coordinates.
            class_1799 refund = new class_1799(ModRegistries.RIFT_DUST.get(), price);
            player.method_31548().method_7394(refund);
            if (!refund.method_7960()) {
                class_1264.method_5449(player.method_37908(), player.method_23317(),
                        player.method_23318(), player.method_23321(), refund);
            }
            Constants.LOG.error("[FACET-REROLL] commit failed for incursion {} player {}; refunded {} Dust",
                    incursionId, player.method_5667(), price, t);
            return AnomalyRerollResult.COMMIT_FAILED;
        }
        // Everyone sees the updated telegraph, the reroll-used flag and the price.
        broadcastBetweenStageState();
        Constants.LOG.info("[FACET-REROLL] player {} paid {} Dust for incursion {} upcoming stage {}",
                player.method_5667(), price, incursionId, upcomingStage);
        return AnomalyRerollResult.SUCCESS;
    }

    /**
     * Public form with no offline overrides; online status comes from the server's player list
     * alone.
     */
    public BetweenStageStateS2CPacket buildBetweenStagePacket(UUID recipientId) {
        return buildBetweenStagePacket(recipientId, Set.of());
    }

    /**
     * Builds one row per member with vote state and a party HP summary, plus draft data, the next
     * stage's Push Tax, its anomaly telegraph and reroll availability. offlineOverrides treats
     * listed players as offline even while the server still lists them, as onPlayerDisconnect
     * needs.
     */
    private BetweenStageStateS2CPacket buildBetweenStagePacket(
            UUID recipientId, Set<UUID> offlineOverrides) {
        // Snapshot of the between-stage state. Offline members get -1 HP fields.
        MinecraftServer server = raidLevel.method_8503();
        List<BetweenStageStateS2CPacket.MemberRow> rows = new ArrayList<>();
        var betweenProjection = betweenStages.projection();
        // A draft is open only while it has a deadline and no facet is resolved; facet options and
        // facet votes are sent only then.
        boolean draftActive = betweenProjection.facetDraftDeadline() > 0L
                && betweenProjection.resolvedFacet() == null;
        List<String> facetOpts = draftActive
                ? betweenProjection.facetOptions().stream().map(class_2960::toString).toList()
                : List.of();
        String resolvedFacetStr = betweenProjection.resolvedFacet() != null
                ? betweenProjection.resolvedFacet().toString() : "";
        for (UUID id : party.keySet()) {
            // Members with no decision vote yet show WAITING.
            String voteChoiceId = betweenProjection.votes().containsKey(id)
                    ? betweenProjection.votes().get(id).name() : "WAITING";
            String facetVoteChoiceId = "";
            if (draftActive) {
                class_2960 fvote = betweenProjection.facetVotes().get(id);
                facetVoteChoiceId = fvote != null ? fvote.toString() : "WAITING";
            }
            // Offline and overridden members get -1 for active count, Pokémon count and average
            // HP.
            class_3222 sp = offlineOverrides.contains(id)
                    ? null : server.method_3760().method_14602(id);
            if (sp == null) {
                rows.add(new BetweenStageStateS2CPacket.MemberRow(
                        id, -1, -1, -1, voteChoiceId, facetVoteChoiceId));
                continue;
            }
            // Read HP from Cobblemon storage; a read failure falls back to -1 fields.
            int active = 0; int hpSum = 0; int monCount = 0;
            try {
                var cobmonParty = Cobblemon.INSTANCE
                    .getStorage().getParty(sp);
                for (var p : cobmonParty) {
                    if (p == null) continue;
                    monCount++;
                    int cur = p.getCurrentHealth();
                    int max = p.getMaxHealth();
                    if (cur > 0) active++;
                    // Percentage per Pokémon uses float division then rounding, so 1 of 3 HP gives
                    // 33.
                    if (max > 0) hpSum += Math.round(100.0f * cur / max);
                }
                // avg is the mean of the per-Pokémon percentages. Example: 30/60 rounds to 50 and
                // 0/40 to 0, so monCount 2, active 1, avg 25.
                int avg = monCount > 0 ? hpSum / monCount : 0;
                rows.add(new BetweenStageStateS2CPacket.MemberRow(
                        id, active, monCount, avg, voteChoiceId, facetVoteChoiceId
                ));
            } catch (Throwable t) {
                Constants.LOG.warn(
                        "[S20] HP read failed for member {} during buildBetweenStagePacket (using -1/-1 fallback)",
                        id, t);
                rows.add(new BetweenStageStateS2CPacket.MemberRow(
                        id, -1, -1, -1, voteChoiceId, facetVoteChoiceId
                ));
            }
        }
        // Push Tax for the next stage; only when push tax and showdown origination
        // are enabled and more stages remain.
        int nextStagePushTaxStages = (configSnapshot.features().pushTax()
                && configSnapshot.features().showdownOrigination()
                && currentStage + 1 < stageCount)
            ? PushTaxMath.offensiveStages(currentStage + 1)
            : 0;
        // Next stage's planned anomaly ids + ranks for the vote panel.
        var nextRefs = currentStage + 1 < stageCount
            ? AnomalyTelegraph.stageAnomalyRefs(
                contentSnapshot.encounters(), tier, seed, currentStage + 1,
                facetPlanningContext(),
                betweenProjection.stageRerolls()
                    .getOrDefault(currentStage + 1, 0),
                bossSequence.isEmpty() ? null
                    : bossSequence.speciesAt(currentStage + 1))
            : List.<AnomalyTelegraph.StageAnomalyRef>of();
        // The telegraph refs come from AnomalyTelegraph using the upcoming stage's reroll count
        // and fixed boss; here they are split into index-aligned id and rank lists for the packet.
        List<String> nextStageAnomalyIds = new ArrayList<>(nextRefs.size());
        List<Integer> nextStageAnomalyRanks = new ArrayList<>(nextRefs.size());
        for (var ref : nextRefs) {
            nextStageAnomalyIds.add(ref.id());
            nextStageAnomalyRanks.add(ref.rank());
        }
        // Marked used when the upcoming stage already has a reroll recorded.
        boolean rerollUsed = currentStage + 1 < stageCount
            && betweenProjection.stageRerolls()
                .getOrDefault(currentStage + 1, 0) > 0;
        // With the facet system off the price field is the literal 10; rerollAvailable is false in
        // that case.
        int rerollPrice = configSnapshot.features().facetSystem()
            ? FacetSession.of(activeFacets).rerollDustCost() : 10;
        // Uses the same facet, anomaly, upcoming-stage, resolved-facet and one-reroll conditions
        // that purchaseUpcomingAnomalyReroll checks.
        boolean rerollAvailable = configSnapshot.features().facetSystem()
            && anomalySystemEnabled() && currentStage + 1 < stageCount
            && betweenProjection.resolvedFacet() != null
            && !rerollUsed;
        // Both deadlines are absolute game ticks taken from the coordinator.
        return new BetweenStageStateS2CPacket(
                incursionId, currentStage, stageCount,
                betweenProjection.decisionDeadline(), rows,
                facetOpts, resolvedFacetStr,
                betweenProjection.facetDraftDeadline(), activeFacetIds(),
                nextStagePushTaxStages, nextStageAnomalyIds, nextStageAnomalyRanks,
                rerollAvailable, rerollPrice, rerollUsed
        );
    }

    /** Broadcast between-stage state packets to all currently-online party members. */
    private void broadcastBetweenStageState() {
        broadcastBetweenStageState(Set.of());
    }

    /**
     * Builds a packet per online member; the key set is copied so membership changes during
     * sending do not disturb the loop, and one member's failure is logged without stopping the
     * rest.
     */
    private void broadcastBetweenStageState(Set<UUID> offlineOverrides) {
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            for (UUID id : List.copyOf(party.keySet())) {
                try {
                    // Overridden members are skipped entirely rather than sent a row marking
                    // themselves offline.
                    if (offlineOverrides.contains(id)) continue;
                    class_3222 sp = server.method_3760().method_14602(id);
                    if (sp == null) continue;
                    BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_STATE
                            .accept(sp, buildBetweenStagePacket(
                                    sp.method_5667(), offlineOverrides));
                } catch (Throwable t) {
                    Constants.LOG.error(
                            "[S20] between-stage state send failed for incursion {} player {} (log-only; continuing)",
                            incursionId, id, t);
                }
            }
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S20] between-stage state broadcast failed for incursion {} (log-only; continuing)",
                    incursionId, t);
        }
    }

    /** Broadcast a between-stage outcome to the online recipients. */
    private void broadcastBetweenStageResolved(String outcomeId, int nextStageNumber) {
        broadcastBetweenStageResolved(outcomeId, nextStageNumber, party.keySet());
    }

    /**
     * One packet is shared by all recipients and offline ones are skipped; nextStageNumber is the
     * new stage index from pushToNextStage, or 0 for SURFACED.
     */
    private void broadcastBetweenStageResolved(
            String outcomeId, int nextStageNumber, Collection<UUID> recipients) {
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            var pkt = new BetweenStageResolvedS2CPacket(
                    incursionId, outcomeId, nextStageNumber);
            for (UUID id : List.copyOf(recipients)) {
                try {
                    class_3222 sp = server.method_3760().method_14602(id);
                    if (sp == null) continue;
                    BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_RESOLVED.accept(sp, pkt);
                } catch (Throwable t) {
                    Constants.LOG.error(
                            "[S20] between-stage resolved send failed for incursion {} player {} outcome {} nextStage {} (log-only; continuing)",
                            incursionId, id, outcomeId, nextStageNumber, t);
                }
            }
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S20] between-stage resolved broadcast failed for incursion {} outcome {} nextStage {} (log-only; continuing)",
                    incursionId, outcomeId, nextStageNumber, t);
        }
    }

    /** Per-player (oldCharge, newCharge) feedback pending flush to online party members. */
    private final Map<UUID, int[]> pendingCrystalFeedback = new HashMap<>();

    /** Keep the latest charge change per player for the next flush. */
    private void recordCrystalFeedback(UUID playerId, int oldCharge, int newCharge) {
        // Later changes overwrite earlier ones, so 10→20 followed by 20→30 before a flush sends
        // only 20→30.
        pendingCrystalFeedback.put(playerId, new int[]{oldCharge, newCharge});
    }

    /** Send accumulated crystal charge feedback to online party members; always cleared. */
    private void flushCrystalFeedback() {
        // The finally block clears every entry, including those for offline players, so feedback
        // is not held for later. Flushes happen at the between-stage reveal and in terminal
        // teardown.
        try {
            if (pendingCrystalFeedback.isEmpty()) return;
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) { pendingCrystalFeedback.clear(); return; }
            for (Map.Entry<UUID, int[]> e : pendingCrystalFeedback.entrySet()) {
                class_3222 sp = server.method_3760().method_14602(e.getKey());
                if (sp == null) continue;
                int[] v = e.getValue();
                try { BrecherHyperspaceRiftsNetworkMessages.CRYSTAL_CHARGE_UPDATE.send(sp, v[0], v[1]); }
                catch (Throwable t) {
                    Constants.LOG.error("[A4] crystal feedback send failed for {} (log-only)",
                            e.getKey(), t);
                }
            }
        } catch (Throwable t) {
            Constants.LOG.error("[A4] flushCrystalFeedback failed (log-only)", t);
        } finally {
            pendingCrystalFeedback.clear();
        }
    }

    /**
     * Builds a complete IncursionRecord from the current fields and writes it; rollback paths call
     * it again after restoring state.
     */
    private void persist() {
        // An override can force this write to throw, which drives the persist-failure handling.
        if (runtime.overrides().forceIncursionPersistFailure()) {
            throw new RuntimeException("test-forced persist throw (CF4 seam)");
        }
        // If a raid is currently active, include its id.
        UUID currentRaidId = currentRaidInstance != null ? currentRaidInstance.raidId() : null;

        // Party, facets, votes and reroll counts are copied, so the record does not change with
        // later in-memory edits.
        IncursionRecord record = new IncursionRecord(
                incursionId, riftId, seed, tier,
                state, currentStage, stageCount,
                List.copyOf(party.values()),
                List.copyOf(activeFacets),
                new IncursionRecord.BankedRewards(0L),
                new IncursionRecord.PendingRewards(0L),
                betweenStages.decisionDeadline(),
                stageDeadline,
                Map.copyOf(betweenStages.votes()),
                currentRaidId,
                false,
                founderId,
                idleDeadline,
                Map.copyOf(betweenStages.stageRerolls()),
                bossSequence
        );
        // Written through the server's incursion data store.
        BrecherIncursionData.get(raidLevel.method_8503()).upsert(record);
    }

    /**
     * Re-writes the restored in-memory state after a failed write; a second failure is suppressed
     * onto the original, which the caller then rethrows.
     */
    private void persistRollback(Throwable failure) {
        try {
            persist();
        } catch (Throwable rollbackFailure) {
            failure.addSuppressed(rollbackFailure);
        }
    }

    /**
     * Config and content are captured once here, with runtime overrides applied to the config.
     * State starts IDLE at stage 0, and a null boss sequence becomes empty.
     */
    private BrecherIncursionInstance(
            ServerRuntimeContext runtime,
            UUID incursionId,
            UUID riftId,
            long seed,
            RiftTier tier,
            RiftTierProfile profile,
            class_3218 raidLevel,
            int stageCount,
            RiftBossSequence bossSequence
    ) {
        this.incursionId = incursionId;
        this.riftId = riftId;
        this.seed = seed;
        this.tier = tier;
        this.profile = profile;
        this.raidLevel = raidLevel;
        this.runtime = Objects.requireNonNull(runtime, "runtime");
        this.configSnapshot = runtime.overrides().effective(runtime.config());
        this.contentSnapshot = runtime.content();
        this.stageRaidFactory = new AnomalyStageRaidFactory(
                contentSnapshot.encounters().stageFactory(), runtime.anomalyEngine());
        // Port callbacks route the coordinator back into this instance; surface and abort set the
        // telemetry reason before entering terminal.
        this.betweenStages = new BetweenStageCoordinator(
                new BetweenStageCoordinator.Port() {
                    @Override public void persist() { BrecherIncursionInstance.this.persist(); }
                    @Override public void push() { BrecherIncursionInstance.this.pushToNextStage(); }
                    @Override public void surface(String reason) {
                        BrecherIncursionInstance.this.terminalTelemetryReason = reason;
                        BrecherIncursionInstance.this.enterTerminal(IncursionState.SURFACED);
                    }
                    @Override public void abort(String reason) {
                        // abort also sets terminalCause, so a later fail hook reports ABORTED.
                        BrecherIncursionInstance.this.terminalCause = TerminalCause.ABORTED;
                        BrecherIncursionInstance.this.terminalTelemetryReason = reason;
                        BrecherIncursionInstance.this.enterTerminal(IncursionState.ABORTED);
                    }
                    @Override public void startStage() { BrecherIncursionInstance.this.startStage(); }
                });
        this.currentStageFeaturePosture = EncounterFeaturePosture.from(configSnapshot.features());
        this.state = IncursionState.IDLE;
        this.currentStage = 0;
        this.stageCount = stageCount;
        this.bossSequence = bossSequence == null ? RiftBossSequence.empty() : bossSequence;
    }

    /**
     * Creates a lobby with the founder as sole member and host. It refuses when the rift already
     * has a live or persisted incursion, or when the tier seats no one. The record is written
     * before the rift is marked ACTIVE_INCURSION, and the instance is published only after both
     * writes succeed; either failure returns empty.
     */
    static Optional<BrecherIncursionInstance> beginOwned(ServerRuntimeContext runtime,
            class_3218 raidLevel,
            UUID riftId,
            RiftTier tier,
            long seed,
            RiftBossSequence bossSequence,
            class_3222 founder
    ) {
        // begin() must run on the server thread.
        MinecraftServer server = raidLevel.method_8503();
        // Same check as assertServerThread, done inline because no instance exists yet.
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException("BrecherIncursionInstance.begin() called off server thread");
        }
        RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
        int stageCount = profile.stageCount();

        // Either the live registry or the rift store can block a second run on the same rift.
        if (runtime.incursions().byRift(riftId).isPresent()
                || runtime.rifts().hasLiveIncursion(riftId)) {
            Constants.LOG.warn(
                    "[S12] begin() rejected: live runtime or persisted incursion already exists for rift {}",
                    riftId);
            return Optional.empty();
        }

        // The tier must seat at least the founder.
        if (1 > profile.maxPartySize()) {
            Constants.LOG.warn("[S12] begin() rejected: maxPartySize={} < 1 for rift {}", profile.maxPartySize(), riftId);
            return Optional.empty();
        }
        UUID incursionId = UUID.randomUUID();
        BrecherIncursionInstance inst = new BrecherIncursionInstance(
                runtime, incursionId, riftId, seed, tier, profile, raidLevel, stageCount, bossSequence);
        inst.state = IncursionState.IDLE;
        inst.currentStage = 0;
        // The founder starts with bossHpAtJoin 0 and the tier's full lives.
        IncursionRecord.PartyMember founderMember = new IncursionRecord.PartyMember(
                founder.method_5667(), 0f, profile.lives());
        inst.party.put(founder.method_5667(), founderMember);
        inst.founderId = founder.method_5667();
        // Open the lobby countdown.
        inst.idleDeadline =
                server.method_30002().method_8510()
                + inst.configSnapshot.features().lobbyCountdownTicks();
        // The lobby deadline set above is current game time plus the configured countdown, e.g.
        // tick 1000 plus 600 gives 1600. If the rift write below then fails, the written record is
        // left in place and the method returns empty.
        try {
            inst.persist();
        } catch (Throwable t) {
            Constants.LOG.error("[S12] begin() failed at persist() for rift {}, aborting", riftId, t);
            return Optional.empty();
        }
        try {
            runtime.rifts().writeState(riftId, RiftLifecycleState.ACTIVE_INCURSION);
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S12] begin() rift ACTIVE_INCURSION write failed for rift {} — failing closed; record left for T14/orphan sweep",
                    riftId, t);
            return Optional.empty();
        }
        // Published last, so a failed begin leaves nothing in the live registry.
        BrecherIncursionInstance.publishActive(inst);
        return Optional.of(inst);
    }

    /** Adds a player to an idle lobby or a between-stage window; persist failures roll back and rethrow. */
    public AddPlayerResult addPlayer(class_3222 p) {
        assertServerThread();
        if (terminalStarted.get()) return AddPlayerResult.TERMINAL;
        if (state != IncursionState.IDLE && state != IncursionState.BETWEEN_STAGE) {
            Constants.LOG.warn("[S12] addPlayer rejected: state={} for incursion {}", state, incursionId);
            return AddPlayerResult.NOT_JOINABLE;
        }
        if (party.containsKey(p.method_5667())) {
            return AddPlayerResult.ALREADY_MEMBER;
        }
        // Capacity counts online members only: with maxPartySize 4 and four members of whom one is
        // offline, a fifth player is admitted.
        int onlineCount = onlinePartyIds().size();
        if (onlineCount >= profile.maxPartySize()) {
            Constants.LOG.warn("[S12] addPlayer rejected: party full ({}/{} online) for incursion {}",
                    onlineCount, profile.maxPartySize(), incursionId);
            return AddPlayerResult.FULL;
        }
        // New members get bossHpAtJoin 0 and the tier's full lives.
        party.put(p.method_5667(), new IncursionRecord.PartyMember(
                p.method_5667(), 0f, profile.lives()));
        // Roll back the new entry if the persist throws.
        try {
            persist();
        } catch (RuntimeException | Error failure) {
            // Undo the insertion, write the prior party back, and rethrow so the caller sees the
            // failure.
            party.remove(p.method_5667());
            persistRollback(failure);
            throw failure;
        }
        return AddPlayerResult.ADDED;
    }

    /**
     * Legacy overload; the party snapshot is ignored.
     */
    @Deprecated(forRemoval = true)
    public AddPlayerResult addPlayer(class_3222 p,
                                     class_2487 ignoredPartySnapshot) {
        return addPlayer(p);
    }

    /**
     * LEFT_DISBANDED means the leaver was the last member and the lobby was torn down.
     */
    public enum LeaveResult {
        LEFT, LEFT_DISBANDED, NOT_MEMBER, NOT_IDLE, TERMINAL
    }

    /** Voluntary lobby exit. */
    public LeaveResult removeLobbyMember(UUID playerId) {
        assertServerThread();
        if (terminalStarted.get()) return LeaveResult.TERMINAL;
        // Only an idle lobby can be left this way.
        if (state != IncursionState.IDLE) return LeaveResult.NOT_IDLE;
        if (!party.containsKey(playerId)) return LeaveResult.NOT_MEMBER;
        // Party and host are snapshotted so a failed persist can restore both.
        Map<UUID, IncursionRecord.PartyMember> previousParty = new LinkedHashMap<>(party);
        UUID previousFounderId = founderId;
        party.remove(playerId);
        // Last member gone: disband instead of persisting an empty party.
        if (party.isEmpty()) {
            disbandLobby();
            return LeaveResult.LEFT_DISBANDED;
        }
        if (playerId.equals(founderId)) {
            // The host role passes to the earliest remaining joiner, because the party keeps
            // insertion order.
            founderId = party.keySet().iterator().next();
            Constants.LOG.info("[S-LEAVE] founder {} left lobby {}; host migrated to {}",
                    playerId, incursionId, founderId);
        }
        try {
            persist();
        } catch (RuntimeException | Error failure) {
            party.clear();
            party.putAll(previousParty);
            founderId = previousFounderId;
            persistRollback(failure);
            throw failure;
        }
        return LeaveResult.LEFT;
    }

    /**
     * Last member left an idle lobby. Remove the record and return the rift to
     * SPAWNED so it can admit a fresh founder. Guarded by the one-way terminal latch.
     */
    private void disbandLobby() {
        // Skips the ordered terminal sequence, so no telemetry, payout or restoration runs. The
        // record is removed and the registry entry dropped; the rift returns to SPAWNED only if
        // removal succeeded.
        if (!enterTerminalOnce()) return;
        state = IncursionState.ABORTED;
        idleDeadline = 0L;
        MinecraftServer server = raidLevel.method_8503();
        boolean recordRemoved = false;
        try {
            BrecherIncursionData.get(server).remove(incursionId);
            recordRemoved = true;
        } catch (Throwable t) {
            Constants.LOG.error("[S-LEAVE] record removal failed disbanding lobby {} (failing closed: rift NOT reopened; the surviving record + ACTIVE_INCURSION rift is the standard sweep-reconciled state)", incursionId, t);
        }
        removeActive();
        // If the record could not be removed, the rift stays ACTIVE_INCURSION instead of reopening
        // beside a surviving record.
        if (!recordRemoved) return;
        try {
            runtime.rifts().writeState(riftId, RiftLifecycleState.SPAWNED);
        } catch (Throwable t) {
            Constants.LOG.error("[S-LEAVE] rift re-SPAWN write failed for rift {} (orphan sweep will cool it)", riftId, t);
        }
        Constants.LOG.info("[S-LEAVE] lobby {} disbanded (last member left); rift {} re-SPAWNED",
                incursionId, riftId);
    }

    /** The lobby countdown elapsed: start the first stage. */
    public void onLobbyTimeout() {
        assertServerThread();
        if (terminalStarted.get()) return;
        // idleDeadline of 0 or less means no countdown, so a late timer call does nothing.
        if (state != IncursionState.IDLE || idleDeadline <= 0L) return;
        startFirstStage();
    }

    /** IDLE → STAGE_ACTIVE transition; delegates to startStage. */
    public boolean startFirstStage() {
        // Records run telemetry baselines, moves to STAGE_ACTIVE and persists before startStage.
        // It returns true only if a raid is live afterward; a setup failure inside startStage
        // leaves the run terminal and returns false.
        assertServerThread();
        if (terminalStarted.get()) return false;
        if (state != IncursionState.IDLE) {
            Constants.LOG.warn("[S12] startFirstStage rejected: state={} for incursion {}", state, incursionId);
            return false;
        }
        currentStage = 0;
        // Run-start baseline for telemetry.
        runStartTick = raidLevel.method_8503().method_30002().method_8510();
        // The tick read above and this party context become the run-level telemetry baselines.
        runStartParty = capturePartyContext();
        state = IncursionState.STAGE_ACTIVE;
        idleDeadline = 0L; // discard the lobby countdown
        try {
            persist();
        } catch (Throwable failure) {
            // A failed transition write aborts the run before any raid exists.
            abortBeforeStageCreation("first-stage-transition-persist-failed", failure);
            return false;
        }
        startStage();
        // startStage can end the run itself, for example when nobody is admitted, so all three
        // conditions are checked.
        return !terminalStarted.get()
                && state == IncursionState.STAGE_ACTIVE
                && currentRaidInstance != null;
    }

    /** Party members currently online. */
    private List<UUID> onlinePartyIds() {
        return onlinePartyIdsExcluding(null);
    }

    /**
     * Returns members, in join order, whom the server lists as online, minus excludedId; with null
     * nothing is excluded, because id.equals(null) is false.
     */
    private List<UUID> onlinePartyIdsExcluding(UUID excludedId) {
        MinecraftServer server = raidLevel.method_8503();
        List<UUID> ids = new ArrayList<>();
        for (UUID id : party.keySet()) {
            // Skip the excluded member and anyone offline.
            if (!id.equals(excludedId) && server.method_3760().method_14602(id) != null) ids.add(id);
        }
        return ids;
    }

    /**
     * Cause and reason are set first, so if completeRaid reaches onStageFail it resolves to
     * ABORTED. The finally block enters terminal even if completeRaid throws, and does nothing
     * when the fail hook already did so.
     */
    private void abortStageRaid(BrecherRaidInstance raid, String reason) {
        assertServerThread();
        // Terminalize even if the raid's own completion throws.
        terminalCause = TerminalCause.ABORTED;
        terminalTelemetryReason = safeTelemetryReason(reason);
        try {
            raid.completeRaid(RaidOutcome.ABORTED, reason);
        } finally {
            enterTerminal(IncursionState.ABORTED);
        }
    }

    /**
     * Used before any raid exists, so it goes straight to terminal with no raid to complete.
     */
    private void abortBeforeStageCreation(String reason, Throwable failure) {
        terminalCause = TerminalCause.ABORTED;
        terminalTelemetryReason = safeTelemetryReason(reason);
        Constants.LOG.error("[S13] pre-raid stage setup failed for incursion {} -> ABORTED ({})",
                incursionId, reason, failure);
        enterTerminal(IncursionState.ABORTED);
    }

    /**
     * Runs transit, then admit. If transit returns false nothing else happens and the result is
     * false. If either step throws, compensateTransit runs, with its own failure suppressed onto
     * the original, and the original is rethrown; e.g. when admit throws after a teleport, the
     * player is sent home.
     */
    static boolean transitThenAdmit(
            BooleanSupplier transit,
            Runnable admit,
            Runnable compensateTransit) {
        Objects.requireNonNull(transit, "transit");
        Objects.requireNonNull(admit, "admit");
        Objects.requireNonNull(compensateTransit, "compensateTransit");
        boolean arrived;
        try {
            arrived = transit.getAsBoolean();
        } catch (RuntimeException | Error failure) {
            compensateTransitFailure(compensateTransit, failure);
            throw failure;
        }
        if (!arrived) return false;
        try {
            admit.run();
            return true;
        } catch (RuntimeException | Error failure) {
            compensateTransitFailure(compensateTransit, failure);
            throw failure;
        }
    }

    /**
     * The original failure stays primary; a compensation failure only rides along as suppressed.
     */
    private static void compensateTransitFailure(Runnable compensateTransit, Throwable failure) {
        try {
            compensateTransit.run();
        } catch (Throwable compensationFailure) {
            failure.addSuppressed(compensationFailure);
        }
    }

    /** Plan the stage, create its raid, bind it, spawn the boss and teleport the party in. */
    private void startStage() {
        startStage(onlinePartyIds());
    }

    /**
     * Before the raid exists, each failure clears the anomaly engine's pending state for
     * stageRaidId and aborts directly. After creation, failures go through abortStageRaid so that
     * the raid is completed as well.
     */
    private void startStage(List<UUID> stageParticipants) {
        assertServerThread();
        if (terminalStarted.get()) return;
        // Freeze the feature posture for this stage.
        currentStageFeaturePosture = EncounterFeaturePosture.from(
                configSnapshot.features());
        // Stage-start baseline for telemetry.
        stageStartTick = raidLevel.method_8503().method_30002().method_8510();
        // Fresh id per stage raid; it keys the anomaly engine's pending state from applyStage
        // through attachPendingToRaid.
        UUID stageRaidId = UUID.randomUUID();
        // Immutable copy, so later party changes do not alter who this stage admits.
        List<UUID> onlineIds = List.copyOf(stageParticipants);
        stageStartParty = capturePartyContext(onlineIds);
        StagePlan plan;
        StageSetupContext ctx;
        try {
            // The cached plan is reused only for the same stage index; otherwise the stage is
            // planned with its stored reroll count, so a bought reroll changes this stage's plan.
            if (currentStagePlan != null
                    && currentStagePlan.stageIndex() == currentStage) {
                plan = currentStagePlan;
            } else {
                plan = planForStage(currentStage,
                        betweenStages.stageRerolls().getOrDefault(currentStage, 0));
                currentStagePlan = plan;
            }
            ctx = new StageSetupContext(
                    incursionId, currentStage, tier, profile, raidLevel, onlineIds,
                    seed, plan, stageRaidId);
        } catch (Throwable failure) {
            runtime.anomalyEngine().clearPending(stageRaidId);
            abortBeforeStageCreation("stage-plan-failed", failure);
            return;
        }
        // Checked after planning, so planning failures still report stage-plan-failed; no raid is
        // created for an empty roster.
        if (onlineIds.isEmpty()) {
            terminalTelemetryReason = "stage-no-online-participants";
            enterTerminal(IncursionState.ABORTED);
            return;
        }
        // Pre-stage anomaly hooks; failures are logged and ignored.
        try {
            // Stages anomaly state for stageRaidId before params are resolved; if it throws, the
            // stage continues without it.
            runtime.anomalyEngine().applyStage(ctx);
        } catch (Throwable t) {
            Constants.LOG.error("[S13] pre-stage setup hook threw for incursion {} (continuing)", incursionId, t);
        }

        Optional<StageRaidParams> paramsOpt;
        try {
            paramsOpt = stageRaidFactory.resolve(ctx);
        } catch (Throwable failure) {
            runtime.anomalyEngine().clearPending(stageRaidId);
            abortBeforeStageCreation("stage-params-failed", failure);
            return;
        }
        // Empty params abort with a different reason from a thrown resolve.
        if (paramsOpt.isEmpty()) {
            runtime.anomalyEngine().clearPending(stageRaidId);
            terminalTelemetryReason = "stage-params-unavailable";
            enterTerminal(IncursionState.ABORTED);
            return;
        }
        StageRaidParams params = paramsOpt.get();

        // Facets add cheer capacity; a stage without cheers stays at 0.
        int effectiveMaxCheers = (params.maxCheers() == 0) ? 0
                : params.maxCheers() + (configSnapshot.features().facetSystem()
                        ? FacetSession.of(activeFacets).extraCheerCapacity()
                        : 0);

        // The cheer capacity above adds facet capacity only to stages that have cheers: base 3
        // with 2 extra gives 5, while base 0 stays 0.
        Optional<BrecherRaidInstance> raidOpt;
        try {
            // A null balance profile in the params falls back to the baseline profile.
            raidOpt = runtime.raidFactory().create(raidLevel,
                    stageRaidId,
                    params.bossSpecies(), params.maxHealth(), params.maxCatches(),
                    effectiveMaxCheers,
                    // Arena reskin planned for this stage.
                    new ArenaRequest(
                            plan.arenaReskin().paletteId(), plan.arenaReskin().variantSeed()),
                    params.balanceProfile() != null
                            ? params.balanceProfile() : RiftBalanceProfiles.baseline()
            );
        } catch (Throwable failure) {
            runtime.anomalyEngine().clearPending(stageRaidId);
            abortBeforeStageCreation("stage-raid-create-failed", failure);
            return;
        }
        // An empty result aborts with stage-region-unavailable as the reason.
        if (raidOpt.isEmpty()) {
            runtime.anomalyEngine().clearPending(stageRaidId);
            terminalTelemetryReason = "stage-region-unavailable";
            enterTerminal(IncursionState.ABORTED);
            return;
        }
        BrecherRaidInstance raid = raidOpt.get();
        // Remember the resolved balance context for telemetry.
        rememberBalanceContext(raid);
        // Tag the raid with its owning incursion.
        raid.setIncursionId(incursionId);

        // Bind per-stage scaling inputs for live boss recompute.
        if (params.recomputeBindInputs() != null) {
            StageRaidParams.RecomputeBindInputs bi = params.recomputeBindInputs();
            raid.bindRecomputeInputs(bi.leveledBaseHp(), bi.profile(), bi.entry());
        }

        // Segmented shields: a profile count wins, otherwise derive it from the
        // boss level, BST and stage.
        int profileShieldCount = raid.balanceProfile().dials().shieldCount();
        // Shields are bound when the profile sets a count of 0 or more, or when the feature flag
        // is on. A negative profile count defers to the computed count, e.g. a profile count of 2
        // gives 2 shields whatever the level, BST or stage.
        if (profileShieldCount >= 0 || configSnapshot.features().segmentedShields()) {
            class_2960 bossSpecies = class_2960.method_60654(plan.boss().species());
            int bossLevel = WorldBossRegistry.bandMidpointLevel(profile);
            BossBuildCatalog catalog = contentSnapshot.encounters().bossBuildCatalog();
            // A species without catalog metadata is treated as BST 0.
            int bst = catalog.metadata(bossSpecies)
                .map(BossSpeciesMeta::bst).orElse(0);
            int shieldCount = profileShieldCount >= 0
                    ? profileShieldCount
                    : (ShieldMath.computeShieldCount(bossLevel, bst, currentStage)
                    + params.shieldCount());
            // The shield seed is derived from the run seed, tier and stage index, giving each
            // stage its own input.
            long shieldSeed = RiftRng.deriveStageSeed(seed, tier, 0, currentStage, 9);
            raid.bindShields(shieldCount, shieldSeed);
        }

        try {
            // Bind the Push Tax before the boss spawns.
            if (configSnapshot.features().pushTax()) {
                int taxStages = PushTaxMath.offensiveStages(currentStage);
                raid.bindPushTax(taxStages);
            }
            // Attach the anomaly session to this raid before the boss spawns so the
            // spawn-time entity customizer sees it. The pending state was stashed by
            // applyStage above; attachPendingToRaid consumes it.
            AnomalyEngine eng = runtime.anomalyEngine();
            // Reset before attaching so this stage never inherits the previous stage's flag.
            currentStageAnomaliesLive = false;
            if (anomalySystemEnabled()) {
                // Consumes the pending session that applyStage staged for this raid id.
                Optional<AnomalySession> attached = eng.attachPendingToRaid(null, stageRaidId, raid);
                currentStageAnomaliesLive = attached.isPresent();
                if (attached.isPresent()) {
                    // Show the active anomalies to the stage participants.
                    try {
                        List<class_2960> displayIds = new ArrayList<>();
                        List<Integer> displayRanks = new ArrayList<>();
                        for (PlannedAnomaly pa : plan.anomalies()) {
                            class_2960 rl = class_2960.method_12829(pa.id());
                            // Only ids that parse and are registered are shown; ranks are added
                            // alongside, so the two lists stay aligned.
                            if (rl != null && AnomalyRegistry.get(rl).isPresent()) {
                                displayIds.add(rl); displayRanks.add(pa.rank());
                            }
                        }
                        if (!displayIds.isEmpty()) {
                            long tpNow = raidLevel.method_8503().method_30002().method_8510();
                            // Absolute deadline: current tick plus the session's time limit, or 0
                            // when the session is untimed.
                            long tpDeadline = attached.get().timeLimitTicks()
                                    .map(t -> tpNow + t).orElse(0L);
                            var pkt = new StageAnomalyS2CPacket(
                                    stageRaidId, displayIds, displayRanks, tpDeadline);
                            for (UUID memberId : onlineIds) {
                                class_3222 sp = raidLevel.method_8503().method_3760().method_14602(memberId);
                                if (sp != null) BrecherHyperspaceRiftsNetworkMessages.STAGE_ANOMALY.accept(sp, pkt);
                            }
                        }
                    } catch (Throwable t) {
                        Constants.LOG.error("[S17] Stage-anomaly display send failed for incursion {} (log-only; continuing)", incursionId, t);
                    }
                } else if (!plan.anomalies().isEmpty()) {
                    Constants.LOG.warn("[S17] no anomaly session attached for incursion {} stage {} (resolution failed?) — plan anomalies inert; telegraph and reward bonus suppressed", incursionId, currentStage + 1);
                }
                // Pending state for this raid id is cleared whether or not attachment succeeded.
                eng.clearPending(stageRaidId);
            }
            // Time Pressure: arm the stage countdown when a timed anomaly is active.
            long nowTicks = raidLevel.method_8503().method_30002().method_8510();
            // Read from the raid's own session. Example: at tick 2000 with a 2400-tick limit the
            // deadline is 4400.
            stageDeadline = raid.anomalySession()
                    .flatMap(AnomalySession::timeLimitTicks)
                    .map(t -> nowTicks + t).orElse(0L);
            // Reset so the first qualifying second of this stage is announced.
            lastStageCountdownSecond = Integer.MIN_VALUE;
            if (stageDeadline > 0L) {
                Constants.LOG.info("[S17] Time Pressure armed for incursion {} stage {}: deadline in {} ticks",
                        incursionId, currentStage + 1, stageDeadline - nowTicks);
            }
            // Without anomalies the boss gets a customizer that does nothing.
            Consumer<Pokemon> entityCustomizer = anomalySystemEnabled()
                    ? eng.entityCustomizer(stageRaidId, raid, plan.boss().build())
                    : p -> {};
            if (!WorldBossEntityBuilder.spawnAndBind(
                    raid, ctx, params, plan.boss().build(), entityCustomizer)) {
                // A false result from spawnAndBind aborts through abortStageRaid, so the raid is
                // completed too.
                abortStageRaid(raid, "incursion-stage-boss-spawn-failed");
                return;
            }

            // Persist once the boss has spawned and the stage hooks are bound.
            bindStageHooks(raid);
            // bindStageHooks above has set currentRaidInstance, so this write includes the new
            // raid's id.
            persist();

            try {
                int livesBudget = StageLivesRule
                        .effectiveBudget(profile.lives(), raid.anomalySession()
                                .flatMap(AnomalySession::livesOverride)
                                .orElse(null));
                // Integer.MAX_VALUE means unlimited lives, and then no budget message is sent.
                if (livesBudget != Integer.MAX_VALUE) {
                    class_2561 livesMsg = class_2561.method_43469(
                            "brecher_hyperspace_rifts.stage.lives_budget", livesBudget);
                    for (UUID memberId : onlineIds) {
                        class_3222 sp = raidLevel.method_8503().method_3760().method_14602(memberId);
                        if (sp != null) sp.method_7353(livesMsg, false);
                    }
                }
            } catch (Throwable t) {
                Constants.LOG.error("[LIVES] stage lives telegraph failed for incursion {} (log-only; continuing)", incursionId, t);
            }

            // Admit only members whose transit succeeded; a throwing transit or
            // admission is isolated to that member.
            int registered = 0;
            // Boss max health at admission time, shared by every joiner.
            float joinBaseline = raid.sharedMaxHealth();
            // The boss max health read once before this loop is the join baseline for every
            // member.
            for (UUID memberId : onlineIds) {
                class_3222 sp = raidLevel.method_8503().method_3760().method_14602(memberId);
                if (sp == null) continue;
                try {
                    boolean admitted = transitThenAdmit(
                            () -> RaidTransitService.teleportToRegion(
                                    sp, raid.raidId(), raid.raidLevel()),
                            () -> raid.addPlayer(sp, joinBaseline),
                            // Send the player home if admission fails after transit.
                            () -> RaidTransitService.teleportHome(sp));
                    // A false transit means no teleport happened, so there is nothing to undo; the
                    // member is only logged and skipped.
                    if (!admitted) {
                        Constants.LOG.error("[S13] teleportToRegion failed for {} in incursion {} raid {}",
                                memberId, incursionId, raid.raidId());
                        continue;
                    }
                    registered++;
                } catch (Throwable t) {
                    Constants.LOG.error(
                            "[S13] stage admission failed for {} in incursion {} (isolated; continuing)",
                            memberId, incursionId, t);
                }
            }
            // Finalize the previous stage's parked raid now that the next stage is up.
            if (deferredStageRaid != null) {
                // Runs before the zero-admission check, so the parked raid is finalized even when
                // this stage then aborts.
                deferredStageRaid.forceFinalize(false);
                deferredStageRaid = null;
            }
            // Nobody admitted: abort through the raid, which completes it and ends the run.
            if (registered == 0) {
                abortStageRaid(raid, "incursion-stage-no-participants");
            }
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S13] stage setup failed after raid create for incursion {} -> ABORTED",
                    incursionId, t);
            runtime.anomalyEngine().clearPending(stageRaidId);
            abortStageRaid(raid, "incursion-stage-setup-failed");
        }
    }

    /**
     * Hook the new raid's success/fail completion into incursion advancement and
     * defer raid teardown between stages.
     */
    public void bindStageHooks(BrecherRaidInstance raid) {
        // Victory and fail hooks drive onStageVictory and onStageFail; the participation hook
        // turns raid participation into crystal charge changes buffered for the next flush.
        raid.registerSuccessHook(this::onStageVictory);
        raid.registerFailHook(this::onStageFail);
        raid.registerParticipationHook(new CrystalChargeHandler(
                profile.rewardTable().chargeFlatAmount(),
                raid.sharedMaxHealth(),
                // Buffer charge feedback per player; flushed at the next between-stage boundary.
                (p, o, n) -> recordCrystalFeedback(p.method_5667(), o, n)
        ));

        // The final stage tears down after the configured completion window;
        // earlier stages stay up until the next stage starts.
        if (currentStage == stageCount - 1) {
            // Final stage: the raid tears itself down after the completion window, shows the lobby
            // bar and calls onFinalStagePostVictory.
            raid.enableDeferredTeardown(configSnapshot.incursion().completionLobbyTicks());
            raid.enableLobbyBar();
            raid.registerPostVictoryHook(this::onFinalStagePostVictory);
        } else {
            // Earlier stages: the post-victory hook parks this raid in deferredStageRaid, and
            // either the next startStage or terminal teardown finalizes it.
            raid.enableDeferredTeardown(0L); // no auto-close; forced by next-stage spawn path
            // Park the raid instance so the next startStage() can force-finalize it.
            raid.registerPostVictoryHook((r, ctx) -> this.deferredStageRaid = r);
        }
        // Per-player lives for this stage.
        raid.bindStageLives(profile.lives());
        // From here on, persist writes this raid's id, and the shutdown, disconnect, exit and
        // timeout handlers act on it.
        currentRaidInstance = raid;

        // The stage number is one-based: index 0 of 3 is passed as 1 and 3.
        raid.setStageContext(currentStage + 1, stageCount);
        raid.setBossBarStyle(barColorForTier(tier));
    }

    /** Tier → boss-bar color. */
    private static class_1259.class_1260 barColorForTier(RiftTier tier) {
        // Exhaustive switch over RiftTier with no default, so a new tier without a color does not
        // compile.
        return switch (tier) {
            case FADING -> class_1259.class_1260.field_5785;
            case STABLE -> class_1259.class_1260.field_5780;
            case UNSTABLE -> class_1259.class_1260.field_5782;
            case VOLATILE -> class_1259.class_1260.field_5788;
            case CHAOTIC -> class_1259.class_1260.field_5784;
        };
    }

    /**
     * Final-stage victory: tell participants about the victory window and, for
     * Chaotic rifts, place an Attunement Remnant at the boss position.
     */
    private void onFinalStagePostVictory(BrecherRaidInstance raid, RaidSuccessContext ctx) {
        // Notifies online victory participants, then only CHAOTIC rifts with a known boss species
        // and position get a Remnant.
        MinecraftServer server = raidLevel.method_8503();
        if (server == null) return;
        for (UUID participantId : ctx.participantIds()) {
            class_3222 sp = server.method_3760().method_14602(participantId);
            if (sp != null) {
                sp.method_7353(class_2561.method_43471(
                        "brecher_hyperspace_rifts.incursion.victory_window"), true);
            }
        }
        if (tier == RiftTier.CHAOTIC && ctx.bossSpecies() != null && ctx.bossPos() != null) {
            class_3218 arena = ctx.bossLevel();
            class_2338 pos = ctx.bossPos();
            // The block is placed through ArenaProtection as a system change.
            ArenaProtection.setBlockAsSystem(arena, pos, ModRegistries.REMNANT_BLOCK.get().method_9564(), 3);
            var blockEntity = arena.method_8321(pos);
            if (blockEntity instanceof RemnantBlockEntity remnant) {
                UUID remnantId = UUID.randomUUID();
                // The Remnant expires at arena time plus the completion window, the same window
                // the final raid waits before teardown.
                long deadline = arena.method_8510() + configSnapshot.incursion().completionLobbyTicks();
                remnant.initRemnant(remnantId, ctx.bossSpecies(), deadline, riftId);
                // Links the Remnant id to the raid.
                raid.setPostVictoryRemnantId(remnantId);
                Constants.LOG.info("[POSTVICTORY] placed in-arena Attunement Remnant species={} rift={} pos={} deadline={}",
                        ctx.bossSpecies(), riftId, pos, deadline);
            } else {
                Constants.LOG.error("[POSTVICTORY] placed remnant block but no RemnantBlockEntity at {} (arena)", pos);
            }
            return;
        }
    }

    /**
     * Stage cleared: pay out the stage rewards, then open the between-stage window,
     * or complete the incursion after the last stage.
     */
    private void onStageVictory(RaidSuccessContext ctx) {
        assertServerThread();
        if (terminalStarted.get()) return;
        // The stage was cleared: disarm the Time Pressure countdown.
        stageDeadline = 0L;
        // Telemetry is captured while currentRaidInstance still points at the cleared raid, before
        // it is nulled below.
        captureStageOutcome();
        // Anomaly reward bonus only counts when the stage's anomalies were live.
        int delta = currentStagePlan() != null && currentStageAnomaliesLive
                ? currentStagePlan().rewardDelta() : 0;
        // The anomaly delta counts only when anomalies were live; RewardRoll combines it with the
        // seed, tier, stage and the tier's reward table.
        long earned = RewardRoll.dustEarned(seed, tier, currentStage, profile.rewardTable(), delta);
        // Paid before the state change, while currentRaidInstance is still set for the
        // no-life-spent loot condition.
        dropStageRewards(earned, delta);

        // Not the last stage: drop the raid reference, enter BETWEEN_STAGE and start the
        // coordinator's settle and countdown phase. On the last stage the run completes instead.
        if (currentStage < stageCount - 1) {
            currentRaidInstance = null;
            state = IncursionState.BETWEEN_STAGE;
            long now = raidLevel.method_8503().method_30002().method_8510();
            betweenStages.enterPreReveal(now,
                    configSnapshot.incursion().betweenStageSettleTicks(),
                    configSnapshot.incursion().betweenStageCountdownTicks());

            // The upcoming stage is planned now, so between-stage healing receives that stage's
            // context.
            int upcomingStageIndex = upcomingStageIndexForBetweenStage();
            StageSetupContext betweenCtx = buildBetweenStageSetupContext(
                    upcomingStageIndex, onlinePartyIds());

            MinecraftServer server = raidLevel.method_8503();
            facetHealUsedThisTransition.clear(); // fresh per-transition heal budget
            for (UUID memberId : onlinePartyIds()) {
                class_3222 sp = server.method_3760().method_14602(memberId);
                if (sp == null) continue;
                // HP carryover floor first, so facet healing only adds on top of it.
                applyHpCarryoverFloor(sp, profile.hpCarryoverFloor());
                // The carryover floor runs first, so facet healing adds on top of it; each
                // member's hook failure is isolated.
                try {
                    runtime.facetEngine().applyBetweenStageHealing(sp, betweenCtx);
                } catch (Throwable t) {
                    Constants.LOG.error("[S13] between-stage healing hook threw for {} (continuing)", memberId, t);
                }
            }

            // A failure here propagates out of onStageVictory after rewards have already been
            // queued.
            persist();
        } else {
            terminalTelemetryReason = "completed";
            // Captured before enterTerminal, so queueTerminalPayout can roll completion loot for
            // this boss.
            finalBossSpeciesForLoot = ctx == null ? null : ctx.bossSpecies();
            finalBossWasCapstone = currentStagePlan != null
                    && currentStagePlan.boss().role() == BossRole.CAPSTONE;
            enterTerminal(IncursionState.COMPLETED);
        }
    }

    int upcomingStageIndexForBetweenStage() {
        return currentStage + 1;
    }

    /**
     * Plans the upcoming stage afresh with its current reroll count; the context is built without
     * a live raid of its own.
     */
    private StageSetupContext buildBetweenStageSetupContext(
            int upcomingStageIndex, List<UUID> onlineIds) {
        StagePlan upcomingPlan = planForStage(upcomingStageIndex,
                betweenStages.stageRerolls().getOrDefault(upcomingStageIndex, 0));
        return new StageSetupContext(
                incursionId, upcomingStageIndex, tier, profile,
                raidLevel, onlineIds, seed, upcomingPlan, new UUID(0L, 0L));
    }

    /**
     * Builds the between-stage context with an empty online roster.
     */
    StageSetupContext buildBetweenStageSetupContextForTest(int upcomingStageIndex) {
        return buildBetweenStageSetupContext(upcomingStageIndex, List.of());
    }

    /** Stage failed → terminal WIPED, or ABORTED when the failure was an abort. */
    private void onStageFail(UUID raidId) {
        if (terminalStarted.get()) return;
        // The raid's terminal outcome decides whether this was an abort.
        RaidOutcome resolvedRaidOutcome =
                currentRaidInstance == null ? null : currentRaidInstance.terminalOutcome();
        // ABORTED if an abort path set terminalCause or the raid itself ended ABORTED; any other
        // failure is a wipe.
        IncursionState terminal = terminalCause == TerminalCause.ABORTED
                || resolvedRaidOutcome == RaidOutcome.ABORTED
                ? IncursionState.ABORTED : IncursionState.WIPED;
        // With a raid, its terminal reason becomes the telemetry reason and the stage is captured;
        // without one, only a wipe gets a default reason.
        if (currentRaidInstance != null) {
            terminalTelemetryReason = safeTelemetryReason(currentRaidInstance.terminalReason());
            captureStageOutcome();
        } else if (terminal == IncursionState.WIPED) {
            terminalTelemetryReason = "party-wipe";
        }
        enterTerminal(terminal);
    }

    // ── Time Pressure countdown ──────────────────────────────────────────────

    /** The active stage's Time Pressure deadline fired before the boss was cleared. */
    public void onStageTimeout() {
        assertServerThread();
        if (terminalStarted.get()) return;
        // Only a running stage with an armed timer can time out.
        if (state != IncursionState.STAGE_ACTIVE || stageDeadline <= 0L) return;

        // Chat notification
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server != null) {
                class_2561 msg = class_2561.method_43471(
                        "brecher_hyperspace_rifts.stage.time_pressure_expired");
                for (UUID id : party.keySet()) {
                    class_3222 sp = server.method_3760().method_14602(id);
                    if (sp != null) sp.method_7353(msg, false);
                }
            }
        } catch (Throwable e) { /* best-effort notice */ }

        // The reason is set before the raid completes as FAILED; if completion reaches
        // onStageFail, that handler takes the raid's own terminal reason.
        terminalTelemetryReason = "time-pressure-timeout";
        BrecherRaidInstance raid = currentRaidInstance;
        if (raid != null) {
            raid.completeRaid(RaidOutcome.FAILED, "time-pressure-timeout");
        } else {
            // No raid for an active stage; terminalize directly.
            Constants.LOG.error("[S17] Time Pressure expired for active incursion {} with no raid; terminalizing directly",
                    incursionId);
            captureStageOutcome();
            enterTerminal(IncursionState.WIPED);
        }
    }

    /** Action-bar countdown for the active stage at 60 s, 30 s and the last 10 s. */
    public void tickStageCountdown(long now) {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.STAGE_ACTIVE || stageDeadline <= 0L) return;
        long remainingTicks = stageDeadline - now;
        if (remainingTicks <= 0L) return;
        // Remaining ticks become whole seconds rounded up at 20 ticks each, announced at 60, 30
        // and 10 down to 1, once per second. Example: 595 ticks left is 29.75, which rounds up to
        // 30 and is announced once.
        int sec = (int) Math.ceil(remainingTicks / 20.0);
        boolean announce = sec <= 10 || sec == 30 || sec == 60;
        if (announce && sec != lastStageCountdownSecond) {
            lastStageCountdownSecond = sec;
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            class_2561 msg = class_2561.method_43469(
                    "brecher_hyperspace_rifts.stage.time_pressure_countdown", sec);
            for (UUID id : party.keySet()) {
                class_3222 sp = server.method_3760().method_14602(id);
                if (sp != null) sp.method_7353(msg, true);
            }
        }
    }

    /**
     * Last second announced in this stage; MIN_VALUE means none yet.
     */
    private int lastStageCountdownSecond = Integer.MIN_VALUE;

    // ── Lifecycle tick hooks ─────────────────────────────────────────────────

    /**
     * The decision deadline passed: advance with a default facet if configured,
     * otherwise surface.
     */
    public void onDecisionTimeout() {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE || betweenStages.decisionDeadline() <= 0L) return;
        // When a timeout advances the run, the first offered facet is committed if none is
        // resolved. Resolving can itself push a held unanimous vote, so state is rechecked before
        // pushing.
        if (configSnapshot.features().betweenStageTimeoutAdvances()) {
            autoDefaultFacet();
            if (!terminalStarted.get() && state == IncursionState.BETWEEN_STAGE) {
                betweenStages.push();
            }
        } else {
            // Otherwise the whole party surfaces.
            betweenStages.surface("decision-timeout");
        }
    }

    /** Between-stage countdown, then the reveal that opens the decision window. */
    public void tickBetweenStageReveal(long now) {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE) return;
        // Decision window already open.
        if (betweenStages.decisionDeadline() > 0L) return;
        // A revealAt of 0 reveals at once. Otherwise notices start once inside the countdown
        // window and the reveal waits for revealAt; e.g. 45 ticks before reveal sends 3.
        if (betweenStages.revealAt() > 0L && now < betweenStages.revealAt()) {
            long remaining = betweenStages.revealAt() - now;
            if (remaining <= configSnapshot.incursion().betweenStageCountdownTicks()) {
                sendBetweenStageCountdown((int) Math.ceil(remaining / 20.0));
            }
            return;
        }
        revealBetweenStage(now);
    }

    /**
     * Opens the decision window and facet draft. All prior coordinator state is captured first, so
     * a failed persist restores it before anything reaches players.
     */
    private void revealBetweenStage(long now) {
        long prevRevealAt = betweenStages.revealAt();
        long prevDecisionDeadline = betweenStages.decisionDeadline();
        Map<UUID, class_2960> prevFacetVotes = new HashMap<>(betweenStages.facetVotes());
        class_2960 prevResolvedFacet = betweenStages.resolvedFacet();
        long prevFacetDraftDeadline = betweenStages.facetDraftDeadline();
        List<class_2960> prevFacetOptions = betweenStages.facetOptions();
        betweenStages.revealAt(0L);
        betweenStages.decisionDeadline(now + profile.decisionWindowTicks());
        betweenStages.facetVotes().clear();
        betweenStages.resolvedFacet(null);
        betweenStages.facetDraftDeadline(
                now + configSnapshot.incursion().facetDraftWindowTicks());
        // The draft may not outlast the decision window: with 600 decision ticks and 800 draft
        // ticks, the draft closes at now + 600.
        if (betweenStages.facetDraftDeadline() > betweenStages.decisionDeadline()) {
            betweenStages.facetDraftDeadline(betweenStages.decisionDeadline());
        }
        List<class_2960> opts = new ArrayList<>();
        // Options come from the cleared stage's plan; malformed ids are skipped, so the offered
        // list can be shorter or empty.
        if (currentStagePlan != null) {
            for (String idStr : currentStagePlan.facetDraftOptions()) {
                try { opts.add(class_2960.method_60654(idStr)); }
                catch (class_151 ex) {
                    Constants.LOG.warn("[S22b] revealBetweenStage: malformed facet option id '{}' in plan — skipping", idStr);
                }
            }
        }
        betweenStages.facetOptions(opts);
        // Persist the opened decision window; on failure restore the previous state
        // and rethrow before anything is sent.
        try {
            persist();
        } catch (RuntimeException | Error failure) {
            betweenStages.revealAt(prevRevealAt);
            betweenStages.decisionDeadline(prevDecisionDeadline);
            betweenStages.facetVotes().clear();
            betweenStages.facetVotes().putAll(prevFacetVotes);
            betweenStages.resolvedFacet(prevResolvedFacet);
            betweenStages.facetDraftDeadline(prevFacetDraftDeadline);
            betweenStages.facetOptions(prevFacetOptions);
            persistRollback(failure);
            throw failure;
        }
        broadcastBetweenStageState();
        // Crystal feedback buffered during the stage goes out with the reveal.
        flushCrystalFeedback();
    }

    private void sendBetweenStageCountdown(int seconds) {
        // The coordinator decides whether this second was already sent; repeats stop here.
        if (!betweenStages.markCountdownSecond(seconds)) return;
        MinecraftServer server = raidLevel.method_8503();
        if (server == null) return;
        class_2561 msg = class_2561.method_43469(
                "brecher_hyperspace_rifts.between_stage.next_in", seconds);
        for (UUID id : party.keySet()) {
            class_3222 sp = server.method_3760().method_14602(id);
            if (sp != null) sp.method_7353(msg, true);
        }
    }

    /** A player cast a between-stage vote. */
    public void surfaceVote(class_3222 p, IncursionRecord.VoteChoice choice) {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE) {
            Constants.LOG.warn("[S12] surfaceVote rejected: state={} for incursion {}", state, incursionId);
            return;
        }
        // recordDecisionVote reports whether the stored vote changed, which gates the broadcasts
        // below.
        boolean voteChanged = betweenStages.recordDecisionVote(p.method_5667(), choice);
        // Only connected members count: one SURFACE vote surfaces, all PUSH pushes.
        MinecraftServer server = raidLevel.method_8503();
        // Offline members are ignored. One online SURFACE vote surfaces at once, and every online
        // member must vote PUSH to push; e.g. votes PUSH, PUSH and none leave the run waiting.
        boolean anySurface = false;
        boolean allConnectedPush = true;
        boolean anyConnected = false;
        for (UUID memberId : party.keySet()) {
            class_3222 online = server.method_3760().method_14602(memberId);
            if (online == null) continue;
            anyConnected = true;
            IncursionRecord.VoteChoice memberVote = betweenStages.votes().get(memberId);
            if (memberVote == IncursionRecord.VoteChoice.SURFACE) { anySurface = true; break; }
            if (memberVote != IncursionRecord.VoteChoice.PUSH) { allConnectedPush = false; }
        }
        if (anySurface) {
            betweenStages.surface("surface-vote");
        } else if (anyConnected && allConnectedPush) {
            // A unanimous Push is held until the facet is resolved.
            if (betweenStages.resolvedFacet() == null) {
                // Held push: only the vote display refreshes, and
                // reevaluateHeldPushAfterFacetCommit releases the push once the facet resolves.
                if (voteChanged && state == IncursionState.BETWEEN_STAGE) broadcastBetweenStageState();
                return;
            }
            betweenStages.push();
        }
        // Broadcast the updated votes unless the between-stage window closed.
        if (voteChanged && state == IncursionState.BETWEEN_STAGE) broadcastBetweenStageState();
    }

    /**
     * A participant picked a facet; resolution follows the configured vote mode.
     */
    public void facetVote(class_3222 p, class_2960 facetId) {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE) {
            Constants.LOG.debug("[S22b] facetVote rejected: state={} for incursion {}", state, incursionId);
            return;
        }
        // No changes once the facet is resolved.
        if (betweenStages.resolvedFacet() != null) return;
        // Votes must name an offered option and come from a party member; anything else is logged
        // and ignored.
        if (!betweenStages.facetOptions().contains(facetId)) {
            Constants.LOG.warn("[S22b] facetVote rejected: {} not in offered options {} for incursion {}",
                    facetId, betweenStages.facetOptions(), incursionId);
            return;
        }
        if (!party.containsKey(p.method_5667())) {
            Constants.LOG.warn("[S22b] facetVote rejected: player {} not in party for incursion {}",
                    p.method_5667(), incursionId);
            return;
        }
        // Resolution is tried on every vote. When it resolves, resolveFacet broadcasts itself, so
        // the broadcast below only covers drafts still open.
        boolean voteChanged = betweenStages.recordFacetVote(p.method_5667(), facetId);
        evaluateFacetResolution();
        if (voteChanged && state == IncursionState.BETWEEN_STAGE
                && betweenStages.resolvedFacet() == null) {
            broadcastBetweenStageState();
        }
    }

    /**
     * Re-evaluate facet resolution after a vote or party change.
     */
    private void evaluateFacetResolution() {
        evaluateFacetResolution(onlinePartyIds());
    }

    /**
     * Only connected members' votes count: UNANIMOUS needs them all to agree, otherwise the
     * majority resolver decides over the offered options. With nobody connected the draft stays
     * open until its timeout.
     */
    private void evaluateFacetResolution(List<UUID> connected) {
        if (betweenStages.resolvedFacet() != null) return;
        var mode = configSnapshot.incursion().facetVoteMode();
        // Nobody connected: leave it open for the draft timeout.
        if (connected.isEmpty()) return;
        if (mode == IncursionConfig.FacetVoteMode.UNANIMOUS) {
            FacetVoteResolver.resolveUnanimous(connected, betweenStages.facetVotes())
                    .ifPresent(winner -> resolveFacet(winner, connected));
        } else {
            FacetVoteResolver.resolveMajority(betweenStages.facetOptions(), connected,
                    betweenStages.facetVotes(), founderId).ifPresent(winner -> resolveFacet(winner, connected));
        }
    }

    /**
     * A facet has been resolved (by vote or default). Records it and persists.
     */
    private void resolveFacet(class_2960 winner) {
        resolveFacet(winner, onlinePartyIds());
    }

    /**
     * Commits the winner and persists, then messages connected members, applies the resolved-facet
     * heal and releases any held push. Synergy rules are compared before and after, so only rules
     * new with this facet are announced.
     */
    private void resolveFacet(class_2960 winner, List<UUID> connected) {
        if (betweenStages.resolvedFacet() != null) return;
        List<String> previousFacetIds = List.copyOf(activeFacets);
        List<FacetSynergy.SynergyRule> previousSynergies =
                FacetSession.of(previousFacetIds).activeSynergyRules();
        long previousFacetDraftDeadline = betweenStages.facetDraftDeadline();
        activeFacets.add(winner.toString());
        betweenStages.resolvedFacet(winner);
        betweenStages.facetDraftDeadline(0L);
        List<FacetSynergy.SynergyRule> newlyActivatedSynergies = new ArrayList<>(
                FacetSession.of(activeFacets).activeSynergyRules());
        // Example: with rule A active before and A and B active now, only B is announced.
        newlyActivatedSynergies.removeAll(previousSynergies);
        // On a persist failure, undo the resolution and rethrow.
        try {
            persist();
        } catch (RuntimeException | Error failure) {
            // Rollback restores the facet list, clears the resolution and restores the draft
            // deadline before rethrowing.
            activeFacets.clear();
            activeFacets.addAll(previousFacetIds);
            betweenStages.resolvedFacet(null);
            betweenStages.facetDraftDeadline(previousFacetDraftDeadline);
            persistRollback(failure);
            throw failure;
        }
        Constants.LOG.info("[S22b] Facet resolved: {} for incursion {} (activeFacets={})", winner, incursionId, activeFacets);
        // Tell each connected member about the gained facet and any new synergies.
        MinecraftServer srv = raidLevel.method_8503();
        class_2561 gainedMsg = FacetMessages.gained(winner);
        for (UUID memberId : connected) {
            class_3222 sp = srv.method_3760().method_14602(memberId);
            if (sp == null) continue;
            try {
                sp.method_7353(gainedMsg, false);
                for (var synergy : newlyActivatedSynergies) {
                    sp.method_7353(FacetMessages.synergyGained(synergy), false);
                }
            } catch (Throwable t) {
                Constants.LOG.warn("[S22b] facet feedback send failed for {} (continuing resolution)", memberId, t);
            }
        }
        // Resolved-facet heal for each connected member.
        FacetEngine facetEngine = runtime.facetEngine();
        // The heal needs the facet system and is applied per connected member, with the facet list
        // as it stood before this commit.
        if (configSnapshot.features().facetSystem()) {
            for (UUID memberId : connected) {
                class_3222 sp = srv.method_3760().method_14602(memberId);
                if (sp == null) continue;
                try {
                    facetEngine.applyResolvedFacetHeal(
                            sp, winner.toString(), previousFacetIds, this);
                } catch (Throwable t) {
                    Constants.LOG.error("[S22b] resolved-facet heal threw for {} (continuing)", memberId, t);
                }
            }
        }
        // A held unanimous Push can go ahead now that the facet is resolved.
        broadcastBetweenStageState(partyIdsOutside(connected));
        // The broadcast above marks members outside connected as offline, so only the connected
        // list is sent state.
        reevaluateHeldPushAfterFacetCommit(connected);
    }

    private void reevaluateHeldPushAfterFacetCommit() {
        reevaluateHeldPushAfterFacetCommit(onlinePartyIds());
    }

    /**
     * Pushes only while still between stages, with the facet resolved and every connected member
     * voting PUSH; an empty list does not push.
     */
    private void reevaluateHeldPushAfterFacetCommit(List<UUID> connected) {
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE) return;
        if (betweenStages.resolvedFacet() == null) return;
        for (UUID memberId : connected) {
            if (betweenStages.votes().get(memberId)
                    != IncursionRecord.VoteChoice.PUSH) return;
        }
        if (!connected.isEmpty()) {
            Constants.LOG.info("[S22b] Facet commit released a held unanimous Push for incursion {}", incursionId);
            pushToNextStage(connected);
        }
    }

    /**
     * Draft timeout: default to the first offered facet when none is resolved.
     */
    private void autoDefaultFacet() {
        if (betweenStages.resolvedFacet() != null) return;
        if (betweenStages.facetOptions().isEmpty()) return;
        // The first offered option is the default.
        class_2960 defaultOpt = betweenStages.facetOptions().get(0);
        Constants.LOG.info("[S22b] Facet draft timeout — auto-defaulting to option 0: {} for incursion {}",
                defaultOpt, incursionId);
        resolveFacet(defaultOpt);
    }

    /** Facet draft timeout hook. */
    public void onFacetDraftTimeout() {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (state != IncursionState.BETWEEN_STAGE) return;
        autoDefaultFacet();
    }

    /**
     * Advance from between-stage to the next stage.
     */
    private void pushToNextStage() {
        pushToNextStage(null);
    }

    /**
     * Flushes the cleared stage's telemetry as a WIN before the index changes, then increments the
     * stage, persists STAGE_ACTIVE, announces NEXT_STAGE and starts the stage. With a participant
     * list, the announcement and start use that list; with null, they use the whole party and the
     * coordinator's startStage callback.
     */
    private void pushToNextStage(List<UUID> stageParticipants) {
        if (terminalStarted.get() || state != IncursionState.BETWEEN_STAGE) return;
        // The cleared stage's outcome is flushed as a WIN.
        flushStageOutcome(EncounterOutcomeRecord.Outcome.WIN);
        currentStage++;
        state = IncursionState.STAGE_ACTIVE;
        // The coordinator is reset for the new stage before the write.
        betweenStages.resetForStageStart();
        try {
            persist();
        } catch (Throwable failure) {
            abortBeforeStageCreation("next-stage-transition-persist-failed", failure);
            return;
        }
        if (stageParticipants == null) broadcastBetweenStageResolved("NEXT_STAGE", currentStage);
        else broadcastBetweenStageResolved("NEXT_STAGE", currentStage, stageParticipants);
        if (stageParticipants == null) betweenStages.startStage();
        else startStage(stageParticipants);
    }

    /**
     * Handle a party member disconnecting. The last connected member leaving
     * aborts the run; in the lobby a disconnect counts as leaving.
     */
    public void onPlayerDisconnect(class_3222 p) {
        assertServerThread();
        if (terminalStarted.get()) return;
        // The leaver is excluded by id rather than through the server's player list.
        List<UUID> connectedAfterRemoval = onlinePartyIdsExcluding(p.method_5667());
        if (state == IncursionState.STAGE_ACTIVE) {
            // Others still online: the leaver's lives drop to 0; otherwise abort.
            if (!connectedAfterRemoval.isEmpty()) {
                IncursionRecord.PartyMember pm = party.get(p.method_5667());
                if (pm != null) {
                    IncursionRecord.PartyMember previous = pm;
                    // With others still online, the leaver stays in the party with lives set to 0,
                    // keeping bossHpAtJoin.
                    party.put(p.method_5667(), new IncursionRecord.PartyMember(
                            pm.playerId(), pm.bossHpAtJoin(), 0));
                    try {
                        persist();
                    } catch (RuntimeException | Error failure) {
                        party.put(p.method_5667(), previous);
                        persistRollback(failure);
                        throw failure;
                    }
                } else {
                    persist();
                }
            } else {
                terminalCause = TerminalCause.ABORTED;
                terminalTelemetryReason = "last-player-disconnect";
                // Last connected player: a live raid is completed as ABORTED, with terminalCause
                // set so that its fail hook labels the run aborted; with no raid the run aborts
                // directly.
                if (currentRaidInstance != null) {
                    currentRaidInstance.completeRaid(RaidOutcome.ABORTED, "incursion-last-disconnect");
                } else {
                    enterTerminal(IncursionState.ABORTED);
                }
            }
        } else if (state == IncursionState.BETWEEN_STAGE) {
            // The disconnected member's vote becomes an Abstain so they can't block
            // the connected party.
            if (!connectedAfterRemoval.isEmpty()) {
                // The leaver's vote becomes ABSTAIN, then facet and push are re-evaluated over the
                // members still connected; the broadcast marks the leaver offline.
                betweenStages.recordDecisionVote(
                        p.method_5667(), IncursionRecord.VoteChoice.ABSTAIN);
                evaluateFacetResolution(connectedAfterRemoval);
                reevaluateHeldPushAfterFacetCommit(connectedAfterRemoval);
                if (state == IncursionState.BETWEEN_STAGE) {
                    broadcastBetweenStageState(Set.of(p.method_5667()));
                }
            } else {
                // Last occupant gone in the between-stage window → ABORT.
                terminalCause = TerminalCause.ABORTED;
                terminalTelemetryReason = "last-player-disconnect";
                enterTerminal(IncursionState.ABORTED);
            }
        } else if (state == IncursionState.IDLE) {
            // Disconnect during the lobby countdown is a leave.
            LeaveResult result = removeLobbyMember(p.method_5667());
            if (result == LeaveResult.LEFT) broadcastLobbyState();
        }
    }

    /**
     * Push the current lobby state (occupancy, cap, host, deadline) to every
     * online member.
     */
    private void broadcastLobbyState() {
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            int maxPartySize = profile.maxPartySize();
            for (UUID id : List.copyOf(party.keySet())) {
                try {
                    class_3222 sp = server.method_3760().method_14602(id);
                    if (sp == null) continue;
                    boolean isHost = founderId != null && founderId.equals(id);
                    // Each packet carries the full party size, offline members included, along
                    // with the cap, whether the recipient is host, and the lobby deadline.
                    BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE.accept(sp,
                            new RiftLobbyStateS2CPacket(riftId, party.size(),
                                    maxPartySize, isHost, idleDeadline));
                } catch (Throwable t) {
                    Constants.LOG.error(
                            "[S14] lobby state send failed for incursion {} player {} (log-only; continuing)",
                            incursionId, id, t);
                }
            }
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S14] lobby state broadcast failed for incursion {} (log-only; continuing)",
                    incursionId, t);
        }
    }

    /**
     * A participant leaves the incursion: heal them, drop them from the party
     * and votes, and withdraw them from the active raid.
     */
    public void onParticipantExit(class_3222 p) {
        assertServerThread();
        if (terminalStarted.get()) return;
        if (!party.containsKey(p.method_5667())) return;
        // Prior party and vote maps are snapshotted before the leaver is healed and removed from
        // all three. During a stage, later failures abort the run instead of restoring this;
        // outside a stage, a failed persist restores it and rethrows.
        Map<UUID, IncursionRecord.PartyMember> previousParty = new LinkedHashMap<>(party);
        Map<UUID, IncursionRecord.VoteChoice> previousVotes = new HashMap<>(betweenStages.votes());
        Map<UUID, class_2960> previousFacetVotes = new HashMap<>(betweenStages.facetVotes());
        // A heal failure does not stop the exit.
        try { runtime.restoration().healOnline(p); }
        catch (Throwable t) { Constants.LOG.error("[C3] exit heal failed for {} (continuing)", p.method_5667(), t); }
        party.remove(p.method_5667());
        betweenStages.votes().remove(p.method_5667());
        betweenStages.facetVotes().remove(p.method_5667());
        // Is anyone still online? If not, abort the run.
        MinecraftServer server = raidLevel.method_8503();
        boolean anyOnline = false;
        for (UUID id : party.keySet()) {
            if (server.method_3760().method_14602(id) != null) { anyOnline = true; break; }
        }
        if (state == IncursionState.STAGE_ACTIVE) {
            BrecherRaidInstance raid = currentRaidInstance;
            if (raid == null) {
                terminalCause = TerminalCause.ABORTED;
                terminalTelemetryReason = "participant-exit-missing-raid";
                Constants.LOG.error("[C3] active incursion {} had no raid while {} exited; failing closed",
                        incursionId, p.method_5667());
                enterTerminal(IncursionState.ABORTED);
                return;
            }
            // No one else online: withdraw the leaver if possible, then abort the stage.
            if (!anyOnline) {
                try { raid.withdrawParticipant(p); }
                catch (Throwable t) {
                    Constants.LOG.error("[C3] last-participant raid withdrawal failed for {} (aborting anyway)",
                            p.method_5667(), t);
                }
                abortStageRaid(raid, "incursion-last-exit");
                return;
            }
            // The party removal is written before the raid withdrawal.
            try {
                persist();
            } catch (Throwable failure) {
                Constants.LOG.error("[C3] participant-exit persist failed for {} in incursion {}; failing closed",
                        p.method_5667(), incursionId, failure);
                try { raid.withdrawParticipant(p); }
                catch (Throwable cleanupFailure) {
                    Constants.LOG.error("[C3] raid withdrawal cleanup also failed for {} (aborting anyway)",
                            p.method_5667(), cleanupFailure);
                }
                abortStageRaid(raid, "participant-exit-persist-failed");
                return;
            }
            BrecherRaidInstance.VoluntaryWithdrawalResult result;
            try { result = raid.withdrawParticipant(p); }
            catch (Throwable failure) {
                Constants.LOG.error("[C3] raid withdrawal failed for {} after durable party removal; failing closed",
                        p.method_5667(), failure);
                abortStageRaid(raid, "participant-exit-raid-withdrawal-failed");
                return;
            }
            // LAST_PARTICIPANT or TERMINAL while others are still online means the raid and the
            // incursion disagree on the roster, so the run aborts.
            if (result == BrecherRaidInstance.VoluntaryWithdrawalResult.LAST_PARTICIPANT
                    || result == BrecherRaidInstance.VoluntaryWithdrawalResult.TERMINAL) {
                Constants.LOG.error("[C3] raid/incursion roster divergence after {} exited incursion {}; raid result={} with online party remaining; failing closed",
                        p.method_5667(), incursionId, result);
                abortStageRaid(raid, "participant-exit-roster-divergence");
            } else {
                // Members remain but none can fight, so the stage ends as a failure.
                if (result == BrecherRaidInstance.VoluntaryWithdrawalResult.NO_FIGHTERS_REMAIN) {
                    raid.completeRaid(RaidOutcome.FAILED, "party-wipe-withdrawal");
                }
            }
            return;
        }
        // Outside a stage, an empty online roster aborts the run.
        if (!anyOnline) {
            terminalCause = TerminalCause.ABORTED;
            terminalTelemetryReason = "last-player-exit";
            enterTerminal(IncursionState.ABORTED);
            return;
        }
        try {
            persist();
        } catch (RuntimeException | Error failure) {
            party.clear();
            party.putAll(previousParty);
            betweenStages.votes().clear();
            betweenStages.votes().putAll(previousVotes);
            betweenStages.facetVotes().clear();
            betweenStages.facetVotes().putAll(previousFacetVotes);
            persistRollback(failure);
            throw failure;
        }
        // Re-evaluate facet and push votes only after the removal is persisted.
        if (state == IncursionState.BETWEEN_STAGE) {
            // resolvedBefore shows whether this evaluation resolved the facet; in that case
            // resolveFacet has already broadcast, so the broadcast below is skipped.
            class_2960 resolvedBefore = betweenStages.resolvedFacet();
            evaluateFacetResolution();
            reevaluateHeldPushAfterFacetCommit();
            if (state == IncursionState.BETWEEN_STAGE
                    && (resolvedBefore != null || betweenStages.resolvedFacet() == null)) {
                broadcastBetweenStageState();
            }
        }
    }

    /** The HP the carryover floor guarantees: never below current, never above max. */
    static int carryoverTargetHp(int currentHp, int maxHp, float floor) {
        // Example: max 80 and floor 0.25 give 20, so current 12 rises to 20 and current 50 stays
        // 50; Math.min caps floors above 1 at max HP.
        int floorHp = (int) Math.floor(maxHp * floor);
        int target = Math.max(currentHp, floorHp);
        return Math.min(target, maxHp);
    }

    /**
     * Raise each Pokémon in the player's party to at least {@code floor} (0..1) of
     * its max HP. Failures are logged and ignored.
     */
    private void applyHpCarryoverFloor(class_3222 player, float floor) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (Pokemon p : party) {
                if (p == null) continue;
                int target = carryoverTargetHp(p.getCurrentHealth(), p.getMaxHealth(), floor);
                // Only changed values are written; a failure anywhere for this player is logged
                // and ignored.
                if (target != p.getCurrentHealth()) p.setCurrentHealth(target);
            }
        } catch (Throwable t) {
            Constants.LOG.warn("[S13] carryover floor failed for {} (ignored)", player.method_5667(), t);
        }
    }

    /** Restore a member through the restoration service. */
    private void restoreOnline(IncursionRecord.PartyMember pm) {
        // Called per member during terminal teardown.
        runtime.restoration().restore(pm.playerId());
    }

    // ── Stage telemetry capture ──────────────────────────────────────────────

    /**
     * Capture the just-resolved stage's outcome into {@link #pendingStageOutcome};
     * it is emitted by {@link #flushStageOutcome}. A leftover pending outcome for a
     * different stage is flushed as a WIN first; one for the same stage is replaced.
     */
    private void captureStageOutcome() {
        try {
            // With telemetry off, nothing is captured.
            if (!runtime.telemetry().enabled()) return;
            if (currentRaidInstance == null) {
                Constants.LOG.error(
                        "[PHASE7] captureStageOutcome: currentRaidInstance null for incursion {} (skipping capture)",
                        incursionId);
                return;
            }
            // Nothing to record if no battle was ever started.
            if (currentRaidInstance.battleAttemptsStarted() <= 0) {
                Constants.LOG.info(
                        "[PHASE7] incursion {} stage {} ended before any battle attempt; recording run terminal only",
                        incursionId, currentStage);
                return;
            }
            StagePlan plan = currentStagePlan();
            if (plan == null) {
                Constants.LOG.error(
                        "[PHASE7] captureStageOutcome: currentStagePlan null for incursion {} (skipping capture)",
                        incursionId);
                return;
            }
            // The plan's index, not currentStage, identifies the stage.
            int thisStageIndex = plan.stageIndex();
            if (pendingStageOutcome != null) {
                if (pendingStageOutcome.stageIndex() == thisStageIndex) {
                    Constants.LOG.error(
                            "[PHASE7] duplicate capture for incursion {} stage {} (replacing snapshot, no emit)",
                            incursionId, thisStageIndex);
                } else {
                    Constants.LOG.error(
                            "[PHASE7] stale pending stage {} at capture of stage {} for incursion {} (defensively flushing prior as WIN)",
                            pendingStageOutcome.stageIndex(), thisStageIndex, incursionId);
                    flushStageOutcome(EncounterOutcomeRecord.Outcome.WIN);
                }
            }

            BrecherRaidInstance raid = currentRaidInstance;
            String buildId = plan.boss().build() != null ? plan.boss().build().buildId() : null;
            ArrayList<EncounterOutcomeRecord.AnomalyRef> anomalies = new ArrayList<>();
            for (PlannedAnomaly pa : plan.anomalies()) {
                anomalies.add(new EncounterOutcomeRecord.AnomalyRef(pa.id(), pa.rank()));
            }
            long now = raidLevel.method_8503().method_30002().method_8510();
            // Prefers the context remembered at raid creation, rebuilding from the raid only when
            // none was stored.
            EncounterOutcomeRecord.BalanceContext balance = lastBalanceContext != null
                    ? lastBalanceContext
                    : balanceContextFor(raid, currentStageFeaturePosture);
            Map<String, Integer> cheerTypes = raid.cheerTypesUsedView();
            // Total cheers sum the per-player counts; the type map splits them into heal, attack,
            // defense and unknown.
            int totalCheers = raid.cheersUsedView().values().stream().mapToInt(Integer::intValue).sum();
            EncounterOutcomeRecord.CheerContext cheers = new EncounterOutcomeRecord.CheerContext(
                    raid.maxCheers(), totalCheers,
                    cheerTypes.getOrDefault("heal", 0),
                    cheerTypes.getOrDefault("attack", 0),
                    cheerTypes.getOrDefault("defense", 0),
                    cheerTypes.getOrDefault("unknown", 0));
            EncounterOutcomeRecord.ShieldContext shields = new EncounterOutcomeRecord.ShieldContext(
                    raid.shieldsTotal(), raid.shieldBreaksCount(), raid.discardedShieldDamage());
            EncounterOutcomeRecord.BossContext boss = new EncounterOutcomeRecord.BossContext(
                    WorldBossRegistry.bandMidpointLevel(profile),
                    raid.sharedMaxHealth(), raid.resolvedBossAi());
            EncounterOutcomeRecord.PartyContext partyEnd = capturePartyContext();
            // The start context falls back from the stage baseline to the run baseline, then to an
            // empty context.
            EncounterOutcomeRecord.PartyContext partyStart = stageStartParty != null
                    ? stageStartParty
                    : (runStartParty != null ? runStartParty : emptyPartyContext());
            // The lives budget is read live while the raid runs and as of resolution once it has
            // an outcome, then bounded for telemetry.
            EncounterOutcomeRecord.AttemptContext attempts = new EncounterOutcomeRecord.AttemptContext(
                    raid.battleAttemptsStarted(), raid.reentryAttemptsStarted(), raid.reentryAttemptsBlocked(),
                    raid.participantDefeats(), raid.participantFlees(), raid.livesSpent(),
                    boundedLivesBudget(raid.terminalOutcome() == null
                            ? raid.effectiveLivesBudget()
                            : raid.effectiveLivesBudgetAtResolution()));
            // Without a stage start tick, the start and duration are sent as 0 and marked partial.
            boolean durationPartial = stageStartTick <= 0L;
            pendingStageOutcome = new PendingStageOutcome(
                    plan.stageIndex(), stageCount, tier,
                    balance, buildId, plan.boss().species(), anomalies,
                    new ArrayList<>(activeFacets), raid.participantCount(),
                    durationPartial ? 0L : stageStartTick, now,
                    System.currentTimeMillis(), durationPartial ? 0
                    : (int) Math.max(0L, now - stageStartTick), durationPartial,
                    raid.peakBattleTurn(), raid.cumulativeBossDamage(),
                    boss, partyStart, partyEnd, attempts, cheers, shields,
                    raid.balanceTraceEventsView(), raid.balanceTraceTruncated());
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[PHASE7] captureStageOutcome threw for incursion {} (continuing)",
                    incursionId, t);
        }
    }

    /** Emit the pending stage outcome (and a sampled trace); no-op when nothing is pending. */
    private void flushStageOutcome(EncounterOutcomeRecord.Outcome outcome) {
        // Disabled telemetry still clears the pending outcome.
        try {
            if (!runtime.telemetry().enabled()) { pendingStageOutcome = null; return; }
            PendingStageOutcome p = pendingStageOutcome;
            if (p == null) return;
            // The slot is emptied before the record is built, so a throw below cannot emit the
            // same stage twice.
            pendingStageOutcome = null;
            // The event id is the incursion id and stage index joined by a colon, ending in :2 for
            // stage 2; the trace reuses it, and sampling is decided from it.
            EncounterOutcomeRecord rec = new EncounterOutcomeRecord(
                    4,
                    incursionId.toString() + ":" + p.stageIndex(),
                    incursionId.toString(), p.tier(), p.stageIndex(), p.stageCount(), p.balance(),
                    p.buildId(), p.bossSpecies(), p.anomalies(),
                    p.facets(), p.partySize(), p.startedGameTick(),
                    p.endedGameTick(), p.observedAtWallMs(),
                    p.durationTicks(), p.durationPartial(), p.durationTurns(),
                    p.totalDamage(),
                    p.boss(), p.partyStart(), p.partyEnd(), p.attempts(), p.cheers(), p.shields(),
                    outcome);
            EncounterTraceRecord trace = null;
            if (EncounterTraceRecord.sampled(rec.eventId())) {
                trace = new EncounterTraceRecord(1,
                        rec.eventId(), p.balance().profileId(), p.balance().profileHash(),
                        outcome, p.traceTruncated(), p.traceEvents());
            }
            runtime.telemetry().stage(rec, trace);
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[PHASE7] flushStageOutcome threw for incursion {} (continuing)",
                    incursionId, t);
        }
    }

    private EncounterOutcomeRecord.PartyContext capturePartyContext() {
        return capturePartyContext(party.keySet());
    }

    /**
     * Aggregates online members only. Example: levels 40 and 50, max HP 100 and 120, current HP 50
     * and 0 give average level 45, max level 50, average max HP 110, HP fraction 50/220 ≈ 0.23 and
     * 1 able Pokémon.
     */
    private EncounterOutcomeRecord.PartyContext capturePartyContext(Collection<UUID> participantIds) {
        // Party-health + level aggregates over online members.
        int players = 0, pokemon = 0, levelSum = 0, maxLevel = 0, ablePokemon = 0;
        long maxHpSum = 0L, currentHpSum = 0L;
        List<EncounterOutcomeRecord.PartyMonContext> roster = new ArrayList<>();
        try {
            MinecraftServer server = raidLevel.method_8503();
            for (UUID id : participantIds) {
                class_3222 online = server.method_3760().method_14602(id);
                if (online == null) continue;
                players++;
                for (Pokemon mon
                        : Cobblemon.INSTANCE.getStorage().getParty(online)) {
                    if (mon == null) continue;
                    int level = mon.getLevel();
                    pokemon++;
                    levelSum += level;
                    maxLevel = Math.max(maxLevel, level);
                    maxHpSum += Math.max(0, mon.getMaxHealth());
                    currentHpSum += Math.max(0, mon.getCurrentHealth());
                    if (mon.getCurrentHealth() > 0) ablePokemon++;
                    roster.add(new EncounterOutcomeRecord.PartyMonContext(
                            mon.getSpecies().getResourceIdentifier().toString(), level));
                }
            }
        } catch (Throwable t) {
            Constants.LOG.warn("[PHASE7] party power aggregate failed for incursion {} (partial values retained)",
                    incursionId, t);
        }
        // Sorted by species, then level, so the roster does not depend on party slot order.
        roster.sort(Comparator
                .comparing(EncounterOutcomeRecord.PartyMonContext::species)
                .thenComparingInt(EncounterOutcomeRecord.PartyMonContext::level));
        return new EncounterOutcomeRecord.PartyContext(
                players, pokemon, ablePokemon,
                pokemon > 0 ? (float) levelSum / pokemon : 0f, maxLevel,
                pokemon > 0 ? (float) maxHpSum / pokemon : 0f,
                maxHpSum > 0L ? (float) currentHpSum / maxHpSum : 0f,
                List.copyOf(roster));
    }

    /**
     * Members not in connected, used as offline overrides for a broadcast.
     */
    private Set<UUID> partyIdsOutside(Collection<UUID> connected) {
        Set<UUID> outside = new HashSet<>(party.keySet());
        outside.removeAll(connected);
        return Set.copyOf(outside);
    }

    private static EncounterOutcomeRecord.PartyContext emptyPartyContext() {
        return new EncounterOutcomeRecord.PartyContext(0, 0, 0, 0f, 0, 0f, 0f, List.of());
    }

    /**
     * Copies the raid profile's id, hashes, source campaign and every dial, plus the frozen
     * feature posture.
     */
    private static EncounterOutcomeRecord.BalanceContext balanceContextFor(
            BrecherRaidInstance raid, EncounterFeaturePosture posture) {
        RiftBalanceProfile balanceProfile =
                raid.balanceProfile();
        RiftBalanceProfile.Dials d =
                balanceProfile.dials();
        return new EncounterOutcomeRecord.BalanceContext(
                balanceProfile.id().toString(), balanceProfile.resolvedHash(),
                balanceProfile.manifestHash(), balanceProfile.sourceCampaign(),
                new EncounterOutcomeRecord.BalanceDials(d.bossHpMultiplier(),
                        d.bossOffenseMultiplier(), d.bossDefenseMultiplier(), d.bossSpeedMultiplier(),
                        d.bossAi(), d.cheerBudget(), d.cheerHealFraction(), d.cheerBoostStages(),
                        d.shieldCount(), d.enrageTrigger(), d.enrageBoost(),
                        d.escalationEveryTurns(), d.escalationMaxSteps(),
                        d.secondWindTrigger(), d.secondWindHealTo()),
                posture.toTelemetry());
    }

    /**
     * Keeps the latest context and adds its profile id and hash to the run's list only once.
     */
    private void rememberBalanceContext(BrecherRaidInstance raid) {
        EncounterOutcomeRecord.BalanceContext balance = balanceContextFor(
                raid, currentStageFeaturePosture);
        lastBalanceContext = balance;
        EncounterRunRecord.ProfileRef profileRef = new EncounterRunRecord.ProfileRef(
                balance.profileId(), balance.profileHash());
        if (!runBalanceProfiles.contains(profileRef)) runBalanceProfiles.add(profileRef);
    }

    /**
     * Unlimited (MAX_VALUE) becomes -1 and negatives clamp to 0: -3 gives 0, 2 gives 2.
     */
    private static int boundedLivesBudget(int budget) {
        return budget == Integer.MAX_VALUE ? -1 : Math.max(0, budget);
    }

    /**
     * Reasons pass through the run record's categorizer before they are stored or emitted.
     */
    private static String safeTelemetryReason(@Nullable String reason) {
        return EncounterRunRecord.categoricalReason(reason);
    }

    /**
     * Fallbacks when no specific reason was recorded.
     */
    private static String defaultTelemetryReason(IncursionState terminal) {
        return switch (terminal) {
            case COMPLETED -> "completed";
            case WIPED -> "party-wipe";
            case SURFACED -> "surfaced";
            case ABORTED -> "aborted-unspecified";
            default -> "unexpected-terminal";
        };
    }

    /**
     * Runs that never reached a stage emit nothing. Example with 3 stages and currentStage 1: 2
     * started; WIPED clears 1, SURFACED clears 2, and ABORTED clears 2 from BETWEEN_STAGE or 1
     * from STAGE_ACTIVE, while COMPLETED reports 3.
     */
    private void emitRunOutcome(IncursionState terminal, IncursionState priorState) {
        try {
            if (!runtime.telemetry().enabled()) return;
            int stagesStarted = switch (priorState) {
                case STAGE_ACTIVE, BETWEEN_STAGE -> Math.min(stageCount, currentStage + 1);
                default -> 0;
            };
            // Runs that never started a stage produce no run record.
            if (stagesStarted <= 0) return;
            int stagesCleared = switch (terminal) {
                case COMPLETED -> stageCount;
                case WIPED -> Math.min(stageCount, currentStage);
                case SURFACED -> Math.min(stageCount, currentStage + 1);
                case ABORTED -> priorState == IncursionState.BETWEEN_STAGE
                        ? Math.min(stageCount, currentStage + 1)
                        : Math.min(stageCount, currentStage);
                default -> 0;
            };
            long now = raidLevel.method_8503().method_30002().method_8510();
            // No run start tick marks the run partial, with zero start and duration.
            boolean partial = runStartTick <= 0L;
            String reason = "unspecified".equals(terminalTelemetryReason)
                    ? defaultTelemetryReason(terminal) : terminalTelemetryReason;
            EncounterRunRecord.Terminal runTerminal = switch (terminal) {
                case COMPLETED -> EncounterRunRecord.Terminal.COMPLETED;
                case WIPED -> EncounterRunRecord.Terminal.WIPED;
                case SURFACED -> EncounterRunRecord.Terminal.SURFACED;
                case ABORTED -> EncounterRunRecord.Terminal.ABORTED;
                default -> throw new IllegalArgumentException("non-terminal incursion state " + terminal);
            };
            runtime.telemetry().run(new EncounterRunRecord(
                    1, incursionId + ":run",
                    incursionId.toString(), tier, stageCount, stagesStarted, stagesCleared,
                    partial ? 0L : runStartTick, now, System.currentTimeMillis(),
                    partial ? 0 : (int) Math.max(0L, now - runStartTick), partial,
                    lastBalanceContext, List.copyOf(runBalanceProfiles),
                    runStartParty != null ? runStartParty : (stageStartParty != null
                    ? stageStartParty : emptyPartyContext()),
                    capturePartyContext(), runTerminal,
                    safeTelemetryReason(reason)));
        } catch (Throwable t) {
            Constants.LOG.error("[RIFT-BALANCE] whole-run telemetry failed for incursion {} (continuing)",
                    incursionId, t);
        }
    }

    /**
     * An abort between stages follows a cleared stage, so the pending stage is labeled WIN; an
     * abort during a stage is ABANDON.
     */
    private EncounterOutcomeRecord.Outcome outcomeFor(
            IncursionState terminal, IncursionState priorState) {
        return switch (terminal) {
            case COMPLETED -> EncounterOutcomeRecord.Outcome.WIN;
            case WIPED -> EncounterOutcomeRecord.Outcome.LOSS;
            case SURFACED -> EncounterOutcomeRecord.Outcome.SURFACE;
            case ABORTED -> priorState == IncursionState.BETWEEN_STAGE
                    ? EncounterOutcomeRecord.Outcome.WIN
                    : EncounterOutcomeRecord.Outcome.ABANDON;
            default -> {
                Constants.LOG.error(
                        "[PHASE7] outcomeFor: unexpected non-terminal {} for incursion {} (marking ABANDON)",
                        terminal, incursionId);
                yield EncounterOutcomeRecord.Outcome.ABANDON;
            }
        };
    }

    // ── Terminal teardown ────────────────────────────────────────────────────

    private void enterTerminal(IncursionState terminal) {
        // One-shot. The prior state is kept for telemetry, and the terminal state and cleared
        // lobby deadline are set before the steps, so the persist step writes the terminal state.
        if (!enterTerminalOnce()) return;
        IncursionState priorState = state;
        state = terminal;
        idleDeadline = 0L;
        // Steps run in this order: telemetry, finalize a parked raid, flush crystal feedback,
        // restore members, queue the payout while facets still count, persist, clear facets, mark
        // the rift DECAYED, leave the registry, deliver payouts, then announce SURFACED if
        // surfacing. The callback logs any step that fails.
        IncursionTerminalSequence.run(
                new IncursionTerminalSequence.Actions(
                () -> {
                    // Flush the pending stage outcome, then the whole-run record.
                    flushStageOutcome(outcomeFor(terminal, priorState));
                    emitRunOutcome(terminal, priorState);
                },
                () -> {
                    // The field is cleared before finalizing, so the same raid is not finalized
                    // twice.
                    BrecherRaidInstance held = deferredStageRaid;
                    deferredStageRaid = null;
                    if (held != null) held.forceFinalize();
                },
                this::flushCrystalFeedback,
                () -> {
                    // Each member is restored separately, so one failure does not skip the rest.
                    for (IncursionRecord.PartyMember member : party.values()) {
                        try { restoreOnline(member); }
                        catch (Throwable failure) {
                            Constants.LOG.error("[S12-TERMINAL] restore failed for member {} (continuing)", member.playerId(), failure);
                        }
                    }
                },
                // Queue the terminal payout before the facets are cleared.
                () -> queueTerminalPayout(terminal),
                this::persist,
                activeFacets::clear,
                () -> runtime.rifts().writeState(riftId, RiftLifecycleState.DECAYED),
                this::removeActive,
                this::deliverPayoutToOnlineMembers,
                () -> {
                    // Only surfacing sends a between-stage resolution to the party.
                    if (terminal == IncursionState.SURFACED) broadcastBetweenStageResolved("SURFACED", 0);
                }
                ),
                (step, failure) -> Constants.LOG.error("[S12-TERMINAL] {} failed for incursion {} (continuing ordered teardown)", step, incursionId, failure)
        );
    }

    // ── Payout journal ───────────────────────────────────────────────────────

    /** Whole Dust split: an equal share per member plus the leftover remainder. */
    record MemberShare(long perMember, long remainder) {}

    /**
     * Integer split: 10 Dust over 3 members gives 3 each and a remainder of 1; an empty party
     * gives nothing.
     */
    static MemberShare splitDust(long total, int partySize) {
        if (partySize <= 0) return new MemberShare(0L, 0L);
        return new MemberShare(total / partySize, total % partySize);
    }

    /**
     * Example: earned 40 with 3 members gives each member 40; earned of 0 or less, or an empty
     * party, gives 0.
     */
    static long stageDustPerMember(long earned, int partySize) {
        // Every member receives the full stage award; it is not divided by party size.
        return earned > 0L && partySize > 0 ? earned : 0L;
    }

    /** Queue the stage award and tier loot for every party member. */
    private void dropStageRewards(long earned, int rewardDeltaPercent) {
        // An empty party gets no stage rewards.
        int partySize = party.size();
        if (partySize <= 0) return;
        long memberDust = stageDustPerMember(earned, partySize);
        // The no-life-spent condition reads the raid still held as current at victory.
        boolean noLifeSpent = currentRaidInstance != null
                && currentRaidInstance.livesSpent() == 0;
        // The loot multiplier is the facet multiplier times the facet bonus for the no-life-spent
        // condition, or the facet multiplier alone when the facet system is off.
        float lootMultiplier = activeLootMultiplier()
                * (configSnapshot.features().facetSystem()
                ? FacetSession.of(activeFacets).conditionalLootMultiplier(
                FacetEffectSpec.LootCondition.NO_LIFE_SPENT, noLifeSpent)
                : 1f);
        List<IncursionPayoutData.QueuedPayout> payoutBatch =
                new ArrayList<>(partySize);
        // Every bundle is built before the single batch write.
        for (UUID memberId : party.keySet()) {
            IncursionRewardBundle bundle;
            try {
                // A failing member falls back to Dust only without affecting the others.
                bundle = runtime.rewards().rollStage(raidLevel, seed, incursionId,
                        currentStage, tier, memberId, memberDust, lootMultiplier);
            } catch (Throwable t) {
                Constants.LOG.error("[INCURSION-LOOT] stage bundle failed for member {} in incursion {} (queueing Dust only)",
                        memberId, incursionId, t);
                bundle = new IncursionRewardBundle(memberDust, 0, List.of());
            }
            payoutBatch.add(new IncursionPayoutData.QueuedPayout(
                    incursionId, currentStage, memberId, bundle));
        }
        // If the batch write fails, nothing is delivered and no bonus message is sent.
        try {
            runtime.rewards().queueAll(payoutBatch);
        } catch (Throwable queueFailure) {
            Constants.LOG.error("[STAGE-DUST] all-party payout journal failed for incursion {} stage {}", incursionId, currentStage, queueFailure);
            return;
        }
        // Deliver only after the whole batch is queued.
        deliverPayoutToOnlineMembers();
        broadcastStageRewardBonus(rewardDeltaPercent);
        Constants.LOG.info("[INCURSION-LOOT] stage {} awarded {} Dust plus tier loot to each of {} member(s) for incursion {}",
                currentStage + 1, earned, partySize, incursionId);
    }

    /**
     * Only a positive reward delta produces the bonus message.
     */
    private void broadcastStageRewardBonus(int rewardDeltaPercent) {
        if (rewardDeltaPercent <= 0) return;
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            class_2561 message = class_2561.method_43469(
                    "brecher_hyperspace_rifts.stage.reward_bonus", rewardDeltaPercent);
            for (UUID memberId : List.copyOf(party.keySet())) {
                class_3222 player = server.method_3760().method_14602(memberId);
                if (player != null) player.method_7353(message, false);
            }
        } catch (Throwable t) {
            Constants.LOG.error("[INCURSION-LOOT] anomaly bonus message failed for incursion {} (rewards already delivered)",
                    incursionId, t);
        }
    }

    /** Loot multiplier from the active facets. */
    private float activeLootMultiplier() {
        // The facet list is copied before it is handed to the loot service.
        return IncursionLootService.activeFacetMultiplier(
                List.copyOf(activeFacets), configSnapshot.features().facetSystem());
    }

    /**
     * Queue the terminal payout for every member: the wipe-floor Dust split on a
     * wipe or abort (remainder to the founder, or the first member), and the
     * completion bundle with any Apex token on completion.
     */
    private void queueTerminalPayout(IncursionState terminal) {
        long total = 0L;
        // Only wipes and aborts get the tier's wipe-floor Dust.
        if (terminal == IncursionState.WIPED || terminal == IncursionState.ABORTED) {
            total = RewardEconomy.wipeFloor(tier);
        }

        // Apex tokens, one per member, go out only on completion in tiers that drop them.
        int apexPerMember = (terminal == IncursionState.COMPLETED && profile.apexTokenDrops()) ? 1 : 0;
        boolean completion = terminal == IncursionState.COMPLETED;
        // SURFACED gets nothing and returns here, as does a wipe or abort when the tier floor is
        // 0.
        if (total <= 0L && apexPerMember <= 0 && !completion) return;

        int partySize = party.size();
        if (partySize <= 0) return;
        MemberShare share = splitDust(total, partySize);
        // The remainder goes to the founder while still a member, otherwise to the earliest
        // remaining joiner; e.g. a floor of 10 over 3 members gives 3 each and 4 to that member.
        UUID remainderTarget = party.containsKey(founderId)
                ? founderId : party.keySet().iterator().next();
        float lootMultiplier = activeLootMultiplier();
        List<IncursionPayoutData.QueuedPayout> payoutBatch =
                new ArrayList<>(partySize);
        for (UUID memberId : party.keySet()) {
            // Completion rolls a full bundle with the boss species and capstone flag; wipes and
            // aborts queue Dust and tokens only.
            long memberDust = share.perMember()
                    + (memberId.equals(remainderTarget) ? share.remainder() : 0L);
            IncursionRewardBundle bundle;
            try {
                // Build every bundle before the single queue write; a failing member
                // falls back to currency only.
                if (completion) {
                    bundle = runtime.rewards().rollCompletion(raidLevel, seed,
                            incursionId, tier, memberId, memberDust, apexPerMember,
                            finalBossWasCapstone, finalBossSpeciesForLoot,
                            lootMultiplier);
                } else {
                    bundle = new IncursionRewardBundle(
                            memberDust, apexPerMember, List.of());
                }
            } catch (Throwable t) {
                Constants.LOG.error("[INCURSION-LOOT] terminal bundle failed for member {} in incursion {} (queueing currency only)",
                        memberId, incursionId, t);
                bundle = new IncursionRewardBundle(memberDust, apexPerMember, List.of());
            }
            // Stage index -1 separates terminal payouts from per-stage ones.
            payoutBatch.add(new IncursionPayoutData.QueuedPayout(
                    incursionId, -1, memberId, bundle));
        }
        try {
            runtime.rewards().queueAll(payoutBatch);
        } catch (Throwable queueFailure) {
            Constants.LOG.error("[S26] all-party terminal payout journal failed for incursion {}", incursionId, queueFailure);
        }
    }

    /**
     * Best-effort delivery of queued payouts to members who are online now.
     */
    private void deliverPayoutToOnlineMembers() {
        // Without a server nothing is delivered; otherwise the whole party's ids go to the rewards
        // service, and a failure is only logged.
        try {
            MinecraftServer server = raidLevel.method_8503();
            if (server == null) return;
            runtime.rewards().deliverOnline(party.keySet());
        } catch (Throwable t) {
            Constants.LOG.error("[S26] online payout delivery sweep failed for incursion {} (offline drain unaffected)",
                    incursionId, t);
        }
    }

    // ── Test accessor ────────────────────────────────────────────────────────
    IncursionState stateForTest() { return state; }
}
