/*
 * Runs one shared raid boss fight that several separate Cobblemon battles feed into: addBattle
 * admits each battle, tags it with this instance and injects a Showdown volatile, and boss damage
 * then comes back through syncHealth into a single SharedBossHealth pool. After each pool change,
 * syncHealth writes the new HP onto the boss in every tracked battle and broadcasts it to clients.
 * A pool at zero only seals victory; completeRaid later resolves it from a battle victory, a
 * dispatch tail or a tick watchdog. Lives, cheers, shields, push tax and anomaly state are tracked
 * per stage beside the participant sets, and mutating methods generally call assertServerThread
 * first. Once terminalStarted flips, most entry points return early while teardown runs hooks,
 * clears state and hands the raid to the post-victory lease.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.status.Status;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.dispatch.DispatchResultKt;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import kotlin.Unit;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalySession;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.TacticianApplier;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossEntry;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterTraceRecord;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BattleStat;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.EffectKind;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.RaidShowdownEffects;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.ReloadedContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.showdown.instructions.RaidVictoryCommands;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are built only by createOwned in the shown code, because the constructor is private.
 * The class is final, and one instance holds all state for a single raid from creation until the
 * post-victory lease finalizes it.
 */
public final class BrecherRaidInstance {
    private static final Logger LOGGER = LoggerFactory.getLogger("BrecherHyperspaceRifts/RaidInstance");
    final UUID raidId;
    private final class_3218 raidLevel;
    private final ServerRuntimeContext runtime;
    /**
     * Captured once at construction with runtime overrides already applied. Feature checks in
     * instance methods read this value, while the static tickBossPresence reads the runtime's live
     * config instead.
     */
    private final RuntimeConfigSnapshot configSnapshot;
    private final ReloadedContentSnapshot contentSnapshot;
    private final class_2960 bossSpecies;
    private final int maxCatches;
    /**
     * Holds the constructor's value clamped to zero or more, so the cheer arithmetic never works
     * with a negative limit.
     */
    private final int maxCheers;
    private final RiftBalanceProfile balanceProfile;

    /**
     * Static so createOwned can publish before it returns the instance. It checks the thread
     * against the level the instance carries.
     */
    private static void publishActive(BrecherRaidInstance inst) {
        assertServerThreadStatic(inst.raidLevel);
        inst.runtime.raids().publish(inst);
    }

    private void removeActive() {
        runtime.raids().removeActive(this);
    }

    /**
     * Swallows any Throwable so that a failing release, run from createOwned's finally block,
     * cannot replace the exception that caused the rollback.
     */
    private static void rollbackUnpublishedRegion(ServerRuntimeContext runtime, UUID raidId, class_3218 raidLevel) {
        try {
            runtime.regions().release(raidId, raidLevel);
        } catch (Throwable t) {
            LOGGER.error("releaseRegion threw during create() rollback for raid {}", raidId, t);
        }
    }

    /**
     * A level without a server skips the check. A server that reports it is off its own thread
     * gets an IllegalStateException.
     */
    private static void assertServerThreadStatic(class_3218 level) {
        MinecraftServer server = level.method_8503();
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException(
                    "BrecherRaidInstance accessed off server thread from static context");
        }
    }

    private void assertServerThread() {
        MinecraftServer server = this.raidLevel.method_8503();
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException(
                    "BrecherRaidInstance mutated off server thread: " + this.raidId);
        }
    }

    /**
     * Reads the raid back from the battle through the IBrecherRaidBattle cast. The result is empty
     * once detachBattle or teardown has set the battle's raid instance to null.
     */
    public static Optional<BrecherRaidInstance> forBattle(PokemonBattle battle) {
        return Optional.ofNullable(((IBrecherRaidBattle) battle).bhr_getRaidInstance());
    }

    /**
     * Cheers used per player UUID. Checked against maxCheers by tryConsumeCheer and cleared during
     * terminal teardown.
     */
    private final Map<UUID, Integer> cheersUsed = new HashMap<>();

    private final BrecherRegion region;

    /**
     * Written at most once, by the first setIncursionId call that passes a non-null id.
     */
    private volatile UUID incursionId = null;

    /**
     * Changed only by transitionTo, which enforces the lifecycle graph. It is volatile so reads
     * such as state() see the latest value.
     */
    private volatile RaidLifecycleState state = RaidLifecycleState.CREATED;

    private final SharedBossHealth sharedHealth;

    /**
     * Together with the next two fields, these hold the inputs for recomputeMaxHealth; -1 and null
     * mean unbound, and rescaling is a no-op until bindRecomputeInputs supplies them.
     */
    private int recomputeLeveledBaseHp = -1;
    private RiftTierProfile recomputeProfile = null;
    private BossEntry recomputeEntry = null;

    /**
     * The first call with a non-null entry wins and later calls are ignored. A call with a null
     * entry binds nothing lasting, because the guard checks only the entry field.
     */
    public void bindRecomputeInputs(int leveledBaseHp, RiftTierProfile profile, BossEntry entry) {
        assertServerThread();

        if (this.recomputeEntry == null) {
            this.recomputeLeveledBaseHp = leveledBaseHp;
            this.recomputeProfile = profile;
            this.recomputeEntry = entry;
        }
    }

    /**
     * Once set, recordAttackTurnWithoutDamage stops counting, because damage has been shown to
     * reach the shared pool.
     */
    private boolean firstRaidDamageLogged = false;

    public void recordFirstRaidDamageReceived() {
        if (!this.firstRaidDamageLogged) {
            this.firstRaidDamageLogged = true;
            LOGGER.info("[bhr-pool] first -bhr_raiddamage received for raid {} — pool is draining",
                    this.raidId);
        }
    }

    private final RaidBattleSyncController battleSync = new RaidBattleSyncController();
    /**
     * The watchdog logs when a battle's count equals this value, not when it passes it, so each
     * battle produces at most one error line.
     */
    private static final int WATCHDOG_TURNS_THRESHOLD = 5;

    /**
     * merge returns the new count for the battle. The fifth call for a battle yields 5 and logs
     * the error, the sixth yields 6 and stays silent. Nothing is counted once any raid damage has
     * been recorded.
     */
    public void recordAttackTurnWithoutDamage(UUID battleId) {
        if (this.firstRaidDamageLogged) {
            return;
        }
        int count = this.battleSync.attackTurnsWithoutDamage().merge(battleId, 1, Integer::sum);
        if (count == WATCHDOG_TURNS_THRESHOLD) {
            LOGGER.error("[bhr-pool] WATCHDOG: raid {} battle {} — {} boss-attack turns with ZERO -bhr_raiddamage parsed. " +
                    "The bhr_raidboss volatile may have failed to load or the split-parser may be mis-wired. " +
                    "Boss may be unkillable.",
                    this.raidId, battleId, count);
        }
    }

    /**
     * compareAndSet in completeRaid flips this exactly once, so teardown runs a single time even
     * when several victory paths fire. Most public entry points check it first and return early.
     */
    final AtomicBoolean terminalStarted = new AtomicBoolean(false);
    /**
     * Current participants in join order. withdrawParticipant and onPlayerLogout remove entries,
     * while cumulativeParticipantIds below only ever grows.
     */
    private final Set<UUID> participantIds = new LinkedHashSet<>();

    private final Set<UUID> cumulativeParticipantIds = new LinkedHashSet<>();
    /**
     * Zero until configureConvergenceParticipantCap sets it, which must happen before the first
     * player is admitted.
     */
    private int convergenceParticipantCap = 0;
    private int convergenceCapacityRejections = 0;

    /**
     * Players benched for the current stage. addBattle removes a player again on re-entry unless
     * lives block it; onParticipantOut adds players, and teardown clears the set.
     */
    private final Set<UUID> outForStage = new HashSet<>();
    /**
     * Pool HP when each player joined, used as the baseline in participation events. Dealers
     * without an entry fall back to the current max HP.
     */
    private final Map<UUID, Float> bossHpAtJoin = new HashMap<>();
    /**
     * A battle counts as drifting when its turn differs from the median turn across the raid's
     * battles by more than this.
     */
    private static final int TURN_DRIFT_THRESHOLD = 2;
    private float cumulativeBossDamage = 0f;
    /**
     * The trace keeps the first 256 events; later events are dropped and only
     * balanceTraceTruncated records that some were lost.
     */
    private static final int BALANCE_TRACE_LIMIT = 256;
    private final List<EncounterTraceRecord.Event> balanceTraceEvents = new ArrayList<>();
    private boolean balanceTraceTruncated = false;


    private int battleAttemptsStarted = 0;
    private int reentryAttemptsStarted = 0;
    private int reentryAttemptsBlocked = 0;
    private int participantDefeats = 0;
    private int participantFlees = 0;
    private int livesSpent = 0;
    /**
     * Stays at Integer.MAX_VALUE until doCompleteRaidInternal captures the real budget at
     * resolution.
     */
    private int effectiveLivesBudgetAtResolution = Integer.MAX_VALUE;
    private RaidOutcome terminalOutcome = null;
    /**
     * Replaced in completeRaid, where a null or blank reason is stored as "unspecified".
     */
    private String terminalReason = "unspecified";

    // Seed for the random boss stat boost applied when a shield breaks.
    private long shieldRngSeed = 0L;

    // Push tax: ATK/SPA boss stages, bound once per raid.
    private int pushTaxStages = 0;
    /**
     * Set by the first bindPushTax call, even when that call binds zero stages, so the tax can be
     * bound at most once per raid.
     */
    private boolean pushTaxBound = false;
    /**
     * Ids of simulators that already received the push-tax ATK/SPA boost, so observeTurn sends it
     * once per battle. detachBattle and teardown remove entries.
     */
    private final Set<UUID> pushTaxAppliedBattleIds = new HashSet<>();

    // ---- Anomaly runtime state --------------------------------------------------

    @Nullable
    private AnomalySession anomalySession = null;

    /**
     * markAnomalyFiredOnce relies on Set.add returning false for an id already present. The set is
     * cleared at teardown.
     */
    private final Set<class_2960> anomalyFiredIds = new HashSet<>();

    /**
     * Lives baseline for the stage, never negative, used by effectiveLivesBudget when no anomaly
     * override applies.
     */
    private int stageLivesBaseline = 0;
    private final Map<UUID, Integer> benchCountThisStage = new HashMap<>();

    // ---- Raid-lifecycle entity-anomaly snapshots + cleanup ----------------------------
    @Nullable
    private String anomalyOriginalAbilityId = null;
    /**
     * These snapshots, taken before anomalies change the boss entity, are written only while still
     * null. revertBossEntityAnomalies reads and clears them at teardown.
     */
    @Nullable
    private class_1799 anomalyOriginalHeldItem = null;

    // ---- Boss ambient presence (play-model layer, outside the battle loop) --------
    private UUID bossUuid;
    /**
     * Block position captured by bindBoss. It also becomes the position carried in
     * RaidSuccessContext.
     */
    private class_2338 bossPos;
    /**
     * Server tick after which the idle heading may be re-picked. Zero after bindBoss, so the first
     * presence update picks a heading right away.
     */
    private long bossIdleRepickTick = 0L;
    /**
     * NaN means no idle heading chosen yet; updateBossPresence fills it in before using it.
     */
    private float bossIdleYaw = Float.NaN;
    // Authored face from the boss pad, or NaN when it gave none (idle sway fallback)
    private float bossRestYaw = Float.NaN;

    /**
     * Hooks run once at terminal resolution for outcomes whose firesSuccessHooks is true.
     * failHooks below run for the other outcomes and receive only the raid id.
     */
    private final List<Consumer<RaidSuccessContext>> successHooks = new ArrayList<>();

    private final List<Consumer<UUID>> failHooks = new ArrayList<>();

    private final List<Consumer<RaidParticipationEvent>> participationHooks = new ArrayList<>();

    /**
     * Owns the deferred post-victory phase, including the lobby bar, the viewers and the final
     * teardown. It calls back into onPostVictoryLeaseFinalized when done.
     */
    private final PostVictoryLeaseController postVictoryLease;

    private final List<BiConsumer<BrecherRaidInstance, RaidSuccessContext>> postVictoryHooks = new ArrayList<>();

    private final RaidHudController hud;

    /**
     * Only printed by the victory-seal fallback log; whether the watchdog has expired is decided
     * by RaidVictoryTiming.watchdogExpired.
     */
    private static final long VICTORY_SEAL_FALLBACK_TICKS = 160L;

    /**
     * Creates the shared health pool at maxHealth and builds the HUD and post-victory lease
     * controllers around it. The lease receives this instance and the runtime's registries.
     */
    private BrecherRaidInstance(
            ServerRuntimeContext runtime,
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches,
            int maxCheers,
            BrecherRegion region,
            RiftBalanceProfile balanceProfile) {
        this.raidLevel = raidLevel;
        // runtime and balanceProfile fail fast on null, while the other arguments are stored as
        // given.
        this.runtime = Objects.requireNonNull(runtime, "runtime");
        this.configSnapshot = runtime.overrides().effective(runtime.config());
        this.contentSnapshot = runtime.content();
        this.raidId = raidId;
        this.bossSpecies = bossSpecies;
        this.sharedHealth = new SharedBossHealth(maxHealth);
        this.maxCatches = maxCatches;
        this.maxCheers = Math.max(0, maxCheers);
        this.balanceProfile = Objects.requireNonNull(balanceProfile, "balanceProfile");
        this.region = region;
        this.hud = new RaidHudController(raidId, bossSpecies, sharedHealth,
                runtime.raidDebug(), LOGGER);
        this.postVictoryLease = new PostVictoryLeaseController(this,
                raidLevel, raidId, region, runtime.raids(), runtime.regions(),
                runtime.sealBattles(), LOGGER);
    }

    public UUID raidId() {
        return this.raidId;
    }

    public boolean containsParticipant(UUID playerId) {
        return this.participantIds.contains(playerId);
    }

    /**
     * An immutable copy, so callers cannot change the set or see later joins and leaves.
     */
    Set<UUID> participantIdsSnapshot() {
        return Set.copyOf(this.participantIds);
    }

    public class_3218 raidLevel() {
        return this.raidLevel;
    }

    public RaidLifecycleState state() {
        return this.state;
    }

    public float sharedCurrentHealth() {
        return this.sharedHealth.current();
    }

    public int sharedEntityHealth() {
        return this.sharedHealth.entityHealth();
    }

    public RiftBalanceProfile balanceProfile() {
        return this.balanceProfile;
    }

    public RuntimeConfigSnapshot runtimeConfig() {
        return this.configSnapshot;
    }

    public ReloadedContentSnapshot capturedContent() {
        return this.contentSnapshot;
    }

    public float sharedMaxHealth() {
        return this.sharedHealth.max();
    }

    public int maxCatches() {
        return this.maxCatches;
    }

    public int participantCount() {
        return this.participantIds.size();
    }

    public int cumulativeParticipantCount() {
        return this.cumulativeParticipantIds.size();
    }

    public int convergenceParticipantCap() {
        return this.convergenceParticipantCap;
    }

    public int convergenceCapacityRejections() {
        return this.convergenceCapacityRejections;
    }

    /**
     * Copy of everyone who ever joined, including players who later withdrew or logged out.
     */
    public Set<UUID> cumulativeParticipantIdsView() {
        return Set.copyOf(this.cumulativeParticipantIds);
    }

    public int activeBattleCount() {
        return this.battleSync.activeCount();
    }

    /**
     * Returned by withdrawParticipant: TERMINAL when resolution has started, NOT_PARTICIPANT for
     * unknown players, LAST_PARTICIPANT when the set empties, NO_FIGHTERS_REMAIN when nobody left
     * can keep the stage alive, and WITHDRAWN otherwise. withdrawParticipant does not complete the
     * raid for any of these, so the caller acts on the result.
     */
    public enum VoluntaryWithdrawalResult {
        WITHDRAWN,
        NO_FIGHTERS_REMAIN,
        LAST_PARTICIPANT,
        NOT_PARTICIPANT,
        TERMINAL
    }

    public float cumulativeBossDamage() {
        return this.cumulativeBossDamage;
    }

    /**
     * Damage that SharedBossHealth did not apply to the pool while shields were in place.
     */
    public float discardedShieldDamage() {
        return this.sharedHealth.discardedDamage();
    }

    public List<EncounterTraceRecord.Event> balanceTraceEventsView() {
        return List.copyOf(this.balanceTraceEvents);
    }

    public boolean balanceTraceTruncated() {
        return this.balanceTraceTruncated;
    }

    /**
     * Each event's index is the list size before insertion, so indices run 0 to 255 without gaps.
     * A null type becomes "unknown" and a null detail "", and the event also records the peak
     * battle turn and shields remaining at that moment.
     */
    public void recordBalanceTrace(String type, float requested, float applied,
            float hpBefore, float hpAfter, String detail) {
        if (this.balanceTraceEvents.size() >= BALANCE_TRACE_LIMIT) {
            this.balanceTraceTruncated = true;
            return;
        }
        this.balanceTraceEvents.add(new EncounterTraceRecord.Event(
                this.balanceTraceEvents.size(), type == null ? "unknown" : type,
                this.battleSync.peakBattleTurn(), requested, applied,
                hpBefore, hpAfter, this.sharedHealth.shieldsRemaining(),
                detail == null ? "" : detail));
    }

    public int shieldBreaksCount() {
        return this.sharedHealth.shieldsBroken();
    }

    public int peakBattleTurn() {
        return this.battleSync.peakBattleTurn();
    }

    public int battleAttemptsStarted() {
        return this.battleAttemptsStarted;
    }

    public int reentryAttemptsStarted() {
        return this.reentryAttemptsStarted;
    }

    public int reentryAttemptsBlocked() {
        return this.reentryAttemptsBlocked;
    }

    public int participantDefeats() {
        return this.participantDefeats;
    }

    public int participantFlees() {
        return this.participantFlees;
    }

    public int livesSpent() {
        return this.livesSpent;
    }

    public int effectiveLivesBudgetAtResolution() {
        return this.effectiveLivesBudgetAtResolution;
    }

    /** Null until a terminal raid outcome has been recorded. */
    @Nullable
    public RaidOutcome terminalOutcome() {
        return this.terminalOutcome;
    }

    public String terminalReason() {
        return this.terminalReason;
    }

    /**
     * Only "random" and strong0 to strong5 are kept as given. "strong7", "Strong3" or null are all
     * recorded as "unknown", and a null battle id is ignored.
     */
    public void recordResolvedBossAi(UUID battleId, String ai) {
        if (battleId == null) return;
        String resolved = ai != null && (ai.equals("random") || ai.matches("strong[0-5]"))
                ? ai : "unknown";
        this.battleSync.recordResolvedBossAi(battleId, resolved);
    }

    public String resolvedBossAi() {
        return this.battleSync.resolvedBossAi();
    }

    public int shieldsRemaining() {
        return this.sharedHealth.shieldsRemaining();
    }

    public int shieldsTotal() {
        return this.sharedHealth.shieldsTotal();
    }

    public Map<String, Integer> bossBoostStagesView() {
        return Map.copyOf(this.battleSync.bossBoostStages());
    }

    public Map<UUID, Integer> cheersUsedView() {
        return Map.copyOf(this.cheersUsed);
    }

    private final Map<String, Integer> cheerTypesUsed = new HashMap<>();

    private static volatile String BHR_RAIDBOSS_BODY_JS = null;

    public static final int DEFAULT_MAX_CHEERS = 3;

    private RaidShowdownEffects showdownEffects;

    private static final int BOSS_REPICK_MIN = 50;

    private static final int BOSS_REPICK_JITTER = 130;

    private static final double BOSS_LOOK_RANGE = 28.0;

    private static final float BOSS_BODY_SLEW = 6.0f;

    private static final float BOSS_HEAD_SLEW = 11.0f;

    private static final float BOSS_HEAD_CLAMP = 70.0f;

    private static final float BOSS_IDLE_SWAY = 55.0f;

    public Map<String, Integer> cheerTypesUsedView() {
        return Map.copyOf(this.cheerTypesUsed);
    }

    public int maxCheers() {
        return this.maxCheers;
    }

    /**
     * With maxCheers 3, a player with 1 used gets 2, and a player with 5 used (possible if the
     * limit shrank) gets 0 rather than a negative value. Unknown players get the full limit.
     */
    public int cheersRemainingFor(UUID playerId) {
        return Math.max(0, Math.min(this.maxCheers,
                this.maxCheers - this.cheersUsed.getOrDefault(playerId, 0)));
    }

    /**
     * Counts the cheer under the "unknown" type.
     */
    public boolean tryConsumeCheer(UUID playerId) {
        return tryConsumeCheer(playerId, "unknown");
    }

    /**
     * Refuses when resolution has started, when the raid is not CREATED or ACTIVE, when cheers are
     * disabled, or when the player's limit is used up. Only after all checks pass does it charge
     * the cheer, count the type, record a zero-damage trace event and push a state snapshot, so
     * clients see the new remaining count.
     */
    public boolean tryConsumeCheer(UUID playerId, String cheerType) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return false;
        }
        if (this.state != RaidLifecycleState.CREATED && this.state != RaidLifecycleState.ACTIVE) {
            return false;
        }
        if (this.maxCheers <= 0) {
            return false;
        }
        int used = this.cheersUsed.getOrDefault(playerId, 0);
        if (used >= this.maxCheers) {
            return false;
        }
        this.cheersUsed.put(playerId, used + 1);
        // The type is lower-cased with Locale.ROOT: "Attack" counts as "attack", "boost" as
        // "unknown", and null turns into "" first, which also falls to "unknown".
        String normalizedType = switch (cheerType == null ? "" : cheerType.toLowerCase(Locale.ROOT)) {
            case "attack", "defense", "heal" -> cheerType.toLowerCase(Locale.ROOT);
            default -> "unknown";
        };
        this.cheerTypesUsed.merge(normalizedType, 1, Integer::sum);
        recordBalanceTrace("cheer", 0f, 0f, this.sharedHealth.current(),
                this.sharedHealth.current(), normalizedType);
        emitStateSnapshotFailSoft("cheer-consume");
        return true;
    }

    @Nullable
    public UUID incursionId() {
        return this.incursionId;
    }

    /**
     * Once an id is set it is never replaced; a null argument leaves the field open for a later
     * call.
     */
    public void setIncursionId(UUID id) {
        if (this.incursionId == null) {
            this.incursionId = id;
        }
    }

    /**
     * Forwards the stage labels to the HUD's combat bar.
     */
    public void setStageContext(int stageNumber1Based, int totalStages) {
        assertServerThread();
        this.hud.setStageContext(stageNumber1Based, totalStages);
    }

    public void setBossBarStyle(class_1259.class_1260 color) {
        assertServerThread();
        this.hud.setColor(color);
    }

    /**
     * The next three accessors expose HUD state for tests only.
     */
    public float combatBarProgressForTest() {
        return this.hud.progressForTest();
    }

    public boolean combatBarVisibleForTest() {
        return this.hud.visibleForTest();
    }

    public int combatBarPlayerCountForTest() {
        return this.hud.playerCountForTest();
    }

    public void attachAnomalySession(AnomalySession session) {
        assertServerThread();
        this.anomalySession = session;
    }

    public Optional<AnomalySession> anomalySession() {
        return Optional.ofNullable(this.anomalySession);
    }

    /**
     * True only the first time a given anomaly id is marked during this raid; the set resets at
     * teardown.
     */
    public boolean markAnomalyFiredOnce(class_2960 anomalyId) {
        return this.anomalyFiredIds.add(anomalyId);
    }

    /**
     * First non-null ability id wins. Passing null while nothing is stored keeps the field null,
     * so a later call can still record one.
     */
    public void snapshotBossEntity(@Nullable String originalAbilityId) {
        assertServerThread();
        if (this.anomalyOriginalAbilityId == null) {
            this.anomalyOriginalAbilityId = originalAbilityId;
        }
    }

    /**
     * A null argument is stored as class_1799.field_8037, which is non-null, so the first call
     * always fixes this snapshot. A non-null item is stored as the result of method_7972.
     */
    public void snapshotBossHeldItem(@Nullable class_1799 originalHeldItem) {
        assertServerThread();
        if (this.anomalyOriginalHeldItem == null) {
            this.anomalyOriginalHeldItem = originalHeldItem == null
                    ? class_1799.field_8037 : originalHeldItem.method_7972();
        }
    }

    @Nullable
    public UUID bossEntityUuid() {
        return this.bossUuid;
    }

    public float bossRestYawForTest() {
        return this.bossRestYaw;
    }

    /**
     * Negative baselines are clamped to 0 before StageLivesRule uses them.
     */
    public void bindStageLives(int baselineLives) {
        assertServerThread();
        this.stageLivesBaseline = Math.max(0, baselineLives);
    }

    /**
     * Uses the same three inputs as canReenterStage, whether the player is benched, how often they
     * were benched this stage and the current budget, but asks StageLivesRule.blocksReentry
     * instead.
     */
    public boolean livesBlocksReentry(UUID playerId) {
        return StageLivesRule.blocksReentry(
                this.outForStage.contains(playerId),
                this.benchCountThisStage.getOrDefault(playerId, 0),
                this.effectiveLivesBudget());
    }

    public boolean canReenterStage(UUID playerId) {
        return StageLivesRule.canReenter(
                this.outForStage.contains(playerId),
                this.benchCountThisStage.getOrDefault(playerId, 0),
                this.effectiveLivesBudget());
    }

    /**
     * An anomaly session's lives override replaces the stage baseline when present. Without a
     * session the override passed on is null.
     */
    public int effectiveLivesBudget() {
        Integer anomalyLives = this.anomalySession != null
                ? this.anomalySession.livesOverride().orElse(null)
                : null;
        return StageLivesRule.effectiveBudget(this.stageLivesBaseline, anomalyLives);
    }

    /**
     * Counter only; the caller decides what to do with the blocked player.
     */
    public void recordBlockedReentryAttempt() {
        assertServerThread();
        this.reentryAttemptsBlocked++;
    }

    /**
     * onParticipantOut treats Integer.MAX_VALUE from this method as no lives limit and sends no
     * lives message.
     */
    public int livesRemainingFor(UUID playerId) {
        return StageLivesRule.remaining(
                this.benchCountThisStage.getOrDefault(playerId, 0),
                this.effectiveLivesBudget());
    }

    public class_2960 bossSpecies() {
        return this.bossSpecies;
    }

    /**
     * seq comes from the HUD. With a recipient, the cheers field is that player's remaining count;
     * without one, it falls back to maxCheers.
     */
    private RaidStatePacket buildStateSnapshot(short seq, @Nullable UUID recipientId) {
        int remaining = recipientId != null
                ? this.cheersRemainingFor(recipientId)
                : this.maxCheers;
        return new RaidStatePacket(
                this.raidId,
                seq,
                this.state.name(),
                this.bossSpecies,
                this.participantIds.size(),
                this.battleSync.activeCount(),
                remaining,
                this.maxCheers);
    }

    /**
     * Only participants that the server's player list resolves are included; offline UUIDs are
     * skipped. With no server the list is empty.
     */
    private List<class_3222> onlineParticipants() {
        List<class_3222> out = new ArrayList<>();
        MinecraftServer server = this.raidLevel.method_8503();
        if (server == null) {
            return out;
        }
        for (UUID id : this.participantIds) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Passes the snapshot builder as a method reference, so the HUD can build a separate packet
     * per recipient.
     */
    private void emitStateSnapshot() {
        this.hud.publishState(this.onlineParticipants(), this::buildStateSnapshot);
    }

    /**
     * Catches everything so that a failed packet send cannot abort the state change that triggered
     * it; the raid state has already changed by then.
     */
    private void emitStateSnapshotFailSoft(String phase) {
        try {
            this.emitStateSnapshot();
        } catch (Throwable t) {
            LOGGER.error(
                    "RAID_STATE send failed during {} for raid {}; authoritative state is unchanged",
                    phase,
                    this.raidId,
                    t);
        }
    }

    /**
     * Same fail-soft pattern as the state snapshot, so terminal cleanup continues after a send
     * error.
     */
    private void emitOutcomeFailSoft(RaidOutcome outcome) {
        try {
            this.hud.publishOutcome(this.onlineParticipants(), outcome, outcomeResultKey(outcome));
        } catch (Throwable t) {
            LOGGER.error(
                    "RAID_OUTCOME send failed for raid {}; continuing terminal cleanup",
                    this.raidId,
                    t);
        }
    }

    /**
     * Always resends the state, but adds the player to the combat bar only while the raid is live.
     * A player reconnecting during POST_VICTORY gets the snapshot but no bar.
     */
    public void resendStateTo(class_3222 p) {
        this.hud.resendState(p, this::buildStateSnapshot);
        if (!this.terminalStarted.get()
                && (this.state == RaidLifecycleState.CREATED || this.state == RaidLifecycleState.ACTIVE)) {
            this.hud.addPlayer(p);
        }
    }

    /**
     * The switch covers all four outcomes, so each maps to its own translation key.
     */
    private static String outcomeResultKey(RaidOutcome outcome) {
        return switch (outcome) {
            case VICTORY -> "brecher_hyperspace_rifts.raid.result.victory";
            case FLED -> "brecher_hyperspace_rifts.raid.result.fled";
            case FAILED -> "brecher_hyperspace_rifts.raid.result.failed";
            case ABORTED -> "brecher_hyperspace_rifts.raid.result.aborted";
        };
    }

    /**
     * Allowed moves are CREATED to ACTIVE or RESOLVING, ACTIVE to RESOLVING, RESOLVING to
     * POST_VICTORY or CLOSED, and POST_VICTORY to CLOSED. Anything else, such as ACTIVE straight
     * to POST_VICTORY, only logs a warning and leaves state unchanged.
     */
    private void transitionTo(RaidLifecycleState next) {
        assertServerThread();
        RaidLifecycleState cur = this.state;
        boolean allowed = switch (cur) {
            case CREATED -> next == RaidLifecycleState.ACTIVE
                    || next == RaidLifecycleState.RESOLVING;
            case ACTIVE -> next == RaidLifecycleState.RESOLVING;
            case RESOLVING -> next == RaidLifecycleState.POST_VICTORY
                    || next == RaidLifecycleState.CLOSED;
            case POST_VICTORY -> next == RaidLifecycleState.CLOSED;
            case CLOSED -> false;
        };
        if (!allowed) {
            LOGGER.warn("Illegal raid transition {}->{} for {}", cur, next, this.raidId);
            return;
        }
        this.state = next;
    }

    /**
     * Admission runs in a fixed order: terminal check, membership policy, tracking, per-player
     * re-entry, the first-battle CREATED to ACTIVE step, an HP broadcast, then volatile injection.
     * Profile, AI and anomaly setup come last. The HP broadcast comes before the volatile so the
     * new battle shows the current pool at once.
     */
    public void addBattle(PokemonBattle battle) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        var rejection = battleAdmissionRejection(battle);
        if (rejection != RaidBattleMembershipPolicy.Rejection.NONE) {
            LOGGER.warn("[raid-battle] refusing simulator {} for raid {}: {}",
                    battle.getBattleId(), this.raidId, rejection);
            return;
        }
        // freshBattle is true only when battleSync.addBattle reports the battle as new. A repeated
        // add skips the counters, tagging and profile setup, but still re-broadcasts and
        // re-injects the volatile.
        boolean freshBattle = this.battleSync.addBattle(battle);
        if (freshBattle) {
            this.battleAttemptsStarted++;
            recordResolvedBossAi(battle.getBattleId(), "random");
            ((IBrecherRaidBattle) battle).bhr_setRaidInstance(this);
        }
        // Players whose lives block re-entry stay benched. Others leave outForStage, and the move
        // counts as a re-entry only on a fresh battle. Errors while reading players are swallowed
        // so admission still finishes.
        try {
            for (var p : battle.getPlayers()) {
                if (livesBlocksReentry(p.method_5667())) continue;
                if (freshBattle && outForStage.contains(p.method_5667())) {
                    this.reentryAttemptsStarted++;
                }
                outForStage.remove(p.method_5667());
            }
        } catch (Throwable ignored) {}
        // The first admitted battle activates the raid; later battles find it already ACTIVE.
        if (this.state == RaidLifecycleState.CREATED) {
            transitionTo(RaidLifecycleState.ACTIVE);
            emitStateSnapshotFailSoft("CREATED-to-ACTIVE");
        }
        broadcastSharedHealth();
        // Attach the raid-boss volatile that routes damage into the shared pool.
        attachBossVolatile(battle);
        if (freshBattle) {
            // Apply the balance profile, then force the AI tier from the profile's
            // "strong<skill>" token; other values keep the existing AI.
            showdownEffects().applyBalanceProfileOnBattle(battle.getBattleId(), this.balanceProfile);
            // "strong" alone gives skill 5, "strong3" gives 3 and "strong9" is clamped to 5.
            // "strongx" throws NumberFormatException, which is caught, logged, and leaves the AI
            // recorded as "random" from the fresh-battle step.
            String profileAi = this.balanceProfile.dials().bossAi();
            if (profileAi.startsWith("strong")) {
                try {
                    String suffix = profileAi.substring("strong".length());
                    int skill = suffix.isBlank() ? 5 : Integer.parseInt(suffix);
                    TacticianApplier.apply(battle, Math.max(0, Math.min(5, skill)));
                    recordResolvedBossAi(battle.getBattleId(), "strong" + Math.max(0, Math.min(5, skill)));
                } catch (Throwable t) {
                    LOGGER.warn("[RIFT-BALANCE] boss AI '{}' apply failed for battle {} (keeping existing AI): {}",
                            profileAi, battle.getBattleId(), t.toString());
                }
            }
        }
        // Apply the bound anomaly session to this battle.
        if (this.configSnapshot.features().anomalySystem() && this.anomalySession != null) {
            // Runs only when the anomaly feature is enabled in the captured config and a session
            // is attached.
            this.runtime.anomalyEngine().applyToBattle(this, battle);
        }
    }

    /**
     * Collects every player UUID from both sides and the entity UUIDs of side-2 Pokémon actors,
     * then lets RaidBattleMembershipPolicy compare them with the bound boss and the current
     * participants. If inspection throws, the battle is refused as WRONG_BOSS.
     */
    private RaidBattleMembershipPolicy.Rejection battleAdmissionRejection(
            PokemonBattle battle) {
        var bossSideEntityIds = new HashSet<UUID>();
        var battlePlayerIds = new HashSet<UUID>();
        try {
            collectBattlePlayers(battle.getSide1().getActors(), battlePlayerIds);
            for (var actor : battle.getSide2().getActors()) {
                for (UUID playerId : actor.getPlayerUUIDs()) {
                    battlePlayerIds.add(playerId);
                }
                if (actor instanceof PokemonBattleActor pokemonActor) {
                    PokemonEntity entity = pokemonActor.getEntity();
                    if (entity != null) {
                        bossSideEntityIds.add(entity.method_5667());
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.warn("[raid-battle] could not inspect simulator {} for raid {}",
                    battle.getBattleId(), this.raidId, t);
            return RaidBattleMembershipPolicy.Rejection.WRONG_BOSS;
        }
        return RaidBattleMembershipPolicy.evaluate(
                new RaidBattleMembershipPolicy.Facts(this.bossUuid, bossSideEntityIds,
                        this.participantIds, battlePlayerIds));
    }

    /**
     * Adds each actor's player UUIDs; the set removes duplicates across actors.
     */
    private static void collectBattlePlayers(
            BattleActor[] actors,
            Set<UUID> playerIds) {
        for (var actor : actors) {
            for (UUID playerId : actor.getPlayerUUIDs()) {
                playerIds.add(playerId);
            }
        }
    }

    /**
     * Wraps the cached condition body in a self-invoking >eval script that registers it as
     * bhrraidboss in the battle's condition cache and adds it to the first side-2 Pokémon. Each
     * step has its own try/catch, so a missing Pokémon or cache is ignored inside Showdown rather
     * than raised.
     */
    private void attachBossVolatile(PokemonBattle battle) {
        try {
            String body = bhrRaidbossBodyJs();
            // Registers the bhrraidboss condition in the battle's dex cache and adds it
            // as a volatile on the boss (side 2, first pokemon).
            String eval = ">eval (function(){var p=null;try{p=battle.sides[1].pokemon[0];}catch(e){}"
                    + "try{var cond="+ body + ";"
                    + "cond.id='bhrraidboss';cond.name='bhrraidboss';cond.fullname='bhrraidboss';"
                    + "cond.exists=true;cond.effectType='Condition';"
                    + "cond.num=0;"
                    + "cond.gen=(battle.gen||9);"
                    + "if(battle.dex&&battle.dex.conditions&&battle.dex.conditions.conditionCache){battle.dex.conditions.conditionCache.set('bhrraidboss',cond);}}catch(e){}"
                    + "try{if(p)p.addVolatile('bhrraidboss');}catch(e){}})(); ";
            // The eval script goes out as a one-element message array for this battle id.
            ShowdownService.Companion.getService().send(battle.getBattleId(), new String[]{eval});
            LOGGER.debug("[bhr-volatile] bhr_raidboss volatile attached for battle {} in raid {}",
                    battle.getBattleId(), this.raidId);
        } catch (Throwable t) {
            LOGGER.warn("[bhr-volatile] bhr_raidboss attach failed for battle {} in raid {} (logged once): {}",
                    battle.getBattleId(), this.raidId, t.getMessage());
        }
    }

    /**
     * Loads {@code bhr_raidboss.js} from the classpath once and collapses it into a single-line
     * object literal suitable for injection into a Showdown {@code >eval} message.
     * Newlines and line-comments are stripped. Caches the result in a static field.
     */
    private static String bhrRaidbossBodyJs() {
        // Returns the cached body once set. The field is volatile but loading is not locked, so
        // concurrent first calls may each read the resource and write the cache.
        String v = BHR_RAIDBOSS_BODY_JS;
        if (v != null) {
            return v;
        }
        // Fallback body used when the resource is missing or fails to load; it is cached like a
        // real body, so loading is not retried.
        String min = "{name:'bhr_raidboss'}";
        try (InputStream in = BrecherRaidInstance.class.getResourceAsStream(
                "/data/brecher_hyperspace_rifts/brecher_hyperspace_rifts/showdown/conditions/bhr_raidboss.js")) {
            if (in != null) {
                String raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Strip line comments starting with //. Conservative — assumes no embedded URLs
                // in string literals.
                raw = raw.replaceAll("(?m)//[^\\n]*", "");
                // Line breaks become spaces, runs of two or more whitespace characters collapse to
                // one, and the ends are trimmed: "a\n  b" becomes "a b".
                min = raw.replaceAll("[\\r\\n]+", " ").replaceAll("\\s{2,}", " ").trim();
            } else {
                LOGGER.error("[bhr-volatile] bhr_raidboss.js resource missing from classpath");
            }
        } catch (Throwable t) {
            LOGGER.error("[bhr-volatile] failed to load bhr_raidboss.js body: {}", t.getMessage());
        }
        // Cached even when it is only the fallback.
        BHR_RAIDBOSS_BODY_JS = min;
        return min;
    }

    /**
     * Injects the same volatile, but only when the raidBossSpike feature is enabled in the
     * captured config.
     */
    private void attachBossVolatileSpike(PokemonBattle battle) {
        if (!this.configSnapshot.features().raidBossSpike()) {
            return;
        }
        attachBossVolatile(battle);
    }

    /**
     * Returns empty without side effects when the runtime is not RUNNING or no region is free.
     * Once a region is allocated, any exception before publication releases it in the finally
     * block. An off-thread call throws instead of returning empty.
     */
    static Optional<BrecherRaidInstance> createOwned(
            ServerRuntimeContext runtime,
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches,
            int maxCheers,
            ArenaRequest arena,
            RiftBalanceProfile balanceProfile) {
        MinecraftServer server = raidLevel.method_8503();
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException(
                    "BrecherRaidInstance.create() called off server thread: " + raidId);
        }
        if (runtime.phase() != ServerRuntimeContext.Phase.RUNNING) {
            LOGGER.warn("Rejecting raid create during server-stop: {}", raidId);
            return Optional.empty();
        }
        Optional<BrecherRegion> regionOpt = runtime.regions().allocate(raidId);
        if (regionOpt.isEmpty()) {
            LOGGER.warn("create(): MAX_REGIONS exhausted for raid {}", raidId);
            return Optional.empty();
        }
        BrecherRegion region = regionOpt.get();
        boolean published = false;
        try {
            // The index is needed for the saved record; its absence right after a successful
            // allocate is treated as an invariant failure and triggers the rollback.
            OptionalInt idxOpt = runtime.regions().index(raidId);
            if (idxOpt.isEmpty()) {
                throw new IllegalStateException(
                        "getRegionIndex empty immediately after allocateRegion: " + raidId);
            }
            int regionIndex = idxOpt.getAsInt();

            // The raid record is persisted before the region is placed in the world.
            RaidSavedData.get(server).addRaidRecord(raidId, regionIndex, region.epoch());
            region.placeRegion(raidLevel, arena);
            BrecherRaidInstance inst = new BrecherRaidInstance(
                    runtime,
                    raidLevel,
                    raidId,
                    bossSpecies,
                    maxHealth,
                    maxCatches,
                    maxCheers,
                    region,
                    balanceProfile);
            // published becomes true only after publishActive returns, so the finally block skips
            // rollback on the success path even though the return sits inside the try.
            publishActive(inst);
            published = true;
            return Optional.of(inst);
        } finally {
            if (!published) {
                rollbackUnpublishedRegion(runtime, raidId, raidLevel);
            }
        }
    }

    /**
     * A player joining this raid stops viewing the lobby bar of any other raid in its post-victory
     * phase. Failures are ignored so the join continues.
     */
    private static void dropFromOtherCompletionLobbies(
            class_3222 player, BrecherRaidInstance joining) {
        for (BrecherRaidInstance r : joining.runtime.raids().postVictorySnapshot()) {
            if (r == joining || !r.postVictoryLease.hasBar()) {
                continue;
            }
            try {
                r.postVictoryLease.removeViewer(player);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Adds to cumulativeParticipantIds every time, but records the join HP only when the player
     * enters the current set. A player who withdrew and rejoins gets a fresh baseline, because
     * removeCurrentParticipant dropped the old one. Max HP is then rescaled for the new online
     * count.
     */
    public void addPlayer(class_3222 player, float bossHpAtJoinVal) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }

        this.cumulativeParticipantIds.add(player.method_5667());
        if (this.participantIds.add(player.method_5667())) {
            this.bossHpAtJoin.put(player.method_5667(), bossHpAtJoinVal);
        }
        // Show the combat bar to the joiner.
        this.hud.addPlayer(player);
        // Leave any other raid's post-victory lobby bar.
        dropFromOtherCompletionLobbies(player, this);
        recomputeMaxHealth(onlineParticipants().size());
        emitStateSnapshotFailSoft("player-join");
    }

    /**
     * Must run before the first admission, or it throws. The cap is clamped to 0..64, so 100
     * becomes 64 and -3 becomes 0.
     */
    public void configureConvergenceParticipantCap(int participantCap) {
        assertServerThread();
        if (!this.cumulativeParticipantIds.isEmpty()) {
            throw new IllegalStateException("Convergence participant cap must be configured before admission");
        }
        this.convergenceParticipantCap = Math.max(0, Math.min(64, participantCap));
    }

    /**
     * Saturates at Integer.MAX_VALUE instead of overflowing.
     */
    public void recordConvergenceCapacityRejection() {
        assertServerThread();
        if (this.convergenceCapacityRejections < Integer.MAX_VALUE) {
            this.convergenceCapacityRejections++;
        }
    }

    /**
     * Records the boss UUID and position for presence ticks, admission checks and success
     * contexts. The rest yaw comes from the layout's authored facing, or NaN when there is none;
     * resetting the re-pick tick makes the next idle update choose a heading at once.
     */
    public void bindBoss(class_1297 boss) {
        assertServerThread();
        this.bossUuid = boss.method_5667();
        this.bossPos = boss.method_24515();
        // Rest facing is the authored boss facing from the layout when present;
        // otherwise the boss idle-sways around its current heading.
        class_2350 authoredFacing =
                this.region.layout().bossFacing();
        this.bossRestYaw = authoredFacing == null ? Float.NaN : authoredFacing.method_10144();
        this.bossIdleYaw = this.bossRestYaw;
        this.bossIdleRepickTick = 0L;
    }

    /**
     * Only positive damage passes; zero or negative values are ignored, so heals must go through
     * healBossToRatio or syncHealth.
     */
    public void applyBossDamage(float damage, class_3222 dealer) {
        assertServerThread();
        if (this.terminalStarted.get()) return;
        if (damage <= 0) return;
        syncHealth(dealer, null, damage);
    }

    /**
     * With max 1000, current 300 and ratio 0.5, the target is 500, the delta -200, and
     * syncHealth(-200) raises the pool to 500. If the pool is already at or above the target,
     * nothing happens; ratios above 1 heal to full at most.
     */
    public void healBossToRatio(float targetRatio) {
        assertServerThread();
        if (this.terminalStarted.get()) return;
        if (targetRatio <= 0.0f || sharedMaxHealth() <= 0.0f) return;
        float target = Math.min(1.0f, targetRatio) * sharedMaxHealth();

        float delta = sharedCurrentHealth() - target;
        if (delta >= 0) return;
        syncHealth(null, null, delta);
        LOGGER.info("[S17] Second Wind heal: raid {} pool -> {}/{} ({}%)",
                this.raidId, String.format("%.0f", sharedCurrentHealth()),
                String.format("%.0f", sharedMaxHealth()),
                Math.round(targetRatio * 100));
    }

    /**
     * A positive delta is damage and a negative delta is a heal, both applied by
     * SharedBossHealth.apply. The method then handles any shield break, totals damage, records a
     * trace and fires participation for damage with a dealer. Finally it writes the pool into
     * every battle, broadcasts, and seals victory when the pool reaches zero.
     */
    public void syncHealth(@Nullable class_3222 dealer, @Nullable PokemonBattle origin, float delta) {
        assertServerThread();
        if (this.terminalStarted.get()) return;
        SharedBossHealth.Mutation mutation = this.sharedHealth.apply(delta);
        float before = mutation.before();

        if (mutation.brokeShield()) {
            CombatDiag.log("boost", "raid={} SHIELD BROKEN -> {}/{} left; +1 random boss stat incoming (see next boostBoss line for gate)",
                    CombatDiag.id8(this.raidId),
                    mutation.shieldsRemaining(), shieldsTotal());
            showdownEffects().applyShieldBreakBoost(
                    new SplitMix64(this.shieldRngSeed ^ (long) mutation.shieldsRemaining()));
        }
        // Only positive applied amounts add to the cumulative total; heals never lower it.
        float applied = mutation.applied();
        if (applied > 0f) {
            this.cumulativeBossDamage += applied;
        }
        recordBalanceTrace(applied >= 0f ? "damage" : "heal",
                Math.abs(delta), Math.abs(applied), before,
                mutation.after(), mutation.brokeShield() ? "shield-break" : "");
        if (CombatDiag.enabled()) {
            CombatDiag.log("pool", "raid={} dealer={} {}{} pool {}->{}/{} shld={}/{} peakT={}",
                    CombatDiag.id8(this.raidId),
                    dealer == null ? "-" : dealer.method_7334().getName(),
                    applied >= 0f ? "dmg " : "heal ",
                    String.format("%.1f", Math.abs(applied)),
                    String.format("%.0f", before),
                    String.format("%.0f", sharedCurrentHealth()),
                    String.format("%.0f", sharedMaxHealth()),
                    this.sharedHealth.shieldsRemaining(), shieldsTotal(),
                    this.battleSync.peakBattleTurn());
        }
        if (applied > 0f && dealer != null) {
            // Players with no join record fall back to the current max HP as their baseline.
            float baseline = this.bossHpAtJoin.getOrDefault(dealer.method_5667(), sharedMaxHealth());
            fireParticipation(new RaidParticipationEvent(dealer, this.raidId, applied, baseline));
        }

        writePoolToAllBattleBosses();
        broadcastSharedHealth();
        // Reaching zero only seals the victory; completeRaid runs later from a battle-victory,
        // dispatch-tail or watchdog path.
        if (this.sharedHealth.current() <= 0f) {
            sealVictory("boss-hp-zero");
        }
    }

    /**
     * Sets the current health of the first side-2 Pokémon in each tracked battle to the pool's
     * entity health, so every simulator shows the same boss HP. Failures are logged per battle and
     * the loop continues.
     */
    private void writePoolToAllBattleBosses() {
        for (PokemonBattle battle : this.battleSync.activeBattles()) {
            try {
                List<ActiveBattlePokemon> active =
                        battle.getSide2().getActivePokemon();
                if (active.isEmpty()) continue;
                ActiveBattlePokemon ap = active.get(0);
                if (ap == null) continue;
                BattlePokemon bp = ap.getBattlePokemon();
                if (bp == null) continue;
                bp.getEffectedPokemon().setCurrentHealth(this.sharedHealth.entityHealth());
            } catch (Throwable t) {
                LOGGER.debug("[bhr-pool] writePoolToAllBattleBosses failed for battle {} in raid {}",
                        battle.getBattleId(), this.raidId, t);
            }
        }
    }

    /**
     * A no-op until bindRecomputeInputs has supplied an entry, a profile and a positive base HP.
     * The new max scales with the online player count and the profile's HP multiplier;
     * SharedBossHealth.rescale adjusts current HP and clients are updated.
     */
    public void recomputeMaxHealth(int onlinePlayerCount) {
        assertServerThread();
        if (this.terminalStarted.get()) return;
        if (this.recomputeEntry == null || this.recomputeProfile == null
                || this.recomputeLeveledBaseHp <= 0) {
            return;
        }
        float newMax = WorldBossRegistry.computeMaxHealth(
                this.recomputeLeveledBaseHp,
                this.recomputeProfile,
                this.recomputeEntry,
                onlinePlayerCount,
                this.balanceProfile.dials().bossHpMultiplier());
        SharedBossHealth.Rescale rescale = this.sharedHealth.rescale(newMax);
        broadcastSharedHealth();
        LOGGER.debug("[bhr-pool] recomputeMaxHealth: raid={} oldMax={} newMax={} oldCur={} newCur={} onlinePlayers={}",
                this.raidId, rescale.oldMax(), rescale.newMax(), rescale.oldCurrent(), rescale.newCurrent(), onlinePlayerCount);
    }

    /**
     * Falls back to tick 0 when the level has no server.
     */
    private long currentServerTick() {
        MinecraftServer server = this.raidLevel.method_8503();
        return server == null ? 0L : (long) server.method_3780();
    }

    /**
     * Registers an effect this raid is about to push into the listed battles, with an expiry
     * ttlTicks after the current tick. consumeOriginatedEffect later matches the echo so it is not
     * propagated again.
     */
    public void registerOrigination(
            EffectKind kind, String payloadKey, Set<UUID> expectedBattleIds, int ttlTicks) {
        assertServerThread();
        this.battleSync.originations().register(
                kind, payloadKey, expectedBattleIds, currentServerTick(), ttlTicks);
    }

    public Set<UUID> activeBattleIds() {
        Set<UUID> ids = new HashSet<>();
        for (PokemonBattle b : this.battleSync.activeBattles()) {
            ids.add(b.getBattleId());
        }
        return ids;
    }

    /**
     * Changes only the shared snapshot, clamped to -6..6: 5 plus 3 gives 6, and -4 plus -5 gives
     * -6. Nothing is sent to battles here.
     */
    public void applyBossBoostStageDelta(String showdownStatId, int delta) {
        assertServerThread();
        Map<String, Integer> boosts = this.battleSync.bossBoostStages();
        int next = boosts.getOrDefault(showdownStatId, 0) + delta;
        next = Math.max(-6, Math.min(6, next));
        boosts.put(showdownStatId, next);
    }

    public void clearBossBoostStages() {
        assertServerThread();
        this.battleSync.bossBoostStages().clear();
    }

    /**
     * True when a matching registered origination for this battle is found and used up at the
     * current tick.
     */
    public boolean consumeOriginatedEffect(UUID battleId, EffectKind kind, String payloadKey) {
        assertServerThread();
        return this.battleSync.originations().consume(
                battleId, kind, payloadKey, currentServerTick());
    }

    /**
     * Created on first use, so detachBattle checks the field directly rather than creating one
     * just to clean up.
     */
    public RaidShowdownEffects showdownEffects() {
        if (this.showdownEffects == null) {
            this.showdownEffects = new RaidShowdownEffects(this);
        }
        return this.showdownEffects;
    }

    /**
     * Binds once. A count of zero or less is ignored and leaves shields unbound, so a later call
     * can still bind them.
     */
    public void bindShields(int shieldCount, long shieldSeed) {
        assertServerThread();
        if (this.sharedHealth.shieldsBound() || shieldCount <= 0) {
            return;
        }
        this.sharedHealth.bindShields(shieldCount);
        this.shieldRngSeed = shieldSeed;
        LOGGER.debug("[bhr-shield] bound {} shields for raid {} (boundaries {})",
                shieldCount, this.raidId, Arrays.toString(this.sharedHealth.shieldBoundaries()));
    }

    /**
     * Negative stages clamp to 0. The snapshot is seeded only when showdownOrigination is on;
     * observeTurn sends the matching per-battle boosts on each simulator's first observed turn.
     */
    public void bindPushTax(int stages) {
        assertServerThread();
        if (this.pushTaxBound) {
            return;
        }
        this.pushTaxBound = true;
        this.pushTaxStages = Math.max(0, stages);
        if (this.configSnapshot.features().showdownOrigination() && this.pushTaxStages > 0) {
            // Seed the tax into the boss boost snapshot on ATK and SPA.
            applyBossBoostStageDelta(BattleStat.ATK.showdownId(), this.pushTaxStages);
            applyBossBoostStageDelta(BattleStat.SPA.showdownId(), this.pushTaxStages);
        }
        LOGGER.debug("[bhr-pushtax] bound {} stages for raid {} (origination={})",
                this.pushTaxStages, this.raidId, this.configSnapshot.features().showdownOrigination());
        if (CombatDiag.enabled()) {
            String tail;
            if (this.pushTaxStages <= 0) tail = " (free stage — no tax)";
            else if (this.configSnapshot.features().showdownOrigination()) tail = " -> seeded snapshot " + bossBoostStagesView();
            else tail = " -> COMPUTED ONLY (SHOWDOWN_ORIGINATION=off — boss stays un-boosted)";
            CombatDiag.log("boost", "raid={} push-tax bound {} stages on ATK+SPA{}",
                    CombatDiag.id8(this.raidId), this.pushTaxStages, tail);
        }
    }

    public int pushTaxStages() {
        return this.pushTaxStages;
    }

    /**
     * The ratio is 0 when max is not positive, so a pool of 250 of 1000 sends 250 and 0.25. Each
     * battle's boss slot is resolved from its PNX to its actor. Any lookup failure skips that
     * battle and is logged once per battle.
     */
    public void broadcastSharedHealth() {
        assertServerThread();
        this.hud.updateProgress();
        float cur = sharedCurrentHealth();
        float max = sharedMaxHealth();
        float ratio = max > 0 ? cur / max : 0f;
        for (PokemonBattle battle : this.battleSync.activeBattles()) {
            try {
                List<ActiveBattlePokemon> active =
                        battle.getSide2().getActivePokemon();
                if (active.isEmpty()) {
                    logPnxSkipOnce(battle);
                    continue;
                }
                String pnx = active.get(0).getPNX();
                if (pnx == null) {
                    logPnxSkipOnce(battle);
                    continue;
                }
                var actorSlot = battle.getActorAndActiveSlotFromPNX(pnx);
                if (actorSlot == null) {
                    logPnxSkipOnce(battle);
                    continue;
                }
                BattleActor actor = actorSlot.getFirst();
                if (actor == null) {
                    logPnxSkipOnce(battle);
                    continue;
                }
                // Sided update from the boss actor: absolute pool HP for its side,
                // the HP ratio for the other side.
                battle.sendSidedUpdate(actor,
                        new BattleHealthChangePacket(pnx, cur, null),
                        new BattleHealthChangePacket(pnx, ratio, null),
                        false);
            } catch (Throwable t) {
                logPnxSkipOnce(battle);
            }
        }
    }

    /**
     * pnxWarned.add returns false for battles already logged, which keeps the debug line to one
     * per battle.
     */
    private void logPnxSkipOnce(PokemonBattle battle) {
        UUID bid = battle.getBattleId();
        if (this.battleSync.pnxWarned().add(bid)) {
            LOGGER.debug("Boss pnx unavailable for battle {} in raid {}; skipping HP packet (logged once)",
                    bid, this.raidId);
        }
    }

    /**
     * Resolves without an originating battle, so every running battle may receive the force-win on
     * victory.
     */
    public void completeRaid(RaidOutcome outcome, String reason) {
        completeRaid(outcome, reason, null);
    }

    /**
     * Off-thread calls are re-queued onto the server thread instead of failing. compareAndSet lets
     * exactly one call proceed; the stored reason is normalized, while the log line shows the raw
     * value.
     */
    private void completeRaid(RaidOutcome outcome, String reason,
                              @Nullable PokemonBattle victoryOrigin) {
        MinecraftServer server = this.raidLevel.method_8503();
        if (server != null && !server.method_18854()) {
            server.execute(() -> completeRaid(outcome, reason, victoryOrigin));
            return;
        }
        if (!this.terminalStarted.compareAndSet(false, true)) {
            return;
        }
        this.terminalOutcome = outcome;
        this.terminalReason = reason == null || reason.isBlank() ? "unspecified" : reason;
        LOGGER.info("[S6] completeRaid raidId={} outcome={} reason={}", this.raidId, outcome, reason);
        doCompleteRaidInternal(outcome, reason, victoryOrigin);
    }

    /**
     * Teardown order matters: resolve state, force-win siblings, leave the registry, untag and
     * clear battles, revert anomalies, and notify clients. Hooks run next, then the outcome is
     * sent. A victory with an online participant can defer final teardown to the lease, while
     * every other path, including an exception, finalizes in the finally block.
     */
    private void doCompleteRaidInternal(RaidOutcome outcome, String reason,
                                        @Nullable PokemonBattle victoryOrigin) {
        boolean deferred = false;
        try {
            transitionTo(RaidLifecycleState.RESOLVING);
            // Captured before the anomaly session is cleared below; reading it afterwards would
            // drop any anomaly lives override.
            this.effectiveLivesBudgetAtResolution = effectiveLivesBudget();

            // Force-wins run while the battles are still tracked; once they are cleared below
            // there would be nothing to iterate.
            if (outcome == RaidOutcome.VICTORY) {
                // Send the player-victory commands to every other still-running battle
                // before the raid state is torn down.
                forceWinRemainingBattles(victoryOrigin);
            }
            // Leave the active registry before any post-victory lease can defer teardown.

            removeActive();
            // Drops any pending forced-win backstop so tickVictorySeal cannot queue another
            // resolution for this raid.
            this.battleSync.clearForcedWinBackstop();

            // Untagging makes forBattle return empty for these battles, so their later events no
            // longer reach this raid.
            for (PokemonBattle battle : this.battleSync.activeBattles()) {
                try {
                    ((IBrecherRaidBattle) battle).bhr_setRaidInstance(null);
                } catch (Throwable ignored) {
                }
            }
            this.battleSync.clearTerminal();
            this.pushTaxAppliedBattleIds.clear();

            // Runs while bossUuid is still set, so the boss entity can be found.
            revertBossEntityAnomalies();
            this.anomalySession = null;
            this.anomalyFiredIds.clear();

            this.outForStage.clear();
            this.benchCountThisStage.clear();

            // Sends the RESOLVING snapshot before the HUD is cleared, while it still tracks the
            // combat bar viewers.
            emitStateSnapshotFailSoft("RESOLVING");
            this.hud.clear();

            // Hooks run over a copy, so a hook that registers another cannot disturb the loop, and
            // each hook is isolated by its own try/catch.
            if (outcome.firesSuccessHooks()) {
                RaidSuccessContext ctx = new RaidSuccessContext(
                        this.raidId,
                        this.bossSpecies,
                        this.bossPos,
                        this.raidLevel,
                        List.copyOf(this.participantIds),
                        // Everyone who ever joined, including players who left.
                        List.copyOf(this.cumulativeParticipantIds),
                        this.maxCatches);
                for (Consumer<RaidSuccessContext> h : List.copyOf(this.successHooks)) {
                    try {
                        h.accept(ctx);
                    } catch (Throwable t) {
                        LOGGER.error("success hook threw for raid {}", this.raidId, t);
                    }
                }
                // On success the boss entity is discarded right away; on failure it stays.
                discardBoss();
            } else {
                for (Consumer<UUID> h : List.copyOf(this.failHooks)) {
                    try {
                        h.accept(this.raidId);
                    } catch (Throwable t) {
                        LOGGER.error("fail hook threw for raid {}", this.raidId, t);
                    }
                }
            }

            // Cheer counts are cleared only after the hooks have run.
            this.cheersUsed.clear();
            this.cheerTypesUsed.clear();

            emitOutcomeFailSoft(outcome);

            // Deferral needs the lease enabled, a victory, and at least one participant online.
            // Post-victory hooks run first, then the state moves to POST_VICTORY and the lease
            // starts; deferred keeps the finally block from finalizing now.
            if (this.postVictoryLease.enabled()
                    && outcome == RaidOutcome.VICTORY
                    && hasOnlinePresentParticipant()) {
                RaidSuccessContext pvCtx = new RaidSuccessContext(
                        this.raidId,
                        this.bossSpecies,
                        this.bossPos,
                        this.raidLevel,
                        List.copyOf(this.participantIds),
                        List.copyOf(this.cumulativeParticipantIds),
                        this.maxCatches);
                for (BiConsumer<BrecherRaidInstance, RaidSuccessContext> h : List.copyOf(this.postVictoryHooks)) {
                    try {
                        h.accept(this, pvCtx);
                    } catch (Throwable t) {
                        LOGGER.error("post-victory hook threw for raid {}", this.raidId, t);
                    }
                }
                transitionTo(RaidLifecycleState.POST_VICTORY);
                MinecraftServer srv = this.raidLevel.method_8503();
                this.postVictoryLease.enter(srv);
                deferred = true;
            }
        } finally {
            if (!deferred) {
                finalizeTeardown();
            }
        }
    }

    /**
     * Defaults to evicting participants.
     */
    private void finalizeTeardown() {
        finalizeTeardown(true);
    }

    private void finalizeTeardown(boolean evictParticipants) {
        this.postVictoryLease.finalizeNow(evictParticipants);
    }

    /**
     * Called by the lease once it finishes. It is valid from RESOLVING or POST_VICTORY, both of
     * which may move to CLOSED.
     */
    void onPostVictoryLeaseFinalized() {
        this.hud.clear();
        transitionTo(RaidLifecycleState.CLOSED);
        this.runtime.raidDebug().clearRaid(this.raidId);
    }

    /**
     * Counts a participant as present when the server's player list resolves them; their dimension
     * is not checked here.
     */
    private boolean hasOnlinePresentParticipant() {
        MinecraftServer srv = this.raidLevel.method_8503();
        if (srv == null) {
            return false;
        }
        for (UUID id : this.participantIds) {
            if (srv.method_3760().method_14602(id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drives every raid in its post-victory phase using the current server tick.
     */
    public static void tickPostVictory(MinecraftServer server) {
        RaidRegistry raids = ServerRuntimeContexts.require(server).raids();
        long now = server.method_3780();
        for (BrecherRaidInstance r : raids.postVictorySnapshot()) {
            r.postVictoryLease.tick(now);
        }
    }

    public void forceFinalize() {
        finalizeTeardown(true);
    }

    /**
     * Lets the caller choose whether participants are evicted during finalization.
     */
    public void forceFinalize(boolean evictParticipants) {
        finalizeTeardown(evictParticipants);
    }

    /**
     * Removes the player only from the post-victory lease's viewers.
     */
    public void requestLeave(class_3222 player) {
        assertServerThread();
        this.postVictoryLease.removeViewer(player);
    }

    /**
     * Each raid is finalized in its own try/catch so one failure does not stop the rest.
     */
    public static void finalizeAllPostVictory(MinecraftServer server) {
        for (BrecherRaidInstance r : ServerRuntimeContexts.require(server).raids().postVictorySnapshot()) {
            try {
                r.finalizeTeardown();
            } catch (Throwable t) {
                LOGGER.error("[POSTVICTORY] finalize-on-stop failed for raid {}", r.raidId, t);
            }
        }
    }

    /**
     * Does nothing after resolution has started, or when battleSync.sealVictory returns false;
     * without a server the seal tick is -1.
     */
    private void sealVictory(String reason) {
        if (this.terminalStarted.get()) {
            return;
        }
        MinecraftServer srv = this.raidLevel.method_8503();
        if (!this.battleSync.sealVictory(srv == null ? -1L : srv.method_3780())) {
            return;
        }
        LOGGER.info("[S6] sealVictory raidId={} reason={} (resolution deferred to BATTLE_VICTORY)",
                this.raidId, reason);
    }

    /**
     * Runs two checks on each active raid. When a forced-win tail is due, the backstop is consumed
     * and a dispatch tail is queued if that battle still belongs to the raid. When the seal
     * watchdog has expired, the raid completes as a victory anyway.
     */
    public static void tickVictorySeal(MinecraftServer server) {
        long now = server.method_3780();
        for (BrecherRaidInstance r : ServerRuntimeContexts.require(server).raids().activeSnapshot()) {
            if (r.battleSync.victorySealed()
                    && !r.terminalStarted.get()
                    && RaidVictoryTiming.forcedWinTailDue(now, r.battleSync.forcedWinDueTick())) {
                PokemonBattle origin = r.battleSync.consumeForcedWinBackstop();
                if (origin != null && r.isRaidBattle(origin)) {
                    // The 20 in this log matches the 20-tick delay set by
                    // scheduleForcedWinResolutionBackstop.
                    LOGGER.warn("[S6] forcewin produced no observed WinInstruction within {}t; enqueueing dispatch-tail backstop raidId={} battleId={}",
                            20L, r.raidId, origin.getBattleId());
                    r.queueVictoryResolutionAfterBattleEnd(origin);
                }
            }
            if (r.battleSync.victorySealed()
                    && !r.terminalStarted.get()
                    && RaidVictoryTiming.watchdogExpired(now, r.battleSync.victorySealedTick())) {
                LOGGER.error("[S6] victory-seal fallback firing for raid {} (no BATTLE_VICTORY/dispatch tail within {}t)",
                        r.raidId, VICTORY_SEAL_FALLBACK_TICKS);
                r.completeRaid(RaidOutcome.VICTORY, "victory-seal-fallback");
            }
        }
    }

    /**
     * Reads the live runtime config, not each raid's captured snapshot. Failures are caught per
     * raid and logged once.
     */
    public static void tickBossPresence(MinecraftServer server) {
        if (!ServerRuntimeContexts.require(server).config().features().bossAmbientMotion()) {
            return;
        }
        long now = server.method_3780();
        for (BrecherRaidInstance r : ServerRuntimeContexts.require(server).raids().activeSnapshot()) {
            try {
                r.updateBossPresence(now);
            } catch (Throwable t) {
                r.logBossPresenceSkipOnce(t);
            }
        }
    }

    private boolean bossPresenceWarned = false;

    /**
     * Only the first failure per raid is logged.
     */
    private void logBossPresenceSkipOnce(Throwable t) {
        if (!this.bossPresenceWarned) {
            this.bossPresenceWarned = true;
            LOGGER.warn("[boss-motion] ambient boss motion failed for raid {} (logged once; suppressed thereafter)",
                    this.raidId, t);
        }
    }

    /**
     * Skips unbound bosses, missing, removed or non-Pokémon entities, entities with at most 20
     * ticks lived, and entities whose beam mode is non-zero. Turns the body toward a target yaw by
     * at most BOSS_BODY_SLEW per tick and the head by at most BOSS_HEAD_SLEW, with the head offset
     * kept within BOSS_HEAD_CLAMP.
     */
    private void updateBossPresence(long now) {
        if (this.bossUuid == null || this.bossPos == null) return;
        class_1297 e = this.raidLevel.method_14190(this.bossUuid);
        if (!(e instanceof PokemonEntity boss) || boss.method_31481()) return;
        if (boss.getTicksLived() <= 20 || boss.getBeamMode() != 0) return;

        class_5819 rnd = boss.method_59922();
        if (!Float.isNaN(this.bossRestYaw)) {
            // Authored face: hold it instead of re-picking an idle heading.
            this.bossIdleYaw = this.bossRestYaw;
        } else if (now >= this.bossIdleRepickTick) {
            // The next re-pick comes BOSS_REPICK_MIN ticks from now plus a random jitter bounded
            // by BOSS_REPICK_JITTER.
            this.bossIdleRepickTick = now + BOSS_REPICK_MIN + rnd.method_43048(BOSS_REPICK_JITTER);
            // (r * 2 - 1) maps a random float from 0..1 to -1..1, so the new heading lies up to 55
            // degrees either side of the current yaw, then wrapped.
            this.bossIdleYaw = class_3532
                    .method_15393(boss.method_36454() + (rnd.method_43057() * 2.0f - 1.0f) * BOSS_IDLE_SWAY);
        }
        // Covers the case where no idle heading has been chosen yet, by falling back to the
        // entity's current yaw.
        if (Float.isNaN(this.bossIdleYaw)) {
            this.bossIdleYaw = boss.method_36454();
        }
        // Precedence: active opposing battle Pokemon, then the nearest participant, then idle/rest.
        class_1297 battleTarget = nearestBattleOpponent(boss);
        class_3222 participantTarget =
                battleTarget == null ? nearestParticipant(boss, BOSS_LOOK_RANGE) : null;
        // BossFacingPolicy receives the idle heading and two nullable target yaws; the participant
        // yaw is null whenever a battle target was found.
        float target = BossFacingPolicy.selectYaw(
                this.bossIdleYaw,
                facingYaw(boss, battleTarget),
                facingYaw(boss, participantTarget));

        float body = class_3532.method_15388(boss.method_36454(), target, BOSS_BODY_SLEW);
        boss.method_36456(body);
        boss.field_6283 = body;
        float head = class_3532.method_15388(boss.method_5791(), target, BOSS_HEAD_SLEW);
        // The head offset from the body is wrapped and clamped to ±70 degrees: a head 100 degrees
        // right of the body ends up 70 degrees right.
        float off = class_3532.method_15363(
                class_3532.method_15393(head - body), -BOSS_HEAD_CLAMP, BOSS_HEAD_CLAMP);
        boss.method_5847(body + off);
    }

    /**
     * Converts the atan2 of the horizontal offset to degrees and subtracts 90. A target straight
     * along +z gives 90 - 90 = 0; one straight along +x gives 0 - 90 = -90.
     */
    @Nullable
    private static Float facingYaw(
            class_1297 boss,
            @Nullable class_1297 target) {
        if (target == null) return null;
        double dx = target.method_23317() - boss.method_23317();
        double dz = target.method_23321() - boss.method_23321();
        return (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
    }

    /**
     * Compares squared distances, so the 28-block look range becomes 784. Only online participants
     * in the raid level count, and a tie within range goes to the later player, because the check
     * uses <=.
     */
    @Nullable
    private class_3222 nearestParticipant(
            class_1297 boss, double maxDist) {
        MinecraftServer srv = this.raidLevel.method_8503();
        if (srv == null) return null;
        class_3222 best = null;
        double bestSq = maxDist * maxDist;
        for (UUID id : this.participantIds) {
            class_3222 p = srv.method_3760().method_14602(id);
            if (p == null || p.method_37908() != this.raidLevel) continue;
            double dsq = p.method_5858(boss);
            if (dsq <= bestSq) {
                bestSq = dsq;
                best = p;
            }
        }
        return best;
    }

    // The nearest live Pokemon on the players' side of any raid battle.
    @Nullable
    private class_1297 nearestBattleOpponent(
            class_1297 boss) {
        // Starts from Double.MAX_VALUE, so any live entity in the raid level qualifies with no
        // range limit. Ties keep the earlier entity because the check is strict, and a battle that
        // throws is skipped.
        class_1297 best = null;
        double bestSq = Double.MAX_VALUE;
        for (PokemonBattle b : this.battleSync.activeBattles()) {
            try {
                List<ActiveBattlePokemon> act =
                        b.getSide1().getActivePokemon();
                for (ActiveBattlePokemon abp : act) {
                    if (abp == null) continue;
                    BattlePokemon bp = abp.getBattlePokemon();
                    if (bp == null) continue;
                    var ent = bp.getEntity();
                    if (ent == null || ent.method_31481()) continue;
                    if (ent.method_37908() != this.raidLevel) continue;
                    double dsq = ent.method_5858(boss);
                    if (dsq < bestSq) {
                        bestSq = dsq;
                        best = ent;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return best;
    }

    /**
     * Removes the boss only if it is still loaded and not already removed.
     */
    private void discardBoss() {
        if (this.bossUuid == null) return;
        class_1297 e = this.raidLevel.method_14190(this.bossUuid);
        if (e != null && !e.method_31481()) {
            e.method_31472();
        }
    }

    /**
     * Restores the boss entity's ability and held item from the snapshots taken by
     * boss-entity anomalies, so the changes don't outlast the raid.
     *
     * <p>Best-effort: errors are logged at ERROR level but not propagated.
     */
    private void revertBossEntityAnomalies() {
        // Read + clear in one step so a repeated call cannot double-revert.
        String abilityId = this.anomalyOriginalAbilityId;
        class_1799 heldSnapshot = this.anomalyOriginalHeldItem;
        if (abilityId == null && heldSnapshot == null) return;
        this.anomalyOriginalAbilityId = null;
        this.anomalyOriginalHeldItem = null;

        // The snapshots are already cleared, so an early return here (no boss, removed entity or
        // no Pokémon) means the revert will not be tried again.
        try {
            if (this.bossUuid == null) return;
            var e = this.raidLevel.method_14190(this.bossUuid);
            if (e == null || e.method_31481()) return;
            if (!(e instanceof PokemonEntity pokEntity)) return;
            Pokemon pokemon = pokEntity.getPokemon();
            if (pokemon == null) return;

            if (abilityId != null) {
                // An ability id missing from the registry is only logged; the held item is still
                // restored below.
                AbilityTemplate original = Abilities.get(abilityId);
                if (original != null) {
                    pokemon.updateAbility(original.create(false, Priority.LOWEST));
                    LOGGER.debug("[S17] Reverted boss ability to '{}' for raid {}", abilityId, this.raidId);
                } else {
                    LOGGER.warn("[S17] Could not restore boss ability '{}' for raid {} — ability not found in registry", abilityId, this.raidId);
                }
            }
            if (heldSnapshot != null) {
                pokemon.swapHeldItem(heldSnapshot, false, false);
                LOGGER.debug("[S17] Reverted boss held item for raid {}", this.raidId);
            }
        } catch (Throwable t) {
            LOGGER.error("[S17] revertBossEntityAnomalies failed for raid {} (boss entity may have stale ability/item)",
                    this.raidId, t);
        }
    }

    /**
     * The snapshot mutator decides whether anything changed; if it throws or returns anything but
     * TRUE, no battle is touched. On change, the context mutator is dispatched into the origin
     * battle and then, through updateBattleContext, into every sibling; each dispatched step
     * re-checks terminalStarted.
     */
    public void originateBossBoostState(
            PokemonBattle origin,
            Function<Map<String, Integer>, Boolean> mutateSnapshot,
            Consumer<PokemonBattle> contextMutator) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        boolean changed;
        try {
            changed = Boolean.TRUE.equals(mutateSnapshot.apply(this.battleSync.bossBoostStages()));
        } catch (Throwable t) {
            return;
        }
        if (!changed) {
            return;
        }
        origin.dispatch(() -> {
            if (this.terminalStarted.get()) {
                return DispatchResultKt.getGO();
            }
            try {
                contextMutator.accept(origin);
            } catch (Throwable t) {
                logFidelitySyncSkipOnce(origin);
            }
            return DispatchResultKt.getGO();
        });
        updateBattleContext(origin, contextMutator);
    }

    /**
     * The labeled block lets early exits skip only the HP bookkeeping, so the anomaly tick and
     * drift check below still run. On the first observed turn of a battle, the boss HP is recorded
     * as a baseline and the pool is broadcast. The volatile is injected, the push tax is sent
     * once, and the boost snapshot is replayed in that order, so replayed boosts land after the
     * volatile is in place.
     */
    public void observeTurn(PokemonBattle battle) {
        turnObservation:
        try {
            this.battleSync.observeTurn(battle.getTurn());

            // Side-2 (boss) is single-Pokémon so reading slot 0 is unambiguous.
            List<ActiveBattlePokemon> active = battle.getSide2().getActivePokemon();
            if (active.isEmpty()) break turnObservation;
            ActiveBattlePokemon abp = active.get(0);
            if (abp == null) break turnObservation;
            BattlePokemon bp = abp.getBattlePokemon();
            if (bp == null) break turnObservation;
            float currentHp = bp.getHealth();
            UUID bid = battle.getBattleId();

            if (this.configSnapshot.features().facetSystem()) {
                this.runtime.facetEngine().applyToBattle(this, battle);
            }

            // First observation of this simulator: record the baseline HP and set it up.
            Float lastHp = this.battleSync.lastBossHp().get(bid);
            if (lastHp == null) {
                this.battleSync.lastBossHp().put(bid, currentHp);
                broadcastSharedHealth();
                attachBossVolatile(battle);
                // Push tax: boost ATK and SPA once per simulator.
                if (this.configSnapshot.features().showdownOrigination() && this.pushTaxStages > 0
                        && this.pushTaxAppliedBattleIds.add(bid)) {
                    showdownEffects().boostBossOnBattle(bid, BattleStat.ATK, this.pushTaxStages);
                    showdownEffects().boostBossOnBattle(bid, BattleStat.SPA, this.pushTaxStages);
                }
                // Replay the current boss boost snapshot after the volatile is attached.
                showdownEffects().replayBossBoostSnapshotOnBattle(bid);
                break turnObservation;
            }

            this.battleSync.lastBossHp().put(bid, currentHp);
            float delta = lastHp - currentHp;
            // A drop in the simulator's boss HP before any raid damage has been recorded counts
            // toward the watchdog as a turn without pool damage.
            if (delta > 0 && !this.firstRaidDamageLogged) {

                recordAttackTurnWithoutDamage(bid);
            }
        } catch (Throwable t) {
            LOGGER.debug("observeTurn error in raid {} battle {}: {}", this.raidId,
                    battle.getBattleId(), t.getMessage());
        }

        // Anomaly turn-boundary tick.
        if (this.configSnapshot.features().anomalySystem() && this.anomalySession != null) {
            this.runtime.anomalyEngine().onObserveTurn(this, battle);
        }

        // Log a desync when any battle's turn drifts more than TURN_DRIFT_THRESHOLD
        // from the median turn across the raid's battles.
        if (this.configSnapshot.features().battleTurnDriftLog()) try {
            // The median is the element at index size/2, the upper middle for an even count. Turns
            // {3,4,8} give median 4 and max delta 4, which exceeds 2 and is logged; {5,7} give
            // median 7 and delta 2, which is not.
            Map<UUID, Integer> turnsByBattle = this.battleSync.battleTurnNumbers();
            turnsByBattle.put(battle.getBattleId(), battle.getTurn());
            if (turnsByBattle.size() >= 2) {
                List<Integer> turns = new ArrayList<>(turnsByBattle.values());
                Collections.sort(turns);
                int median = turns.get(turns.size() / 2);
                int maxDelta = 0;
                for (int t : turns) {
                    maxDelta = Math.max(maxDelta, Math.abs(t - median));
                }
                if (maxDelta > TURN_DRIFT_THRESHOLD) {
                    this.runtime.raidDebug().logDesync(this.raidId,
                            "turn-drift maxDelta=" + maxDelta + " median=" + median
                                    + " turns=" + turnsByBattle);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves the raid as a victory with this battle as origin, so it is excluded from the
     * force-win fanout.
     */
    public void onBattleVictory(PokemonBattle battle) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        CombatDiag.log("terminal", "BATTLE_VICTORY raid={} battle={}", this.raidId, battle.getBattleId());
        completeRaid(RaidOutcome.VICTORY, "battle-victory", battle);
    }

    /**
     * A defeat after the pool is sealed resolves as a victory; otherwise the players are benched,
     * and a wipe fails the raid.
     */
    public void onParticipantDefeated(PokemonBattle battle) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        // A sealed victory means the boss pool already hit zero; the defeat
        // resolves as a victory, not a lives event.
        if (this.battleSync.victorySealed()) {
            completeRaid(RaidOutcome.VICTORY, "victory-sealed-then-defeat");
            return;
        }
        onParticipantOut(battle, "defeated", RaidOutcome.FAILED);
    }

    /**
     * A flee after the pool is sealed also resolves as a victory; otherwise the players are
     * benched, and a wipe ends the raid as FLED.
     */
    public void onBattleFled(PokemonBattle battle) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        if (this.battleSync.victorySealed()) {
            completeRaid(RaidOutcome.VICTORY, "victory-sealed-then-fled");
            return;
        }
        onParticipantOut(battle, "fled", RaidOutcome.FLED);
    }

    /**
     * Detaches the battle first, then benches each participant in it. Every benched player gets an
     * out message and, when lives are limited, their remaining lives. If nobody can still keep the
     * stage alive, the raid completes with the wipe outcome; otherwise clients receive a fresh
     * snapshot.
     */
    private void onParticipantOut(PokemonBattle battle, String reason, RaidOutcome wipeOutcome) {
        detachBattle(battle);
        List<class_3222> players;
        try {
            players = battle.getPlayers();
        } catch (Throwable t) {
            players = List.of();
        }
        for (class_3222 p : players) {
            if (!this.participantIds.contains(p.method_5667())) continue;
            // Set.add returns false for a player already benched, so a second out event in the
            // same stage spends no extra life and adds no defeat or flee.
            if (this.outForStage.add(p.method_5667())) {
                this.benchCountThisStage.merge(p.method_5667(), 1, Integer::sum);
                this.livesSpent++;
                if ("defeated".equals(reason)) this.participantDefeats++;
                else if ("fled".equals(reason)) this.participantFlees++;
            }
            try {
                p.method_43496(class_2561.method_43471(
                        "brecher_hyperspace_rifts.raid.participant_out." + reason));
            } catch (Throwable ignored) {
            }
            try {
                int remaining = livesRemainingFor(p.method_5667());
                if (remaining != Integer.MAX_VALUE) {
                    p.method_43496(remaining > 0
                            ? class_2561.method_43469(
                                    "brecher_hyperspace_rifts.raid.lives.remaining", remaining)
                            : class_2561.method_43471(
                                    "brecher_hyperspace_rifts.raid.lives.spent"));
                }
            } catch (Throwable ignored) {
            }
        }
        LOGGER.info("[S6] participant-out ({}) raid={} benched={}/{} battlesLeft={}",
                reason, this.raidId, this.outForStage.size(),
                this.participantIds.size(), this.battleSync.activeCount());
        if (!anyParticipantCanFight()) {
            completeRaid(wipeOutcome, "party-wipe-" + reason);
        } else {
            emitStateSnapshotFailSoft("participant-out");
        }
    }

    /**
     * Returns false for battles not tracked. Untagging sits in finally, so the battle is cut loose
     * from the raid even if the Showdown cleanup throws.
     */
    private boolean detachBattle(PokemonBattle battle) {
        if (!this.battleSync.removeBattle(battle)) return false;
        UUID battleId = battle.getBattleId();
        this.pushTaxAppliedBattleIds.remove(battleId);
        try {
            try {
                if (this.showdownEffects != null) this.showdownEffects.forgetBattle(battleId);
            } catch (Throwable t) {
                LOGGER.debug("Showdown cleanup failed while detaching battle {} from raid {} (continuing)",
                        battleId, this.raidId, t);
            }
        } finally {
            try {
                ((IBrecherRaidBattle) battle).bhr_setRaidInstance(null);
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * Combines a scan of tracked battles with the registry's current battle for the player,
     * counted only when this raid tracks it. The identity set stops the same battle from appearing
     * twice.
     */
    private List<PokemonBattle> trackedBattlesFor(class_3222 player) {
        Set<PokemonBattle> tracked = this.battleSync.activeBattles();
        Set<PokemonBattle> matches = Collections.newSetFromMap(new IdentityHashMap<>());
        UUID playerId = player.method_5667();
        for (PokemonBattle battle : tracked) {
            try {
                if (battle.getPlayers().stream().anyMatch(p -> playerId.equals(p.method_5667()))) {
                    matches.add(battle);
                }
            } catch (Throwable t) {
                LOGGER.debug("Could not inspect players for battle {} while withdrawing {} from raid {}",
                        battle.getBattleId(), playerId, this.raidId, t);
            }
        }
        try {
            PokemonBattle current = BattleRegistry.getBattleByParticipatingPlayer(player);
            if (current != null && this.battleSync.contains(current)) {
                matches.add(current);
            }
        } catch (Throwable t) {
            LOGGER.debug("Could not resolve current battle while withdrawing {} from raid {}",
                    playerId, this.raidId, t);
        }
        return List.copyOf(matches);
    }

    /**
     * Keeps cumulative membership and the stage bench count; only current membership, join HP and
     * bench status are dropped.
     */
    private void removeCurrentParticipant(class_3222 player) {
        this.hud.removePlayer(player);
        this.participantIds.remove(player.method_5667());
        this.bossHpAtJoin.remove(player.method_5667());
        this.outForStage.remove(player.method_5667());
    }

    /**
     * Battles are detached before they are stopped, so anything stop() triggers finds no raid
     * through forBattle. The raid is never completed here; the result tells the caller whether the
     * party emptied or can no longer fight.
     */
    public VoluntaryWithdrawalResult withdrawParticipant(class_3222 player) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return VoluntaryWithdrawalResult.TERMINAL;
        }
        if (!this.participantIds.contains(player.method_5667())) {
            return VoluntaryWithdrawalResult.NOT_PARTICIPANT;
        }

        List<PokemonBattle> playerBattles = trackedBattlesFor(player);
        List<PokemonBattle> detachedBattles = new ArrayList<>();
        for (PokemonBattle battle : playerBattles) {
            if (detachBattle(battle)) {
                detachedBattles.add(battle);
            }
        }
        removeCurrentParticipant(player);
        for (PokemonBattle battle : detachedBattles) {
            try {
                battle.stop();
            } catch (Throwable t) {
                LOGGER.error("Failed to stop withdrawn participant {} battle {} in raid {} "
                                + "(detached; continuing)",
                        player.method_5667(), battle.getBattleId(), this.raidId, t);
            }
        }

        if (this.participantIds.isEmpty()) {
            return VoluntaryWithdrawalResult.LAST_PARTICIPANT;
        }
        if (!anyParticipantCanFight()) {
            return VoluntaryWithdrawalResult.NO_FIGHTERS_REMAIN;
        }
        recomputeMaxHealth(onlineParticipants().size());
        emitStateSnapshotFailSoft("voluntary-withdrawal");
        return VoluntaryWithdrawalResult.WITHDRAWN;
    }

    /**
     * Delegates the per-player decision to StageLivesRule using online status, bench status, bench
     * count and the shared budget. With no server the answer is false.
     */
    private boolean anyParticipantCanFight() {
        MinecraftServer srv = this.raidLevel.method_8503();
        if (srv == null) return false;
        int budget = this.effectiveLivesBudget();
        for (UUID id : this.participantIds) {
            boolean online = srv.method_3760().method_14602(id) != null;
            if (StageLivesRule.canKeepStageAlive(online,
                    this.outForStage.contains(id),
                    this.benchCountThisStage.getOrDefault(id, 0),
                    budget)) return true;
        }
        return false;
    }

    /**
     * RaidTerminalBattleFanout decides per battle from whether it is the victory origin and
     * whether it has ended. Send failures are logged at debug and skipped.
     */
    private void forceWinRemainingBattles(@Nullable PokemonBattle victoryOrigin) {
        for (PokemonBattle battle : this.battleSync.activeBattles()) {
            try {
                if (!RaidTerminalBattleFanout.shouldForceWin(
                        battle == victoryOrigin, battle.getEnded())) continue;
                // Sent straight to Showdown; failures are logged and skipped.
                ShowdownService.Companion.getService().send(
                        battle.getBattleId(), RaidVictoryCommands.playerVictory());
            } catch (Throwable t) {
                LOGGER.debug("[S6] force-win send failed for battle {} in raid {} (fail-soft)",
                        battle.getBattleId(), this.raidId, t);
            }
        }
    }

    /**
     * Covers raids in both the active and post-victory snapshots, so players stay contained during
     * the lobby phase too.
     */
    public static void tickArenaContainment(MinecraftServer server) {
        RaidRegistry raids = ServerRuntimeContexts.require(server).raids();
        for (BrecherRaidInstance r : raids.activeSnapshot()) {
            r.containParticipants(server);
        }
        for (BrecherRaidInstance r : raids.postVictorySnapshot()) {
            r.containParticipants(server);
        }
    }

    /**
     * A participant in the raid level who falls below the region's kill plane is teleported back
     * to its spawn with the rotation from recoveryRotation. field_6017 is then reset to 0, and
     * teleport failures are logged at debug.
     */
    private void containParticipants(MinecraftServer server) {
        for (UUID id : this.participantIds) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) continue;
            if (p.method_37908() != this.raidLevel) continue;
            if (p.method_23318() >= this.region.killPlaneY()) continue;
            class_243 spawn = this.region.spawnPos();
            try {
                RaidTransitService.TeleportRotation rotation =
                        RaidTransitService.recoveryRotation(this.region.layout(), p.method_36454(), p.method_36455());
                Services.platform().teleportPlayer(
                        p,
                        this.raidLevel,
                        spawn.field_1352,
                        spawn.field_1351,
                        spawn.field_1350,
                        rotation.yaw(),
                        rotation.pitch());

                p.field_6017 = 0f;
            } catch (Throwable t) {
                LOGGER.debug("[arena] void-catch teleport failed for {} in raid {}", id, this.raidId, t);
            }
        }
    }

    /**
     * Detaches the player's battles and removes them. An empty party aborts the raid, a party that
     * can no longer fight fails it, and otherwise max HP is rescaled for the smaller online count.
     */
    public void onPlayerLogout(class_3222 player) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        for (PokemonBattle battle : trackedBattlesFor(player)) {
            detachBattle(battle);
        }
        removeCurrentParticipant(player);
        if (this.participantIds.isEmpty()) {
            completeRaid(RaidOutcome.ABORTED, "last-player-logout");
        } else if (!anyParticipantCanFight()) {
            completeRaid(RaidOutcome.FAILED, "party-wipe-logout");
        } else {
            recomputeMaxHealth(onlineParticipants().size());
        }
    }

    public void registerSuccessHook(Consumer<RaidSuccessContext> hook) {
        assertServerThread();
        this.successHooks.add(hook);
    }

    /**
     * Uses a hold cap of 0.
     */
    public void enableDeferredTeardown(long windowTicks) {
        enableDeferredTeardown(windowTicks, 0L);
    }

    public void enableDeferredTeardown(long windowTicks, long holdCapTicks) {
        assertServerThread();
        this.postVictoryLease.configure(windowTicks, holdCapTicks);
    }

    public void enableLobbyBar() {
        assertServerThread();
        this.postVictoryLease.enableLobbyBar();
    }

    public void registerPostVictoryHook(BiConsumer<BrecherRaidInstance, RaidSuccessContext> hook) {
        assertServerThread();
        this.postVictoryHooks.add(hook);
    }

    /**
     * Binds the remnant id to the post-victory lease.
     */
    public void setPostVictoryRemnantId(UUID remnantId) {
        assertServerThread();
        this.postVictoryLease.bindRemnant(remnantId);
    }

    public void registerFailHook(Consumer<UUID> hook) {
        assertServerThread();
        this.failHooks.add(hook);
    }

    public void registerParticipationHook(Consumer<RaidParticipationEvent> hook) {
        assertServerThread();
        this.participationHooks.add(hook);
    }

    /**
     * Iterates a copy and isolates each hook, so one failing hook cannot stop the others or the
     * damage path that called this.
     */
    private void fireParticipation(RaidParticipationEvent e) {
        for (Consumer<RaidParticipationEvent> h : List.copyOf(this.participationHooks)) {
            try {
                h.accept(e);
            } catch (Throwable t) {
                LOGGER.error("participation hook threw for raid {}", this.raidId, t);
            }
        }
    }

    /**
     * Ignores labels that do not resolve to a PersistentStatus. A status whose origination is
     * still registered for this battle is the echo of a sync this raid pushed, so it is consumed
     * instead of being spread again.
     */
    public void propagateStatusToOtherBattles(PokemonBattle origin, String statusLabel) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        // Only persistent statuses are synced across battles.
        Status s = Statuses.getStatus(statusLabel);
        if (!(s instanceof PersistentStatus)) {
            return;
        }
        String normalized = statusLabel.toLowerCase(Locale.ROOT);
        // Skip the echo of a status this raid itself originated on that battle.
        if (consumeOriginatedEffect(origin.getBattleId(), EffectKind.PERSISTENT_STATUS, normalized)) {
            return;
        }
        showdownEffects().setBossStatusOnSiblingBattles(origin.getBattleId(), normalized);
    }

    /**
     * Propagates a cure of a persistent status on the boss from one battle to the boss in
     * every sibling battle. Mirrors {@link #propagateStatusToOtherBattles}.
     */
    public void propagateStatusCureToOtherBattles(PokemonBattle origin, String statusLabel) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        // Only persistent statuses are synced, as on the set path.
        Status s = Statuses.getStatus(statusLabel);
        if (!(s instanceof PersistentStatus)) {
            return;
        }
        String normalized = statusLabel.toLowerCase(Locale.ROOT);
        // Skip the echo of a cure this raid itself originated on that battle.
        if (consumeOriginatedEffect(origin.getBattleId(), EffectKind.PERSISTENT_STATUS_CURE, normalized)) {
            return;
        }
        showdownEffects().cureBossStatusOnSiblingBattles(origin.getBattleId(), normalized);
    }

    /**
     * Seals only; the raid resolves later through the dispatch tail, a battle victory or the
     * watchdog.
     */
    public void onPlayerVictoryInstructionFired(PokemonBattle origin) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        sealVictory("win-instruction");
    }

    /**
     * Clears the backstop first so tickVictorySeal cannot queue a second tail. The tail is queued
     * only when sealing actually holds; inside it, terminalStarted and the seal are checked again,
     * because other paths may have resolved the raid by then.
     */
    public void queueVictoryResolutionAfterBattleEnd(PokemonBattle origin) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        this.battleSync.clearForcedWinBackstop();
        sealVictory("win-instruction-tail");
        if (!this.battleSync.victorySealed()) return;
        String dispatchState = origin.getDispatchResult() == null
                ? "null" : origin.getDispatchResult().getClass().getSimpleName();
        int queuedBeforeTail = origin.getDispatches().size();
        origin.dispatchGo(() -> {
            if (!this.terminalStarted.get() && this.battleSync.victorySealed()) {
                LOGGER.info("[S6] resolving sealed victory after Cobblemon win dispatch raidId={} battleId={}",
                        this.raidId, origin.getBattleId());
                completeRaid(RaidOutcome.VICTORY, "win-instruction-dispatch-tail", origin);
            }
            return Unit.INSTANCE;
        });
        CombatDiag.log("terminal", "dispatch-tail queued raid={} battle={} dispatch={} pending={}->{}",
                this.raidId, origin.getBattleId(), dispatchState, queuedBeforeTail,
                origin.getDispatches().size());
    }

    /**
     * Seals the victory and arms a backstop due 20 ticks later, which tickVictorySeal uses if no
     * win instruction shows up. Without a server no backstop is armed.
     */
    public void scheduleForcedWinResolutionBackstop(PokemonBattle origin) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        sealVictory("forced-win");
        MinecraftServer server = this.raidLevel.method_8503();
        if (server == null) return;
        this.battleSync.scheduleForcedWinBackstop(origin,
                server.method_3780() + 20L);
    }

    /**
     * False once resolution has started, even for battles still listed.
     */
    public boolean isRaidBattle(PokemonBattle battle) {
        return !this.terminalStarted.get() && this.battleSync.contains(battle);
    }

    /**
     * Compares by identity against the first side-2 Pokémon; any lookup failure gives false.
     */
    public boolean isBossSideActivePokemon(PokemonBattle battle, Object candidate) {
        if (candidate == null) return false;
        BattlePokemon bp;
        try {
            List<ActiveBattlePokemon> active =
                    battle.getSide2().getActivePokemon();
            if (active.isEmpty()) return false;
            ActiveBattlePokemon abp = active.get(0);
            if (abp == null) return false;
            bp = abp.getBattlePokemon();
            if (bp == null) return false;
        } catch (Throwable ignored) {
            return false;
        }
        return candidate == bp;
    }

    /**
     * Returns null on an empty side, a null slot or any exception.
     */
    public BattlePokemon bossSideActiveBattlePokemon(PokemonBattle b) {
        try {
            List<ActiveBattlePokemon> act = b.getSide2()
                    .getActivePokemon();
            if (act.isEmpty()) return null;
            ActiveBattlePokemon abp = act.get(0);
            if (abp == null) return null;
            return abp.getBattlePokemon();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only the first failure per battle is logged.
     */
    private void logFidelitySyncSkipOnce(PokemonBattle b) {
        UUID bid = b.getBattleId();
        if (this.battleSync.fidelityWarned().add(bid)) {
            LOGGER.debug("Boss fidelity sync failed for battle {} in raid {}; skipping (logged once)",
                    bid, this.raidId);
        }
    }

    /**
     * Skips the origin battle and dispatches the mutator into each sibling's queue; every
     * dispatched step re-checks terminalStarted and logs mutator failures once per battle.
     */
    public void updateBattleContext(PokemonBattle origin, Consumer<PokemonBattle> contextMutator) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        for (PokemonBattle b : this.battleSync.activeBattles()) {
            if (b == origin) continue;
            b.dispatch(() -> {
                if (this.terminalStarted.get()) {
                    return DispatchResultKt.getGO();
                }
                try {
                    contextMutator.accept(b);
                } catch (Throwable t) {
                    logFidelitySyncSkipOnce(b);
                }
                return DispatchResultKt.getGO();
            });
        }
    }

    /**
     * Same snapshot gating as originateBossBoostState, but only sibling battles receive the
     * context mutator; the origin battle is left untouched.
     */
    public void updateBossBoostState(
            PokemonBattle origin,
            Function<Map<String, Integer>, Boolean> mutateSnapshot,
            Consumer<PokemonBattle> contextMutator) {
        assertServerThread();
        if (this.terminalStarted.get()) {
            return;
        }
        boolean changed;
        try {
            changed = Boolean.TRUE.equals(mutateSnapshot.apply(this.battleSync.bossBoostStages()));
        } catch (Throwable t) {
            return;
        }
        if (!changed) {
            return;
        }
        updateBattleContext(origin, contextMutator);
    }
}
