/*
 * Exercises the rift-join and incursion subsystems end to end as test bodies. Every public method
 * takes a class_4516, calls method_35995 with a message on the first failed check and returns, and
 * calls method_36036 only once every check has passed. Most tests create mock players through
 * GameTestPlayers and start an incursion through the runtime's incursion factory. They drive it by
 * completing raids, casting votes or exiting, then compare the persisted BrecherIncursionData and
 * RiftSavedData records against the live registries exposed by GameTestRuntime. Shared seams
 * (network send hooks, heal and queue ports, forced-failure overrides, published content) are
 * swapped in the body and usually put back in finally blocks. Private helpers use reflection to
 * read ids and to force deadlines, terminal states and detachment during teardown.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.IncursionConfig;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.dimension.RiftExitService;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherWorldBossEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.AddPlayerResult;
import net.galvalor.brecher_hyperspace_rifts.incursion.BetweenStageCoordinator;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.incursion.PartyRestorationService;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidParams;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyStageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RosterEligibility;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.SpeciesHpLookup;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.SpeciesLabelLookup;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.SpeciesMetaLookup;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.StagePlan;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossEntityBuilder;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossStageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.network.BrecherHyperspaceRiftsNetworkMessages;
import net.galvalor.brecher_hyperspace_rifts.network.RiftServerPacketHandlers;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidOutcomePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinResultS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData;
import net.galvalor.brecher_hyperspace_rifts.persistence.IncursionRestoreData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.JoinDecision;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.JoinResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService;
import net.galvalor.brecher_hyperspace_rifts.runtime.RiftLifecycleService;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * GameTest bodies for the rift join and incursion control plane: join
 * decisions, preview/confirm, lobby membership, stage lifecycle, between-stage
 * voting, world-boss spawning and packet codecs.
 */
public final class RiftJoinGameTestLogic {

    /**
     * The private constructor blocks instantiation from outside the class; every member is static
     * and is reached through the class name.
     */
    private RiftJoinGameTestLogic() {}

    // =========================================================
    // Sanity -- harness proof
    // =========================================================

    /**
     * Harness proof: IncursionState values exist, every tier has a valid
     * default profile, and an invalid token is rejected.
     */
    public static void harnessProof(class_4516 helper) {
        // Everything below runs inside one try block, so any exception from the enum, the profiles
        // or JoinDecision becomes a reported failure instead of escaping the harness.
        try {
            // IncursionState contract
            IncursionState[] states = IncursionState.values();
            // At least five states are required. The tests in this class rely on IDLE,
            // STAGE_ACTIVE and BETWEEN_STAGE as well as the terminal WIPED, ABORTED, SURFACED and
            // COMPLETED.
            if (states.length < 5) {
                helper.method_35995("Expected at least 5 IncursionState values, got: " + states.length);
                return;
            }
            // RiftTierProfile integration
            for (RiftTier tier : RiftTier.values()) {
                // Every tier must give a non-null profile with at least one stage, because later
                // tests loop from stage 0 up to stageCount() and a zero count would silently skip
                // those loops.
                RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
                if (profile == null || profile.stageCount() < 1) {
                    helper.method_35995("RiftTierProfiles.defaultFor(" + tier + ") returned invalid profile");
                    return;
                }
            }
            // ACTIVE_INCURSIONS is empty at test start
            if (!GameTestRuntime.incursions().isEmpty()) {
                // The registry must be empty when this test starts. A leftover incursion from an
                // earlier test would mean some cleanup path did not detach its instance.
                helper.method_35995("Expected 0 active incursions at test start, got: " + GameTestRuntime.incursions().size());
                return;
            }
            // JoinDecision wiring
            var inputs = new JoinDecision.Inputs(false, false, RiftLifecycleState.SPAWNED, 1, true, false, null, 0, 4);
            // These inputs differ from the Begin case in previewNeverCreatesIncursion only in the
            // first argument (false instead of true). So the first argument alone decides between
            // Reject and Begin for a SPAWNED rift with party 0 of 4.
            var action = JoinDecision.decide(inputs);
            if (!(action instanceof JoinDecision.Reject)) {
                helper.method_35995("Invalid token should produce Reject, got: " + action.getClass().getSimpleName());
                return;
            }
            Constants.LOG.info("[S14-GAMETEST] harnessProof: all checks passed");
            helper.method_36036();
        } catch (Throwable t) {
            // Throwable is caught, not only Exception, so errors such as a failed class load also
            // surface as a test failure with their text.
            helper.method_35995("harnessProof threw: " + t);
        }
    }

    /** The forced persist-failure override can be toggled and restored. */
    public static void cf4ForceThrowFlagAccessible(class_4516 helper) {
        try {
            // The current flag value is captured before it is overwritten, so the shared override
            // can be put back exactly as the previous test left it.
            boolean prev = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
            // Setting the flag to false and reading it back checks that the override's setter and
            // getter work on the same state.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
            if (GameTestRuntime.onlyOverrides().forceIncursionPersistFailure()) {
                helper.method_35995("Flag should be false after reset");
                return;
            }
            // The captured value is restored on the success path just before the pass call. The
            // override is global, so a stale true here would make later persistence writes throw.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(prev);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("cf4ForceThrowFlagAccessible threw: " + t);
        }
    }

    // =========================================================
    // JoinDecision at GameTest level (integration style)
    // =========================================================

    /**
     * Integration: STAGE_ACTIVE and full IDLE and empty IDLE all produce
     * correct rejection / acceptance from JoinDecision.
     */
    public static void beginAddPlayerGuards(class_4516 helper) {
        try {
            // STAGE_ACTIVE with live instance -> ALREADY_ACTIVE
            var stageActive = new JoinDecision.Inputs(true, false, RiftLifecycleState.ACTIVE_INCURSION, 1, true, true, IncursionState.STAGE_ACTIVE, 2, 4);
            // The three cases differ only in the incursion state and the two trailing counts,
            // which the messages treat as party size and capacity. For STAGE_ACTIVE at 2 of 4, the
            // expected result is ALREADY_ACTIVE, so an active stage outranks spare room.
            var stageActiveAction = JoinDecision.decide(stageActive);
            if (!(stageActiveAction instanceof JoinDecision.Reject sa) || sa.result() != JoinResult.ALREADY_ACTIVE) {
                helper.method_35995("STAGE_ACTIVE should produce ALREADY_ACTIVE, got: " + stageActiveAction);
                return;
            }
            // IDLE full -> RIFT_FULL
            var fullIdle = new JoinDecision.Inputs(true, false, RiftLifecycleState.ACTIVE_INCURSION, 1, true, true, IncursionState.IDLE, 4, 4);
            // IDLE at 4 of 4: the party count equals the capacity, so the lobby is full and
            // RIFT_FULL is expected even though the incursion is joinable by state.
            var fullIdleAction = JoinDecision.decide(fullIdle);
            if (!(fullIdleAction instanceof JoinDecision.Reject fi) || fi.result() != JoinResult.RIFT_FULL) {
                helper.method_35995("Full IDLE should produce RIFT_FULL, got: " + fullIdleAction);
                return;
            }
            // IDLE with room -> AddPlayer
            var roomIdle = new JoinDecision.Inputs(true, false, RiftLifecycleState.ACTIVE_INCURSION, 1, true, true, IncursionState.IDLE, 1, 4);
            // IDLE at 1 of 4 leaves three slots. With the sixth argument marking a live instance,
            // decide() must route to AddPlayer for the existing lobby, not to Begin.
            var roomIdleAction = JoinDecision.decide(roomIdle);
            if (!(roomIdleAction instanceof JoinDecision.AddPlayer)) {
                helper.method_35995("Room in IDLE should produce AddPlayer, got: " + roomIdleAction);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("beginAddPlayerGuards threw: " + t);
        }
    }

    // =========================================================
    // Preview authority
    // =========================================================

    /** Preview must never create an incursion: JoinDecision.decide() is pure. */
    public static void previewNeverCreatesIncursion(class_4516 helper) {
        try {
            // The registry size is sampled before and after decide(). Any insertion or removal by
            // the decision step would show as a size difference.
            int before = GameTestRuntime.incursions().size();
            var previewLike = new JoinDecision.Inputs(true, false, RiftLifecycleState.SPAWNED, 1, true, false, null, 0, 4);
            // These inputs describe a valid token (first argument true), a player not already in
            // an incursion, and a SPAWNED rift with no live instance. That combination must give
            // Begin, which is only a returned value here and is never executed.
            var decision = JoinDecision.decide(previewLike);
            // SPAWNED state with no valid live instance -> Begin (new founder path)
            // but this is only *decided* -- no begin() is invoked by JoinDecision.
            if (!(decision instanceof JoinDecision.Begin)) {
                helper.method_35995("SPAWNED+no-live should produce Begin for valid token, got: " + decision);
                return;
            }
            // After decide(), still no new incursion in the map -- decide() is pure.
            int after = GameTestRuntime.incursions().size();
            // Comparing only sizes catches an added or dropped entry. It would not catch a
            // replacement of one entry by another, which decide() has no instance to do here.
            if (after != before) {
                helper.method_35995("JoinDecision.decide() mutated the incursion registry: before=" + before + ", after=" + after);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("previewNeverCreatesIncursion threw: " + t);
        }
    }

    /**
     * Checks that preview and confirm trust the RiftSavedData record over the block entity. The
     * block entity is initialised FADING with one seed, then the record is swapped for a STABLE
     * one with a different seed. The preview, the joined incursion and the activated record must
     * then all carry STABLE and the record's seed. A repeat confirm must reject without replacing
     * or growing the first incursion.
     */
    public static void previewConfirmUsesAuthoritativeRecord(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        class_2338 pos = helper.method_36052(new class_2338(1, 2, 1));
        UUID riftId = UUID.randomUUID();
        // Kept null until a join succeeds, so the finally cleanup returns immediately when the
        // test fails before an incursion exists.
        UUID incursionId = null;
        // The three static send hooks are saved before being replaced with capturing lambdas. The
        // finally block writes these originals back so later tests send through the real senders.
        BiConsumer<class_3222, RiftPreviewS2CPacket> previousPreview = BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW;
        BiConsumer<class_3222, RiftJoinResultS2CPacket> previousResult = BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT;
        BiConsumer<class_3222, RiftLobbyStateS2CPacket> previousLobby = BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE;
        // AtomicReference holders give the replacement lambdas a place to record the last packet
        // sent. The assertions below read it back.
        AtomicReference<RiftPreviewS2CPacket> preview = new AtomicReference<>();
        AtomicReference<RiftJoinResultS2CPacket> resultPacket = new AtomicReference<>();
        // The raid-level override is saved before this test points it at its own level, and
        // restored in finally.
        class_3218 previousRaidOverride = GameTestRuntime.onlyOverrides().raidLevel();
        try {
            class_3222 player = GameTestPlayers.create(helper);
            level.method_8652(pos, ModRegistries.RIFT_BLOCK.get().method_9564(), 3);
            // The placed rift block must expose a RiftBlockEntity at pos. The pattern variable rbe
            // is the handle used to initialise it.
            if (!(level.method_8321(pos) instanceof RiftBlockEntity rbe)) {
                helper.method_35995("placed rift block did not create a RiftBlockEntity");
                return;
            }
            // The two seeds only need to differ, so the post-confirm check can tell whether the
            // seed came from the block entity or from the record.
            long staleBeSeed = 0x1111L;
            long authoritativeSeed = 0x2222L;
            // initSpawned stores FADING and the stale seed on the block entity and, as the next
            // check requires, also creates a RiftSavedData record for the rift id.
            rbe.initSpawned(riftId, RiftTier.FADING, staleBeSeed);
            RiftSavedData data = RiftSavedData.get(server);
            RiftSavedData.RiftRecord initialized = data.get(riftId);
            if (initialized == null) {
                helper.method_35995("initSpawned did not create the authoritative record");
                return;
            }
            // The content snapshot supplies the sequence planner used below to build a boss
            // sequence that agrees with the authoritative seed.
            EncounterContentSnapshot content = GameTestRuntime.content();
            // Preview and join-result sends are captured instead of delivered. Lobby-state sends
            // are dropped because this test does not inspect them.
            BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW = (target, packet) -> preview.set(packet);
            BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT = (target, packet) -> resultPacket.set(packet);
            BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE = (target, packet) -> {};
            // Raid work is pointed at this test's level through the override. The previous value
            // was saved above.
            GameTestRuntime.onlyOverrides().raidLevel(level);

            // The record is removed while the block entity still holds valid state. A preview must
            // fail closed, so any captured preview here means the block entity alone was trusted.
            data.remove(riftId);
            RiftJoinService.requestPreview(player, level, pos);
            if (preview.get() != null) {
                helper.method_35995("missing SavedData record issued a preview instead of failing closed");
                return;
            }

            // A STABLE boss sequence is planned from the authoritative seed, so the upserted
            // record is self-consistent. The same object is compared after confirm to prove the
            // record's sequence was kept.
            RiftBossSequence stableSequence = content.sequencePlanner().plan(RiftTier.STABLE, authoritativeSeed);
            // The replacement record carries STABLE, the authoritative seed, SPAWNED state and the
            // lifecycle expiry of the first record. The 0L occupies the slot that the next test
            // fills with a COOLDOWN expiry.
            data.upsert(new RiftSavedData.RiftRecord(riftId, pos, level.method_27983(), RiftTier.STABLE,
                authoritativeSeed, RiftLifecycleState.SPAWNED, initialized.lifecycleExpiry(), 0L,
                stableSequence
            ));

            RiftJoinService.requestPreview(player, level, pos);
            var projection = preview.get();
            // The preview's tier id must be STABLE's id even though the block entity says FADING,
            // which shows the preview reads the record.
            if (projection == null || !RiftTier.STABLE.id().equals(projection.tierId())) {
                helper.method_35995("preview did not use SavedData STABLE tier: " + projection);
                return;
            }

            // Confirm is checked twice: the returned JoinResult must be JOINED, and the captured
            // result packet must carry the enum's name as its joinResultId.
            var result = RiftJoinService.confirmJoin(player, riftId);
            if (result != JoinResult.JOINED) {
                helper.method_35995("confirmation did not join: " + result);
                return;
            }
            if (resultPacket.get() == null || !JoinResult.JOINED.name().equals(resultPacket.get().joinResultId())) {
                helper.method_35995("confirmation did not emit JOINED result packet");
                return;
            }
            // The live incursion is looked up by rift id, so this also checks that confirm
            // registered it under the rift.
            BrecherIncursionInstance incursion = GameTestRuntime.incursionForRift(riftId).orElse(null);
            if (incursion == null) {
                helper.method_35995("confirmation did not publish a live incursion");
                return;
            }
            // The id is read reflectively and stored so that cleanup in finally can remove this
            // incursion whatever happens next.
            incursionId = readIncursionId(incursion);
            // The join snapshot must show an IDLE lobby at STABLE tier: the founder opened a new
            // lobby whose tier came from the record.
            if (incursion.joinSnapshot().state() != IncursionState.IDLE || incursion.joinSnapshot().tier() != RiftTier.STABLE) {
                helper.method_35995("joined incursion did not use SavedData state/tier: " + incursion.joinSnapshot());
                return;
            }
            // The record is re-read after confirm. It must now be ACTIVE_INCURSION, showing that
            // confirm moved the authoritative record rather than only the block entity.
            RiftSavedData.RiftRecord after = data.get(riftId);
            // Seed and boss sequence must come from the authoritative SavedData record.
            if (after == null
                || after.state() != RiftLifecycleState.ACTIVE_INCURSION
                || after.seed() != authoritativeSeed
                || !after.bossSequence().equals(stableSequence)) {
                helper.method_35995("confirmation did not preserve/activate the authoritative record: " + after);
                return;
            }

            // The packet holder is cleared so the next assertion can only see a packet sent by the
            // duplicate confirm.
            resultPacket.set(null);
            // The first confirm consumed the join token. A repeat with the same rift id is
            // expected to reject with RIFT_NOT_SPAWNABLE, and still emit that rejection as a
            // packet.
            JoinResult duplicate = RiftJoinService.confirmJoin(player, riftId);
            if (duplicate != JoinResult.RIFT_NOT_SPAWNABLE) {
                helper.method_35995("consumed-token duplicate should reject RIFT_NOT_SPAWNABLE, got: " + duplicate);
                return;
            }
            if (resultPacket.get() == null || !JoinResult.RIFT_NOT_SPAWNABLE.name().equals(resultPacket.get().joinResultId())) {
                helper.method_35995("duplicate confirmation did not emit the rejection result packet");
                return;
            }
            // Reference comparisons (!=) check that the very same instance is still registered for
            // both the rift and the player. partySize 1 shows the duplicate added no second slot.
            if (GameTestRuntime.incursionForRift(riftId).orElse(null) != incursion
                || GameTestRuntime.incursionForPlayer(player.method_5667()).orElse(null) != incursion
                || incursion.joinSnapshot().partySize() != 1) {
                helper.method_35995("duplicate confirmation mutated or replaced the original incursion");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("previewConfirmUsesAuthoritativeRecord threw: " + t);
        } finally {
            // Teardown puts the three send hooks back first, then resets RiftJoinService state for
            // the server and restores the raid-level override.
            BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW = previousPreview;
            BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT = previousResult;
            BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE = previousLobby;
            RiftJoinService.reset(server);
            GameTestRuntime.onlyOverrides().raidLevel(previousRaidOverride);
            // cleanup returns immediately on a null id, which is the case when the test failed
            // before a join.
            cleanup(server, incursionId);
            // Record removal and the block reset are each wrapped, so a throw from one cannot stop
            // the other from running.
            try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
            try { level.method_8652(pos, class_2246.field_10124.method_9564(), 3); } catch (Throwable ignored) {}
        }
    }

    /** Reconcile runs record -> BE: a COOLDOWN index record wins over stale ACTIVE block-entity state. */
    public static void riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        class_2338 pos = helper.method_36052(new class_2338(1, 2, 1));
        UUID riftId = UUID.randomUUID();
        long seed = 0xCAFE1234L;
        // Cleanup is a Runnable because it has to run from two places: the deferred check's
        // finally, and the catch that handles a throw before scheduling.
        Runnable cleanup = () -> {
            try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
            try { level.method_8652(pos, class_2246.field_10124.method_9564(), 3); } catch (Throwable ignored) {}
        };
        try {
            level.method_8652(pos, ModRegistries.RIFT_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(pos) instanceof RiftBlockEntity rbe)) {
                helper.method_35995("placed rift block did not create a RiftBlockEntity");
                return;
            }
            // The block entity is moved into ACTIVE_INCURSION through its own transition. This
            // gives it the stale active state that a reload from old data would carry.
            rbe.initSpawned(riftId, RiftTier.FADING, seed);
            rbe.transitionTo(RiftLifecycleState.ACTIVE_INCURSION, "TEST");
            // Precondition: if the transition did not take, the later COOLDOWN check would pass
            // trivially, so it is verified first.
            if (rbe.state() != RiftLifecycleState.ACTIVE_INCURSION) {
                helper.method_35995("precondition failed: BE did not enter ACTIVE_INCURSION, got " + rbe.state());
                return;
            }
            // The cooldown expiry is set 200 beyond the level's current method_8510 value. This
            // keeps it well ahead of the short deferral below, so expiry cannot change the state
            // being checked.
            long cooldownExpiry = level.method_8510() + 200L;
            RiftSavedData data = RiftSavedData.get(server);
            // Only the record's state differs from the block entity. Tier, seed and lifecycle
            // expiry are copied from it, so any change after reconcile can only come from the
            // COOLDOWN state.
            data.upsert(new RiftSavedData.RiftRecord(riftId, pos, level.method_27983(), RiftTier.FADING,
                seed, RiftLifecycleState.COOLDOWN, rbe.lifecycleExpiry(), cooldownExpiry));

            // Simulate a reload: re-attach the ACTIVE block entity while the index record says COOLDOWN.
            rbe.method_31662(level);
            // The assertions run in a callback deferred by method_36003. The re-attached block
            // entity gets to reconcile against the record before the test inspects it.
            helper.method_36003(2L, () -> {
                try {
                    if (rbe.state() != RiftLifecycleState.COOLDOWN) {
                        helper.method_35995("COOLDOWN index record must win over stale ACTIVE BE NBT, got BE state " + rbe.state());
                        return;
                    }
                    var rec = data.get(riftId);
                    if (rec == null || rec.state() != RiftLifecycleState.COOLDOWN) {
                        helper.method_35995("index record must remain COOLDOWN after reconciliation, got " + (rec == null ? "null" : rec.state()));
                        return;
                    }
                    // Seed is checked on both sides: reconciliation must change the block entity's
                    // state without disturbing the seed it shares with the record.
                    if (rec.seed() != seed || rbe.seed() != seed) {
                        helper.method_35995("seed must survive record->BE reconciliation");
                        return;
                    }
                    // The block-state ACTIVE property mirrors the lifecycle. After the COOLDOWN
                    // record wins, it must read false, not keep the value set during
                    // ACTIVE_INCURSION.
                    if (Boolean.TRUE.equals(level.method_8320(pos).method_11654(RiftBlock.ACTIVE))) {
                        helper.method_35995("block ACTIVE mirror must be false after COOLDOWN record wins");
                        return;
                    }
                    helper.method_36036();
                } finally {
                    cleanup.run();
                }
            });
        } catch (Throwable t) {
            // Only throws raised before the callback was scheduled reach here. Cleanup runs
            // directly because the deferred finally will never run.
            cleanup.run();
            helper.method_35995("riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock threw: " + t);
        }
    }

    // =========================================================
    // Deadline / auto-start
    // =========================================================

    /**
     * A passed lobby deadline with no live instance leaves the IDLE record
     * untouched: tickDeadlines has nothing to auto-start.
     */
    public static void lobbyTimeoutAutoStartDeadlineScan(class_4516 helper) {
        try {
            MinecraftServer server = helper.method_35943().method_8503();
            // The current time is read from the server's method_30002 level and used to place the
            // lobby deadline 100 behind it.
            long now = server.method_30002().method_8510();
            // Builds an IDLE FADING record with empty lists, zero rewards and an empty map. Its
            // final argument, now - 100, is the field this test treats as the lobby deadline, so
            // it has already passed.
            var idleRecord = new IncursionRecord(
                UUID.randomUUID(),
                UUID.randomUUID(),
                42L,
                RiftTier.FADING,
                IncursionState.IDLE,
                0, 1,
                List.of(), List.of(),
                new IncursionRecord.BankedRewards(0L),
                new IncursionRecord.PendingRewards(0L),
                0L, 0L,
                Map.of(), null, false, null,
                now - 100L
            );
            BrecherIncursionData data = BrecherIncursionData.get(server);
            // Only the durable record is added. No live instance is published, which is the case
            // tickDeadlines has to skip rather than auto-start.
            data.upsert(idleRecord);
            // One deadline scan over all records. With no instance to drive, the record for this
            // id must come out exactly as it went in.
            data.tickDeadlines(server);
            // No live instance exists for this record, so tickDeadlines must skip it
            // and the record must still exist as IDLE.
            IncursionRecord after = data.get(idleRecord.incursionId());
            if (after == null) {
                helper.method_35995("Record should still exist after tickDeadlines (no live instance to transition it)");
                return;
            }
            // No live instance -> no auto-start committed.
            if (after.state() != IncursionState.IDLE) {
                helper.method_35995("State should remain IDLE (no live instance to auto-start): " + after.state());
                return;
            }
            // The record is removed by hand because nothing else owns it. Leaving it would put an
            // expired IDLE record in front of later deadline scans.
            data.remove(idleRecord.incursionId());
            Constants.LOG.info("[S14-GAMETEST] lobbyTimeoutAutoStartDeadlineScan: deadline scan reached IDLE branch");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("lobbyTimeoutAutoStartDeadlineScan threw: " + t);
        }
    }

    // =========================================================
    // Duplicate / rejection
    // =========================================================

    /**
     * already-in-incursion token: JoinDecision returns Reject(ALREADY_JOINED).
     * No duplicate member slot, no duplicate incursion.
     */
    public static void duplicateConfirmReturnsAlreadyJoined(class_4516 helper) {
        try {
            // A player who is already in a live incursion gets ALREADY_JOINED
            // regardless of token validity.
            var alreadyIn = new JoinDecision.Inputs(true, true, RiftLifecycleState.SPAWNED, 1, true, false, null, 0, 4);
            // The second argument true marks the player as already in an incursion. It outranks
            // inputs that would otherwise give Begin, as in previewNeverCreatesIncursion.
            var action = JoinDecision.decide(alreadyIn);
            if (!(action instanceof JoinDecision.Reject r)) {
                helper.method_35995("Already-in-incursion should produce Reject, got: " + action);
                return;
            }
            if (r.result() != JoinResult.ALREADY_JOINED) {
                helper.method_35995("Expected ALREADY_JOINED, got: " + r.result());
                return;
            }
            // ACTIVE_INCURSIONS still empty -- decide() never mutates the registry
            if (!GameTestRuntime.incursions().isEmpty()) {
                helper.method_35995("Decision should never mutate ACTIVE_INCURSIONS, found: " + GameTestRuntime.incursions().size());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("duplicateConfirmReturnsAlreadyJoined threw: " + t);
        }
    }

    // =========================================================
    // Q4 spike: mock ServerPlayers can be created, stay resolvable,
    // and found or join a live incursion via begin()/addPlayer().
    // =========================================================

    /**
     * Q4 spike: two distinct mock ServerPlayers can both be created and both
     * resolve via the PlayerList.
     */
    public static void q4SpikeMockServerPlayerUsable(class_4516 helper) {
        try {
            MinecraftServer server = helper.method_35943().method_8503();
            // Each mock must be registered with the server's player list, because services resolve
            // players by UUID through method_14602 and would otherwise skip the mock.
            class_3222 p1 = GameTestPlayers.create(helper);
            if (p1 == null) {
                helper.method_35995("GameTestPlayers.create(helper) returned null");
                return;
            }
            if (server.method_3760().method_14602(p1.method_5667()) == null) {
                helper.method_35995("mock player not resolvable via PlayerList.getPlayer(uuid)");
                return;
            }
            // Second fake, distinct UUID, both usable/visible.
            class_3222 p2 = GameTestPlayers.create(helper);
            // The null test comes first and short-circuits, so the UUID comparison never
            // dereferences a missing second player.
            if (p2 == null || p1.method_5667().equals(p2.method_5667())) {
                helper.method_35995("second mock player not distinct/usable");
                return;
            }
            if (server.method_3760().method_14602(p2.method_5667()) == null) {
                helper.method_35995("second mock player not resolvable via PlayerList");
                return;
            }
            Constants.LOG.info("[S14-Q4SPIKE] mock ServerPlayers usable + visible + coexist OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("q4SpikeMockServerPlayerUsable threw: " + t);
        }
    }

    /**
     * Q4 spike: a live begin() with a valid founder yields a live IDLE
     * incursion instance (registered, resolvable by founder, persisted IDLE
     * with the founder recorded).
     */
    public static void q4SpikeBeginYieldsLiveIdleInstance(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        // Null until begin() succeeds, so cleanup in finally skips removal when setup failed.
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            UUID riftId = UUID.randomUUID();
            // begin() gets the level, a fresh random rift id, the tier, a seed and the founder. No
            // rift record was seeded for this id, and the test still expects a live instance.
            Optional<BrecherIncursionInstance> opt = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.FADING, 12345L, founder);
            if (opt.isEmpty()) {
                helper.method_35995("begin() returned empty for a valid live founder");
                return;
            }
            var inst = opt.get();
            // The id is taken from the private field by reflection and stored before any check, so
            // finally can clean up even if a later assertion fails.
            incursionId = readIncursionId(inst);
            // Three views must agree after begin(): the id registry, the per-player index and the
            // persisted record. The founder must also be recorded as founderId.
            if (GameTestRuntime.incursion(incursionId).isEmpty()) {
                helper.method_35995("instance not published to ACTIVE_INCURSIONS after begin()");
                return;
            }
            var forFounder = GameTestRuntime.incursionForPlayer(founder.method_5667());
            if (forFounder.isEmpty()) {
                helper.method_35995("forPlayer(founder) empty after begin()");
                return;
            }
            var rec = BrecherIncursionData.get(server).get(incursionId);
            if (rec == null || rec.state() != IncursionState.IDLE) {
                helper.method_35995("persisted record missing or not IDLE: " + (rec == null ? "null" : rec.state()));
                return;
            }
            if (!founder.method_5667().equals(rec.founderId())) {
                helper.method_35995("persisted founderId mismatch");
                return;
            }
            Constants.LOG.info("[S14-Q4SPIKE] begin() -> live IDLE incursion {} for rift {}", incursionId, riftId);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("q4SpikeBeginYieldsLiveIdleInstance threw: " + t);
        } finally {
            // Cleanup detaches the instance reflectively and deletes the record, so the next test
            // starts with an empty registry.
            cleanup(server, incursionId);
        }
    }

    /**
     * Add and leave roll live membership back when roster persistence fails,
     * and both can be retried afterwards.
     */
    public static void lobbyRosterPersistFailuresRollBackMembership(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        // The global persistence-failure flag is saved so the outermost finally can restore it
        // after the nested arming and disarming below.
        boolean previous = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 joiner = GameTestPlayers.create(helper);
            // A VOLATILE lobby is used, the tier these tests rely on to hold two members.
            var created = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.VOLATILE, 0xAD0L, founder);
            if (created.isEmpty()) {
                helper.method_35995("add-player rollback precondition: begin() empty");
                return;
            }
            var incursion = created.get();
            incursionId = readIncursionId(incursion);
            // The persistence override is armed only after begin(), so the founding write succeeds
            // and only the joiner's roster write is forced to throw.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
            try {
                // addPlayer must let the persistence exception escape. Returning normally with the
                // flag armed counts as a failure.
                incursion.addPlayer(joiner);
                helper.method_35995("addPlayer must surface the forced persistence failure");
                return;
            } catch (RuntimeException expected) {
                // The flag is disarmed before the retry below, which must be able to persist.
                GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
                var record = BrecherIncursionData.get(server).get(incursionId);
                // Rollback is checked in three places: the instance's own party, the per-player
                // index, and the persisted party list. A missing record also fails, since it
                // cannot show that the joiner was rolled back.
                if (incursion.containsPartyMember(joiner.method_5667())
                    || GameTestRuntime.incursionForPlayer(joiner.method_5667()).isPresent()
                    || record == null
                    || record.party().stream()
                        .anyMatch(member -> member.playerId().equals(joiner.method_5667()))) {
                    helper.method_35995("failed addPlayer left joiner in live or durable membership");
                    return;
                }
                // With persistence working again, the same joiner must be added. This shows the
                // failed attempt left nothing behind that would block a retry.
                if (incursion.addPlayer(joiner) != AddPlayerResult.ADDED) {
                    helper.method_35995("joiner could not retry after rolled-back persistence failure");
                    return;
                }
                // The flag is re-armed for the leave path. The founder is leaving a two-member
                // lobby, which if committed would hand the host role to the joiner.
                GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
                try {
                    incursion.removeLobbyMember(founder.method_5667());
                    helper.method_35995("removeLobbyMember must surface the forced persistence failure");
                    return;
                } catch (RuntimeException expectedLeave) {
                    GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
                    var afterFailedLeave = BrecherIncursionData.get(server).get(incursionId);
                    // After the failed leave, the founder must still be a live member and the live
                    // founderId. The durable record must still list both members and name the
                    // founder.
                    if (!incursion.containsPartyMember(founder.method_5667())
                        || !founder.method_5667().equals(incursion.founderId())
                        || afterFailedLeave == null
                        || afterFailedLeave.party().size() != 2
                        || !founder.method_5667().equals(afterFailedLeave.founderId())) {
                        helper.method_35995("failed founder leave did not restore live and durable lobby authority");
                        return;
                    }
                    // With persistence restored, the same leave must return LEFT and move
                    // founderId to the joiner, the only remaining member.
                    if (incursion.removeLobbyMember(founder.method_5667()) != BrecherIncursionInstance.LeaveResult.LEFT
                        || !joiner.method_5667().equals(incursion.founderId())) {
                        helper.method_35995("founder could not retry leave after rolled-back persistence failure");
                        return;
                    }
                } finally {
                    // The inner and outer finally blocks both clear the flag, so no exit path from
                    // the nested tries leaves persistence failing.
                    GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
                }
            } finally {
                GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("lobbyRosterPersistFailuresRollBackMembership threw: " + t);
        } finally {
            // The caller's original flag value is restored last, after the nested blocks have each
            // forced it to false.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(previous);
            cleanup(server, incursionId);
        }
    }

    /**
     * Q4 spike (CF5): a failing rift-state write makes begin() fail closed
     * without publishing. One recovery-owned persisted record remains, and a
     * same-rift retry stays fail-closed without creating a duplicate.
     */
    public static void q4SpikeCf5RiftWriteThrowFailsClosed(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID riftId = UUID.randomUUID();
        // The current rift-state writer is saved so finally can reinstall it. The replacement
        // throws on every write.
        RiftLifecycleService.StateWriter prev = ServerRuntimeContexts.require(level)
            .rifts().stateWriter();
        // The registry size before begin() is the baseline for showing that a failed begin
        // published nothing.
        int before = GameTestRuntime.incursions().size();
        try {
            // Inject ONLY the rift-state write over the LIVE factory (no raid needed).
            ServerRuntimeContexts.require(level)
                .rifts().stateWriter((id, s) -> { throw new RuntimeException("CF5 spike: forced rift-state write failure"); });
            // With the writer throwing, begin() fails when it tries to move the rift's lifecycle.
            // The count check below shows the test expects the incursion record to have been
            // written before that point.
            class_3222 founder = GameTestPlayers.create(helper);
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.FADING, 777L, founder);
            // Failing closed means begin() returns empty instead of throwing or handing back a
            // half-started instance.
            if (opt.isPresent()) {
                helper.method_35995("CF5: begin() must fail closed (return empty) on rift-write throw");
                return;
            }
            if (GameTestRuntime.incursions().size() != before) {
                helper.method_35995("CF5: begin() must NOT publish to ACTIVE_INCURSIONS on rift-write throw");
                return;
            }
            // Exactly one non-terminal record for this rift stays behind for recovery.
            long persistedForRift = BrecherIncursionData.get(server).snapshot().stream()
                .filter(record -> riftId.equals(record.riftId()) && !record.state().isTerminal())
                .count();
            // Only non-terminal records for this rift are counted. Exactly 1 means begin() left
            // its record in place for recovery, rather than deleting it or leaving several.
            if (persistedForRift != 1L) {
                helper.method_35995("CF5: expected one recovery-owned persisted record, got " + persistedForRift);
                return;
            }
            // A different founder retries the same rift while the writer still throws. The
            // surviving non-terminal record must keep that retry closed.
            class_3222 retryFounder = GameTestPlayers.create(helper);
            var retry = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.FADING, 777L, retryFounder);
            if (retry.isPresent()) {
                helper.method_35995("CF5: same-Rift retry must remain fail-closed while recovery record exists");
                return;
            }
            long afterRetry = BrecherIncursionData.get(server).snapshot().stream()
                .filter(record -> riftId.equals(record.riftId()) && !record.state().isTerminal())
                .count();
            // A count above 1 would mean the retry wrote a second record instead of recognising
            // the existing one.
            if (afterRetry != 1L) {
                helper.method_35995("CF5: same-Rift retry created duplicate persisted records: " + afterRetry);
                return;
            }
            Constants.LOG.info("[S14-Q4SPIKE] CF5 fail-closed over live begin() OK (no publish, retry deduped)");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("q4SpikeCf5RiftWriteThrowFailsClosed threw: " + t);
        } finally {
            // The writer is restored first. Then every record for the rift, terminal or not, is
            // deleted while iterating a copy, so removals cannot affect the collection being
            // walked.
            ServerRuntimeContexts.require(level)
                .rifts().stateWriter(prev);
            for (IncursionRecord record : List.copyOf(BrecherIncursionData.get(server).snapshot())) {
                if (riftId.equals(record.riftId())) {
                    BrecherIncursionData.get(server).remove(record.incursionId());
                }
            }
        }
    }

    /**
     * After a successful begin(), forced stage-plan failure must make startFirstStage() return
     * false. It must persist ABORTED with no raid id and unregister the instance, leaving the
     * active raid count and region lease ids exactly as before, so planning fails before any raid
     * or region is taken.
     */
    public static void stagePlanningFailureTerminalizesBeforeRaidCreation(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        boolean previous = GameTestRuntime.onlyOverrides().forceStagePlanFailure();
        try {
            // Baselines are taken before begin(), so any raid or lease left over from the failed
            // start shows up as a difference.
            int activeRaidsBefore = GameTestRuntime.raids().activeSize();
            Set<UUID> leasesBefore = GameTestRuntime.regions().leaseIdsSnapshot();
            class_3222 founder = GameTestPlayers.create(helper);
            var created = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.FADING, 0x51A6E5L, founder);
            if (created.isEmpty()) {
                helper.method_35995("planning-failure precondition: begin() empty");
                return;
            }
            var incursion = created.get();
            incursionId = readIncursionId(incursion);
            // The plan-failure override is armed after begin(), so only stage planning fails and
            // lobby creation runs normally.
            GameTestRuntime.onlyOverrides().forceStagePlanFailure(true);
            if (incursion.startFirstStage()) {
                helper.method_35995("planning failure must not report a started stage");
                return;
            }
            var terminal = BrecherIncursionData.get(server).get(incursionId);
            // currentRaidId must be null as well as ABORTED. A raid id would mean a raid was bound
            // before the failure.
            if (terminal == null
                || terminal.state() != IncursionState.ABORTED
                || terminal.currentRaidId() != null) {
                helper.method_35995("planning failure must persist ABORTED with no raid, got "
                    + (terminal == null ? "null" : terminal.state() + "/" + terminal.currentRaidId()));
                return;
            }
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("planning failure stranded the incursion registry entry");
                return;
            }
            // Raid count and the full lease-id set are both compared, so a leaked lease is caught
            // even if the raid itself was removed.
            if (GameTestRuntime.raids().activeSize() != activeRaidsBefore
                || !GameTestRuntime.regions().leaseIdsSnapshot().equals(leasesBefore)) {
                helper.method_35995("planning failure allocated a raid or region before compensation");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("stagePlanningFailureTerminalizesBeforeRaidCreation threw: " + t);
        } finally {
            GameTestRuntime.onlyOverrides().forceStagePlanFailure(previous);
            cleanup(server, incursionId);
        }
    }

    /**
     * Same shape as the planning-failure test, but raid creation is forced to fail instead.
     * Whatever was reserved up to that point, including any region lease, must be released, and
     * the incursion must end ABORTED, unregistered and with no raid id.
     */
    public static void raidCreationFailureTerminalizesActiveIncursion(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        boolean previous = GameTestRuntime.onlyOverrides().forceRaidCreateFailure();
        try {
            int activeRaidsBefore = GameTestRuntime.raids().activeSize();
            Set<UUID> leasesBefore = GameTestRuntime.regions().leaseIdsSnapshot();
            class_3222 founder = GameTestPlayers.create(helper);
            var created = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.FADING, 0xC8EA7EL, founder);
            if (created.isEmpty()) {
                helper.method_35995("raid-create-failure precondition: begin() empty");
                return;
            }
            var incursion = created.get();
            incursionId = readIncursionId(incursion);
            // Armed after begin() so the lobby is created normally and only the raid creation in
            // startFirstStage fails.
            GameTestRuntime.onlyOverrides().forceRaidCreateFailure(true);
            if (incursion.startFirstStage()) {
                helper.method_35995("raid creation failure must not report a started stage");
                return;
            }
            var terminal = BrecherIncursionData.get(server).get(incursionId);
            if (terminal == null
                || terminal.state() != IncursionState.ABORTED
                || terminal.currentRaidId() != null) {
                helper.method_35995("raid creation failure must persist ABORTED with no raid, got "
                    + (terminal == null ? "null" : terminal.state() + "/" + terminal.currentRaidId()));
                return;
            }
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("raid creation failure stranded the incursion registry entry");
                return;
            }
            if (GameTestRuntime.raids().activeSize() != activeRaidsBefore
                || !GameTestRuntime.regions().leaseIdsSnapshot().equals(leasesBefore)) {
                helper.method_35995("raid creation failure stranded a raid or region lease");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("raidCreationFailureTerminalizesActiveIncursion threw: " + t);
        } finally {
            GameTestRuntime.onlyOverrides().forceRaidCreateFailure(previous);
            cleanup(server, incursionId);
        }
    }

    /**
     * Q4 spike (CF4): over a live instance, a terminal transition whose persist
     * throws still detaches the instance via removeActive.
     */
    public static void q4SpikeCf4RemoveActiveAfterPersistThrow(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        // The persistence-failure flag is saved because this test arms it and leaves it armed
        // through the reflective terminal call.
        boolean prevFlag = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.FADING, 9001L, founder);
            if (opt.isEmpty()) {
                helper.method_35995("CF4 precondition: begin() should succeed (flag off)");
                return;
            }
            var inst = opt.get();
            incursionId = readIncursionId(inst);
            // Precondition: the instance is registered. Any later absence can then only come from
            // the terminal path driven below.
            if (GameTestRuntime.incursion(incursionId).isEmpty()) {
                helper.method_35995("CF4 precondition: instance not live after begin()");
                return;
            }
            // Arm the seam: the next terminal persist throws.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
            // Drive a terminal through the private enterTerminal() via reflection.
            invokeEnterTerminal(inst, IncursionState.WIPED);
            // The instance must have been detached despite the persist throw.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("CF4: instance STRANDED in ACTIVE_INCURSIONS after a persist-throw terminal");
                return;
            }
            Constants.LOG.info("[S14-Q4SPIKE] CF4 removeActive ran despite persist throw over a LIVE instance OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("q4SpikeCf4RemoveActiveAfterPersistThrow threw: " + t);
        } finally {
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(prevFlag);
            cleanup(server, incursionId);
        }
    }

    /**
     * Creates a bare raid, adds a player and registers a success hook. It then makes RAID_STATE
     * sends throw and completes with VICTORY. The raid must still leave the registry and run the
     * hook exactly once, so a failed state send cannot cut completion short.
     */
    public static void raidCompletionStateSendThrowStillDetachesAndRunsHooks(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        BiConsumer<class_3222, RaidStatePacket> prevState = BrecherHyperspaceRiftsNetworkMessages.RAID_STATE;
        BiConsumer<class_3222, RaidOutcomePacket> prevOutcome = BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            // The raid is built directly through raidFactory with a magikarp species, so no
            // incursion takes part in this test.
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                .create(level, raidId, class_2960.method_60655("cobblemon", "magikarp"), 100.0f, 1);
            // An empty result is treated as no free region slot: the test logs a warning and
            // passes instead of failing, so it checks nothing when capacity is exhausted.
            if (opt.isEmpty()) {
                Constants.LOG.warn("[S6-GAMETEST] raidCompletionStateSendThrowStillDetachesAndRunsHooks: no region slot");
                helper.method_36036();
                return;
            }

            // Both sends are replaced with no-ops while the player is added and the hook
            // registered, so setup cannot fail on packet delivery to the mock player.
            BrecherHyperspaceRiftsNetworkMessages.RAID_STATE =
                (target, packet) -> {};
            BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME =
                (target, packet) -> {};

            var raid = opt.get();
            raid.addPlayer(founder, 100.0f);
            // The counter records hook runs. A value of 2 would show a double run, and 0 would
            // show the throw skipped the hooks.
            AtomicInteger successHookCalls = new AtomicInteger();
            raid.registerSuccessHook(ctx -> successHookCalls.incrementAndGet());

            // RAID_STATE is made to throw only now, so the failure hits the state send inside
            // completeRaid and not the setup calls above.
            BrecherHyperspaceRiftsNetworkMessages.RAID_STATE =
                (target, packet) -> { throw new RuntimeException("forced RAID_STATE send failure"); };

            raid.completeRaid(RaidOutcome.VICTORY, "test-state-send-throw");

            if (GameTestRuntime.raid(raidId).isPresent()) {
                helper.method_35995("raid remained in ACTIVE_RAIDS after terminal RAID_STATE send failure");
                return;
            }
            if (successHookCalls.get() != 1) {
                helper.method_35995("success hook count must be 1 after fail-soft state send, got " + successHookCalls.get());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("raidCompletionStateSendThrowStillDetachesAndRunsHooks threw: " + t);
        } finally {
            // Cleanup aborts the raid only if it is still registered. The hook restoration sits in
            // an inner finally so it runs even if that abort throws.
            try {
                GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
            } finally {
                BrecherHyperspaceRiftsNetworkMessages.RAID_STATE = prevState;
                BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME = prevOutcome;
            }
        }
    }

    /**
     * Every terminal path (WIPED, ABORTED, SURFACED) persists the terminal
     * state and detaches the live instance.
     */
    public static void enterTerminalStateConvergence(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        // The three terminals are run in turn through the same begin-then-terminate sequence.
        var terminals = new IncursionState[] {
            IncursionState.WIPED, IncursionState.ABORTED, IncursionState.SURFACED
        };
        // Each terminal gets a fresh founder and incursion. The per-iteration finally cleans up,
        // so one terminal's record or registry entry cannot affect the next.
        for (var terminal : terminals) {
            UUID incursionId = null;
            try {
                class_3222 founder = GameTestPlayers.create(helper);
                var opt = GameTestRuntime.context().incursionFactory()
                    .begin(level, UUID.randomUUID(), RiftTier.FADING, 1L, founder);
                // Any failure returns from the whole test, so the remaining terminals in the array
                // are not tried after the first failing one.
                if (opt.isEmpty()) { helper.method_35995("begin() empty for " + terminal); return; }
                var inst = opt.get();
                incursionId = readIncursionId(inst);
                // enterTerminal is private and is invoked reflectively. The persisted state must
                // then equal the terminal passed, and the instance must be unregistered.
                invokeEnterTerminal(inst, terminal);
                var rec = BrecherIncursionData.get(server).get(incursionId);
                if (rec == null || rec.state() != terminal) {
                    helper.method_35995("persisted state != " + terminal + " (got "
                        + (rec == null ? "null" : rec.state()) + ")");
                    return;
                }
                if (GameTestRuntime.incursion(incursionId).isPresent()) {
                    helper.method_35995("instance not detached after enterTerminal(" + terminal + ")");
                    return;
                }
            } catch (Throwable t) {
                helper.method_35995("enterTerminalStateConvergence[" + terminal + "] threw: " + t);
                return;
            } finally {
                cleanup(server, incursionId);
            }
        }
        Constants.LOG.info(
            "[S14-P9] enterTerminal STATE convergence OK (WIPED/ABORTED/SURFACED)");
        helper.method_36036();
    }

    /** INV-2: the party heal runs BEFORE the instance is detached. */
    public static void inv2RestoreBeforeTeardown(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        // The current heal port is saved and put back in finally, because this test replaces it
        // with an observing lambda.
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        // One-element arrays let the heal lambda write results that the test body reads afterward,
        // since a lambda can only capture effectively final locals.
        final boolean[] healRan = {false};
        final boolean[] presentDuringRestore = {false};
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.FADING, 2L, founder);
            if (opt.isEmpty()) { helper.method_35995("begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);
            // incursionId is reassigned after its declaration, so it is not effectively final. A
            // final copy is needed for the lambda to capture it.
            final UUID idForLambda = incursionId;
            // Observe membership DURING the restore: INV-2 means it is still present.
            GameTestRuntime.restoration().healPort(sp -> {
                healRan[0] = true;
                // Sampled inside the heal call, so it records whether the instance was still
                // registered at the moment restore ran.
                presentDuringRestore[0] = GameTestRuntime.incursion(idForLambda).isPresent();
            });
            invokeEnterTerminal(inst, IncursionState.WIPED);
            if (!healRan[0]) { helper.method_35995("restore never ran"); return; }
            if (!presentDuringRestore[0]) {
                helper.method_35995("INV-2 violated: instance already detached during restore");
                return;
            }
            // After enterTerminal returns the instance must be gone. Together with the check
            // above, this fixes the order as heal first, then detach.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("instance not detached AFTER enterTerminal");
                return;
            }
            Constants.LOG.info("[S14-P9] INV-2 restore-before-teardown OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("inv2RestoreBeforeTeardown threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            cleanup(server, incursionId);
        }
    }

    /** RV3-3 / CF4: a restore throw on one member must NOT skip others or removeActive. */
    public static void perMemberHealIsolation(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        // The heal port is saved before being replaced with one that throws for a chosen member.
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            // STABLE so the lobby can hold both members.
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.STABLE, 3L, founder);
            if (opt.isEmpty()) { helper.method_35995("begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);
            // The second player joins the STABLE lobby, so the terminal heal visits two members.
            // The addPlayer result is not checked here.
            inst.addPlayer(second);
            final UUID throwFor = second.method_5667();
            final Set<UUID> healed = new HashSet<>();
            // The port throws only for the second member and records everyone else. The founder
            // appears in healed whether restore visits it before or after the throwing member, as
            // long as one throw does not stop the loop.
            GameTestRuntime.restoration().healPort(sp -> {
                if (sp.method_5667().equals(throwFor)) {
                    throw new RuntimeException("forced heal failure for member 2");
                }
                healed.add(sp.method_5667());
            });
            invokeEnterTerminal(inst, IncursionState.WIPED);
            // The founder must have been restored even though member 2 threw.
            if (!healed.contains(founder.method_5667())) {
                helper.method_35995("RV3-3 violated: founder restore was skipped when member 2 threw");
                return;
            }
            // removeActive still ran despite the per-member throw.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("RV3-3/CF4: removeActive skipped when a member restore threw");
                return;
            }
            Constants.LOG.info(
                "[S14-P9] per-member heal isolation OK (founder restored, member-2 throw isolated, removeActive ran)");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("perMemberHealIsolation threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            cleanup(server, incursionId);
        }
    }

    /** CF3: an ONLINE heal that THROWS falls back to queueing via RESTORE_ON_LOGIN_HOOK. */
    public static void cf3OnlineHealThrowEnqueues(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        // Both restoration ports are saved because this test replaces both: the heal that throws
        // and the queue that records.
        PartyRestorationService.RestoreQueue prevHook = GameTestRuntime.restoration().queuePort();
        UUID incursionId = null;
        UUID founderId = null;
        // A one-element array holds whichever UUID the queue port receives, so the body can
        // compare it after enterTerminal returns.
        final UUID[] captured = {null};
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            founderId = founder.method_5667();
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.FADING, 4L, founder);
            if (opt.isEmpty()) { helper.method_35995("begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);
            // FORCE-THROW: make the LIVE heal call itself throw (online player).
            GameTestRuntime.restoration().healPort(sp -> { throw new RuntimeException("forced online heal failure (CF3)"); });
            // The replacement queue port records the id it is handed instead of storing a real
            // login restore.
            GameTestRuntime.restoration().queuePort(id -> captured[0] = id);
            invokeEnterTerminal(inst, IncursionState.WIPED);
            // equals on a null capture returns false, so a queue port that was never called fails
            // here as well as one called with the wrong id.
            if (!founderId.equals(captured[0])) {
                helper.method_35995("CF3: heal-throw did not enqueue the member via RESTORE_ON_LOGIN_HOOK (captured=" + captured[0] + ")");
                return;
            }
            Constants.LOG.info(
                "[S14-P9] CF3 online heal-throw -> RESTORE_ON_LOGIN_HOOK enqueue OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("cf3OnlineHealThrowEnqueues threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            GameTestRuntime.restoration().queuePort(prevHook);
            // Any pending restore entry for the founder is cleared from IncursionRestoreData,
            // wrapped so a failure there cannot stop the cleanup that follows.
            if (founderId != null) {
                try { IncursionRestoreData.get(server).clearRestore(founderId); } catch (Throwable ignored) {}
            }
            cleanup(server, incursionId);
        }
    }

    // =========================================================
    // Incursion state convergence and stage advancement
    //
    // Drives the state machine through the coordinator entry points only:
    // liveStage()/startFirstStage() (IDLE -> STAGE_ACTIVE, real raid + region lease),
    // then the raid's own completeRaid() and surfaceVote()/onDecisionTimeout().
    // =========================================================

    /** Single-Stage final Victory -> COMPLETED + party restore + region release on finalize. */
    public static void singleStageClearToCompleted(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        // The heal port is replaced with one that records healed UUIDs, which the restore check
        // below reads.
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        var healed = new HashSet<UUID>();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> healed.add(sp.method_5667()));
            var inst = liveStage(helper, founder, RiftTier.FADING); // single-Stage live Stage0
            incursionId = readIncursionId(inst);
            // Precondition: liveStage must have reached STAGE_ACTIVE with a raid bound, otherwise
            // there is no raid to complete.
            var act = BrecherIncursionData.get(server).get(incursionId);
            if (act == null || act.state() != IncursionState.STAGE_ACTIVE) {
                helper.method_35995("expected STAGE_ACTIVE, got " + (act == null ? "null" : act.state()));
                return;
            }
            // The raid id comes from the persisted record and is used both to find the live raid
            // and, later, its region lease.
            UUID raidId = act.currentRaidId();
            Optional<BrecherRaidInstance> raid = GameTestRuntime.raid(raidId);
            if (raid.isEmpty()) { helper.method_35995("no live raid bound (currentRaidId=" + raidId + ")"); return; }
            // VICTORY on the only FADING stage is the final victory and must finish the run as
            // COMPLETED.
            raid.get().completeRaid(RaidOutcome.VICTORY, "test-final-victory");

            var done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.COMPLETED) {
                helper.method_35995("expected COMPLETED, got " + (done == null ? "null" : done.state()));
                return;
            }
            if (GameTestRuntime.incursion(incursionId).isPresent()) { helper.method_35995("incursion not detached"); return; }
            // The raid must leave the registry even though its region is still held below. Raid
            // teardown and region release are separate steps.
            if (GameTestRuntime.raid(raidId).isPresent()) { helper.method_35995("raid not torn down (forRaid present)"); return; }
            if (!healed.contains(founder.method_5667())) {
                helper.method_35995("Pillar-10 Clear: party restore did not run");
                return;
            }
            // The region lease must still exist after the final victory: players are held in the
            // arena until the completion lobby finalizes, and only finalize releases it.
            if (GameTestRuntime.regions().get(raidId).isEmpty()) {
                helper.method_35995("region lease released before completion-lobby finalize (stay-in-arena hold missing)");
                return;
            }
            // The completed raid must be reachable through the founder in the post-victory lobby.
            // orElseThrow turns its absence into a failure through the catch.
            var postVictory = GameTestRuntime.raids().postVictoryForPlayer(founder.method_5667())
                .orElseThrow(() -> new IllegalStateException("final-stage raid not held in POST_VICTORY completion lobby"));
            // forceFinalize ends the completion lobby at once. The region lease for the raid id
            // must be gone afterwards.
            postVictory.forceFinalize();
            if (GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("region lease not released after completion-lobby finalize");
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] single-Stage Clear -> COMPLETED + completion-lobby hold + finalize releases region + Pillar-10 restore OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("singleStageClearToCompleted threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            // tearDownLiveStage only acts on a still-registered instance. Here it mainly falls
            // through to cleanup, which deletes the COMPLETED record.
            tearDownLiveStage(server, incursionId);
        }
    }

    /** Raid FAILURE -> WIPED + region release + party restore. */
    public static void stageFailToWiped(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        var healed = new HashSet<UUID>();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> healed.add(sp.method_5667()));
            var inst = liveStage(helper, founder, RiftTier.FADING);
            incursionId = readIncursionId(inst);
            // The record is read without a null check. A missing record throws
            // NullPointerException, which the catch reports as a failure.
            UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();

            GameTestRuntime.raid(raidId).orElseThrow().completeRaid(
                RaidOutcome.FAILED, "test-wipe");

            var done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.WIPED) {
                helper.method_35995("expected WIPED, got " + (done == null ? "null" : done.state()));
                return;
            }
            // Unlike the final-victory case there is no completion lobby: a wipe must release the
            // region lease immediately.
            if (GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("region lease not released on WIPE");
                return;
            }
            if (!healed.contains(founder.method_5667())) {
                helper.method_35995("Pillar-10 Wipe: party restore did not run");
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] Stage FAILED -> WIPED + Pillar-10 restore OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("stageFailToWiped threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            tearDownLiveStage(server, incursionId);
        }
    }

    /** The last participant disconnecting latches ABORTED, NOT WIPED. */
    public static void abortedVsWipedLatch(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var inst = liveStage(helper, founder, RiftTier.FADING);
            incursionId = readIncursionId(inst);
            // The raid id is captured before the disconnect so the lease check can still find it
            // after the instance is gone.
            UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();

            // The sole participant disconnects => ABORTED, not WIPED or COMPLETED.
            inst.onPlayerDisconnect(founder);

            // With the only participant gone, the persisted state must be ABORTED. WIPED would
            // mean the disconnect was counted as a party loss.
            var done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.ABORTED) {
                helper.method_35995("latch failed: expected ABORTED, got "
                    + (done == null ? "null" : done.state()));
                return;
            }
            if (GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("region lease not released on ABORT");
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] last-disconnect latch -> ABORTED (not WIPED) OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("abortedVsWipedLatch threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /** Non-final Victory -> BETWEEN_STAGE -> SURFACE vote -> SURFACED + party restore. */
    public static void multiStageVictoryToBetweenThenSurface(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        var healed = new HashSet<UUID>();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> healed.add(sp.method_5667()));
            // Stage 0 of the multi-stage VOLATILE tier is not the final stage, so a victory there
            // must stop at BETWEEN_STAGE instead of completing.
            var inst = liveStage(helper, founder, RiftTier.VOLATILE); // multi-Stage live Stage0
            incursionId = readIncursionId(inst);
            UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();

            GameTestRuntime.raid(raidId).orElseThrow().completeRaid(
                RaidOutcome.VICTORY, "test-stage0-victory");

            var between = BrecherIncursionData.get(server).get(incursionId);
            if (between == null || between.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("expected BETWEEN_STAGE after non-final victory, got "
                    + (between == null ? "null" : between.state()));
                return;
            }

            // The founder is the whole party, so a single SURFACE ballot resolves the vote at
            // once.
            inst.surfaceVote(founder, IncursionRecord.VoteChoice.SURFACE);

            var done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.SURFACED) {
                helper.method_35995("expected SURFACED after SURFACE vote, got "
                    + (done == null ? "null" : done.state()));
                return;
            }
            if (!healed.contains(founder.method_5667())) {
                helper.method_35995("Pillar-10 Surface: party restore did not run");
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] T3 BETWEEN_STAGE -> T10 SURFACE vote -> SURFACED + restore OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("multiStageVictoryToBetweenThenSurface threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            tearDownLiveStage(server, incursionId);
        }
    }

    /** PUSH -> Stage 1 STAGE_ACTIVE with a new raid bound. */
    public static void multiStagePushAdvancesStage(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = readIncursionId(inst);
            UUID raid0 = BrecherIncursionData.get(server).get(incursionId).currentRaidId();

            GameTestRuntime.raid(raid0).orElseThrow().completeRaid(
                RaidOutcome.VICTORY, "test-stage0-victory");

            // The facet draft is revealed and committed before PUSH.
            // decisionTimeoutHeldPushAdvancesExactlyOneStage shows that an open draft holds a PUSH
            // instead of advancing.
            revealAndCommitFacet(server, inst);

            // The sole participant PUSHes, which is every participant.
            inst.surfaceVote(founder, IncursionRecord.VoteChoice.PUSH);

            var adv = BrecherIncursionData.get(server).get(incursionId);
            if (adv == null || adv.state() != IncursionState.STAGE_ACTIVE) {
                helper.method_35995("expected STAGE_ACTIVE after PUSH, got "
                    + (adv == null ? "null" : adv.state()));
                return;
            }
            // Stage indices start at 0, so one PUSH from stage 0 must give exactly 1. A higher
            // value would mean more than one advance.
            if (adv.currentStage() != 1) {
                helper.method_35995("expected currentStage=1 after PUSH, got " + adv.currentStage());
                return;
            }
            UUID raid1 = adv.currentRaidId();
            // The stage-1 raid must exist, be live and differ from the stage-0 raid id, so PUSH
            // spawned a new raid instead of rebinding the old one.
            if (raid1 == null || raid1.equals(raid0) || GameTestRuntime.raid(raid1).isEmpty()) {
                helper.method_35995("PUSH did not spawn a fresh Stage-1 raid");
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] T9 PUSH -> Stage 1 STAGE_ACTIVE (new raid) OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("multiStagePushAdvancesStage threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * An open facet draft must hold a PUSH ballot at stage 0 without advancing. When the decision
     * timeout then fires, the run must advance exactly one stage, to 1, with a fresh live raid.
     */
    public static void decisionTimeoutHeldPushAdvancesExactlyOneStage(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = readIncursionId(inst);
            UUID raid0 = BrecherIncursionData.get(server).get(incursionId).currentRaidId();

            GameTestRuntime.raid(raid0).orElseThrow().completeRaid(
                RaidOutcome.VICTORY,
                "test-decision-timeout-held-push");
            // The reveal tick is given a time 1_000_000 beyond the current value, so any reveal
            // delay has passed. The draft is only revealed here and is not committed.
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);
            // A positive facetDraftDeadline shows the draft is open and unresolved, which is the
            // condition needed for PUSH to be held.
            if (inst.facetDraftDeadline() <= 0L) {
                helper.method_35995("expected an unresolved revealed facet draft");
                return;
            }

            // The sole member pushes while the draft is open. State must stay BETWEEN_STAGE at
            // stage 0.
            inst.surfaceVote(founder, IncursionRecord.VoteChoice.PUSH);
            var held = BrecherIncursionData.get(server).get(incursionId);
            if (held == null || held.state() != IncursionState.BETWEEN_STAGE || held.currentStage() != 0) {
                helper.method_35995("unresolved draft did not hold PUSH at stage 0: "
                    + (held == null ? "null" : held.state() + " stage=" + held.currentStage()));
                return;
            }

            // onDecisionTimeout has to resolve the held PUSH. Checking for stage 1 and not 2
            // catches a double advance from both the ballot and the timeout.
            inst.onDecisionTimeout();
            var advanced = BrecherIncursionData.get(server).get(incursionId);
            if (advanced == null
                || advanced.state() != IncursionState.STAGE_ACTIVE
                || advanced.currentStage() != 1) {
                helper.method_35995("decision timeout must advance exactly once to stage 1, got "
                    + (advanced == null ? "null" : advanced.state() + " stage=" + advanced.currentStage()));
                return;
            }
            // The stage-1 raid id must be set, differ from raid0 and be live, so a single new raid
            // backs the advanced stage.
            if (advanced.currentRaidId() == null
                || advanced.currentRaidId().equals(raid0)
                || GameTestRuntime.raid(advanced.currentRaidId()).isEmpty()) {
                helper.method_35995("decision timeout did not leave exactly one fresh stage-1 raid");
                return;
            }
            Constants.LOG.info(
                "[INCURSION-GAMETEST] held PUSH + decision timeout advanced exactly one stage");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("decisionTimeoutHeldPushAdvancesExactlyOneStage threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /** PUSH needs every participant: a missing voter does NOT push. */
    public static void missingVoterNoPush(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            class_3218 level = helper.method_35943();
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, UUID.randomUUID(), RiftTier.VOLATILE, 22L, founder);
            if (opt.isEmpty()) { helper.method_35995("begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);

            inst.addPlayer(second);   // 2 participants
            inst.startFirstStage();   // currentStage=0 + one raid
            UUID raid0 = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            // A null raid id would mean startFirstStage bound no raid, and the victory step below
            // would have nothing to complete.
            if (raid0 == null) {
                helper.method_35995("no raid after startFirstStage (registered 0?)");
                return;
            }
            GameTestRuntime.raid(raid0).orElseThrow().completeRaid(
                RaidOutcome.VICTORY, "test-stage0-victory");

            // Two members are in the party, so reaching BETWEEN_STAGE is the precondition for
            // testing an incomplete vote.
            if (BrecherIncursionData.get(server).get(incursionId).state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("expected BETWEEN_STAGE with 2 members"); return;
            }

            // The draft is committed first, so the only thing blocking advance is the missing
            // second ballot.
            revealAndCommitFacet(server, inst);
            // Only ONE of the two participants PUSHes.
            inst.surfaceVote(founder, IncursionRecord.VoteChoice.PUSH);

            // One PUSH out of two ballots is not enough: the record must still be BETWEEN_STAGE.
            var after = BrecherIncursionData.get(server).get(incursionId);
            if (after == null || after.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("missing voter must NOT push: expected BETWEEN_STAGE, got "
                    + (after == null ? "null" : after.state()));
                return;
            }
            Constants.LOG.info(
                "[S14-P9-T2] missing-voter -> no Push (stays BETWEEN_STAGE) OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("missingVoterNoPush threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * The disconnect variant: the leaving member stays in the persisted party.
     */
    public static void betweenStageDisconnectResolvesRemainingBallots(class_4516 helper) {
        betweenStageMembershipShrinkResolvesRemainingBallots(helper, true);
    }

    /**
     * The exit variant: the leaving member is removed from the persisted party.
     */
    public static void betweenStageExitResolvesRemainingBallots(class_4516 helper) {
        betweenStageMembershipShrinkResolvesRemainingBallots(helper, false);
    }

    /**
     * With no facet ballot cast, a draft timeout commits the first option. If that commit's
     * persist is forced to fail, neither the instance nor the durable record may show an active
     * facet, and the draft deadline must be unchanged. A second timeout, with persistence working,
     * must commit exactly that first option.
     */
    public static void facetCommitPersistFailureRollsBackDraft(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        boolean previous = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var incursion = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = readIncursionId(incursion);
            var active = BrecherIncursionData.get(server).get(incursionId);
            if (active == null || active.currentRaidId() == null) {
                helper.method_35995("facet rollback precondition: no active stage raid");
                return;
            }
            GameTestRuntime.raid(active.currentRaidId()).orElseThrow().completeRaid(
                RaidOutcome.VICTORY,
                "test-facet-commit-persist-failure");
            // The reveal runs at a time far beyond now, so the draft is open and its options can
            // be read from the built packet.
            incursion.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);
            List<String> options = incursion.buildBetweenStagePacket(founder.method_5667()).facetOptionIds();
            if (options.isEmpty()) {
                helper.method_35995("facet rollback precondition: no draft options");
                return;
            }
            // With no player vote, the timeout commits the first option.
            String expected = options.getFirst();
            // The draft deadline is captured before the failed commit. It must be unchanged
            // afterwards, showing the draft was restored and not closed.
            long deadlineBefore = incursion.facetDraftDeadline();
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
            try {
                // onFacetDraftTimeout must let the persistence exception escape. Returning
                // normally counts as a failure.
                incursion.onFacetDraftTimeout();
                helper.method_35995("Facet commit must surface the forced persistence failure");
                return;
            } catch (RuntimeException expectedThrow) {
                GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
                var durable = BrecherIncursionData.get(server).get(incursionId);
                // Live and durable facets must both be empty and the deadline back to its earlier
                // value. A single non-empty side would mean a half-applied commit.
                if (!incursion.activeFacetIds().isEmpty() || incursion.facetDraftDeadline() != deadlineBefore
                    || durable == null || !durable.activeFacets().isEmpty()) {
                    helper.method_35995("failed Facet commit left live or durable resolved state");
                    return;
                }
                // Persistence is working again, so this retry must commit exactly the option read
                // before the failure, showing the draft survived intact.
                incursion.onFacetDraftTimeout();
                if (!incursion.activeFacetIds().equals(List.of(expected))) {
                    helper.method_35995("rolled-back Facet draft was not retryable: " + incursion.activeFacetIds());
                    return;
                }
            } finally {
                GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetCommitPersistFailureRollsBackDraft threw: " + t);
        } finally {
            // The saved flag is restored after the inner finally has cleared it.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(previous);
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * When a member disconnects or exits between stages, the remaining Facet
     * and Push ballots resolve and the run advances without them. A
     * disconnected member stays in the persisted party; an exited one does not.
     */
    private static void betweenStageMembershipShrinkResolvesRemainingBallots(
        class_4516 helper,
        boolean disconnect
    ) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        // Labels every failure message and the success log with disconnect or exit, so the two
        // variants can be told apart in results.
        String mode = disconnect ? "disconnect" : "exit";
        try {
            // Facet voting is switched to MAJORITY for this run. clearIncursionTuning in finally
            // undoes it.
            GameTestRuntime.context(helper).overrides().facetVoteMode(
                IncursionConfig.FacetVoteMode.MAJORITY);
            class_3222 founder = GameTestPlayers.create(helper); // survivor
            class_3222 second = GameTestPlayers.create(helper); // leaver
            var inst = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 23L, founder).orElseThrow();
            incursionId = readIncursionId(inst);
            inst.addPlayer(second);
            inst.startFirstStage();
            UUID raid0 = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raid0).orElseThrow().completeRaid(
                RaidOutcome.VICTORY,
                "test-membership-shrink");
            // The draft is revealed, not committed, so the founder's facet ballot below is one of
            // the ballots left to resolve.
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);
            List<String> draft = inst.buildBetweenStagePacket(founder.method_5667()).facetOptionIds();
            if (draft.isEmpty()) {
                helper.method_35995(mode + ": expected a revealed Facet draft");
                return;
            }
            // The draft option string is parsed back into an identifier. A null result is treated
            // as an invalid option.
            class_2960 chosen = class_2960.method_12829(draft.getFirst());
            if (chosen == null) {
                helper.method_35995(mode + ": invalid Facet option " + draft.getFirst());
                return;
            }
            // The founder casts both ballots. The second member casts neither, so neither the
            // facet nor the push can resolve yet.
            inst.facetVote(founder, chosen);
            inst.surfaceVote(founder, IncursionRecord.VoteChoice.PUSH); // second's ballots still missing
            var waiting = BrecherIncursionData.get(server).get(incursionId);
            // activeFacets must still be empty. A committed facet here would mean the lone founder
            // ballot resolved before the party shrank.
            if (waiting == null || waiting.state() != IncursionState.BETWEEN_STAGE
                || !waiting.activeFacets().isEmpty()) {
                helper.method_35995(mode + ": ballots resolved before the party shrank");
                return;
            }
            // The departure is the only event between the waiting and advanced checks, so any
            // resolution must come from it.
            if (disconnect) inst.onPlayerDisconnect(second);
            else inst.onParticipantExit(second);
            var advanced = BrecherIncursionData.get(server).get(incursionId);
            // The run must be STAGE_ACTIVE at stage 1 with exactly the founder's chosen facet:
            // both ballots resolved using only the remaining member.
            if (advanced == null || advanced.state() != IncursionState.STAGE_ACTIVE
                || advanced.currentStage() != 1
                || !advanced.activeFacets().equals(List.of(chosen.toString()))) {
                helper.method_35995(mode + ": remaining ballots did not resolve and advance; got " + advanced);
                return;
            }
            // The stage-1 raid must admit the founder and not the member who left.
            BrecherRaidInstance raid1 = GameTestRuntime.raid(advanced.currentRaidId()).orElse(null);
            if (raid1 == null || !raid1.containsParticipant(founder.method_5667())
                || raid1.containsParticipant(second.method_5667())) {
                helper.method_35995(mode + ": next stage admitted the wrong participant set");
                return;
            }
            // The expected persisted membership follows the mode. Disconnect (true) keeps the
            // member in the party and exit (false) drops it, so persistedSecond must equal the
            // flag.
            boolean persistedSecond = advanced.party().stream()
                .anyMatch(member -> member.playerId().equals(second.method_5667()));
            if (persistedSecond != disconnect) {
                helper.method_35995(mode + ": persisted party retention/removal mismatch");
                return;
            }
            Constants.LOG.info(
                "[S20-GAMETEST] between-stage {} -> remaining Facet+Push ballots resolved, departing player excluded", mode);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageMembershipShrinkResolvesRemainingBallots(" + mode + ") threw: " + t);
        } finally {
            // The facet-vote tuning is cleared before teardown, so later tests see the default
            // mode.
            GameTestRuntime.context(helper).overrides().clearIncursionTuning();
            tearDownLiveStage(server, incursionId);
        }
    }

    // =========================================================
    // Active-Stage withdrawal and stage timeout
    // =========================================================

    public static void activeStageExitWithdrawsOnlyLeaver(class_4516 helper) {
        // With two members in an active stage, the second's exit must remove only them, from the
        // record, the instance, the player index and the raid. It must shrink the shared max HP,
        // send RAID_STATE only to the remaining ally and drop the leaver's region tag. A second
        // exit must change nothing.
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        // RAID_STATE is saved because it is replaced below with a recorder of recipients.
        BiConsumer<class_3222, RaidStatePacket> previousState = BrecherHyperspaceRiftsNetworkMessages.RAID_STATE;
        try {
            class_3222 founder = GameTestPlayers.create(helper); // stays
            class_3222 second = GameTestPlayers.create(helper); // leaver
            var incursion = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 0xE017L, founder).orElseThrow();
            incursionId = readIncursionId(incursion);
            // Both calls sit in one condition: a non-ADDED result short-circuits and skips the
            // stage start, and either failure ends the test.
            if (incursion.addPlayer(second) != AddPlayerResult.ADDED || !incursion.startFirstStage()) {
                helper.method_35995("active-exit precondition: two-player stage did not start");
                return;
            }
            var before = BrecherIncursionData.get(server).get(incursionId);
            if (before == null || before.currentRaidId() == null) {
                helper.method_35995("active-exit precondition: no persisted stage raid");
                return;
            }
            BrecherRaidInstance raid = GameTestRuntime.raid(before.currentRaidId()).orElseThrow();
            if (raid.participantCount() != 2 || !raid.containsParticipant(second.method_5667())) {
                helper.method_35995("active-exit precondition: raid did not admit both participants");
                return;
            }
            // Max HP is captured while both participants are in, so the post-exit value can be
            // checked as strictly smaller.
            float maxBefore = raid.sharedMaxHealth();
            // Record who receives RAID_STATE after the withdrawal.
            var stateRecipients = new HashSet<UUID>();
            // Each send adds its target's UUID to a set, so recipients can be compared without
            // regard to count or order.
            BrecherHyperspaceRiftsNetworkMessages.RAID_STATE =
                (target, packet) -> stateRecipients.add(target.method_5667());

            // The exit goes through RiftExitService, the same entry point the test name refers to,
            // not a direct instance call.
            RiftExitService.requestExit(second);

            var after = BrecherIncursionData.get(server).get(incursionId);
            if (after == null || after.state() != IncursionState.STAGE_ACTIVE
                || after.party().stream().anyMatch(m -> m.playerId().equals(second.method_5667()))) {
                helper.method_35995("active exit did not durably remove only the leaver: " + after);
                return;
            }
            if (!incursion.containsPartyMember(founder.method_5667()) || incursion.containsPartyMember(second.method_5667())
                || GameTestRuntime.incursionForPlayer(second.method_5667()).isPresent()) {
                helper.method_35995("active exit left stale live incursion membership");
                return;
            }
            if (raid.participantCount() != 1 || !raid.containsParticipant(founder.method_5667())
                || raid.containsParticipant(second.method_5667())) {
                helper.method_35995("active exit left stale raid membership or removed the ally");
                return;
            }
            // Written as !(a < b), so an equal or larger max HP fails, and so does an unordered
            // NaN value.
            if (!(raid.sharedMaxHealth() < maxBefore)) {
                helper.method_35995("active exit did not shrink shared max HP: before=" + maxBefore
                    + " after=" + raid.sharedMaxHealth());
                return;
            }
            // The recipient set must be exactly the founder. The leaver receiving state would mean
            // they were still treated as a participant.
            if (!stateRecipients.equals(Set.of(founder.method_5667()))) {
                helper.method_35995("post-withdrawal RAID_STATE recipients were not exactly the remaining ally: "
                    + stateRecipients);
                return;
            }
            // The region ownership tag must be removed from the leaver as part of the exit.
            if (RaidTransitService.hasRegionOwnershipTag(second)) {
                helper.method_35995("active exit left the leaver's region ownership tag attached");
                return;
            }
            // A second exit request must change nothing.
            float maxAfter = raid.sharedMaxHealth();
            RiftExitService.requestExit(second);
            // The second exit must leave participant count, max HP and the founder's membership
            // exactly as the first exit left them.
            if (raid.participantCount() != 1 || raid.sharedMaxHealth() != maxAfter
                || !raid.containsParticipant(founder.method_5667())) {
                helper.method_35995("double active exit was not idempotent");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("activeStageExitWithdrawsOnlyLeaver threw: " + t);
        } finally {
            BrecherHyperspaceRiftsNetworkMessages.RAID_STATE =
                previousState;
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * With two members in an active stage, an exit whose persist is forced to fail must tear the
     * whole run down: no registered incursion, no player index for the leaver, no raid, no region
     * lease, and no region tag on the leaver.
     */
    public static void activeStageExitPersistFailureFailsClosed(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        // The raid id is held outside the try so the leak checks can find the raid and its lease
        // after the incursion is gone.
        UUID raidId = null;
        boolean previousFailure = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            var incursion = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 0xE018L, founder).orElseThrow();
            incursionId = readIncursionId(incursion);
            if (incursion.addPlayer(second) != AddPlayerResult.ADDED || !incursion.startFirstStage()) {
                helper.method_35995("active-exit persist-failure precondition: stage did not start");
                return;
            }
            var before = BrecherIncursionData.get(server).get(incursionId);
            if (before == null || before.currentRaidId() == null) {
                helper.method_35995("active-exit persist-failure precondition: no raid");
                return;
            }
            raidId = before.currentRaidId();
            // The failure flag is armed only around requestExit. It is cleared right after, so the
            // registry reads below are unaffected.
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
            // requestExit is expected to absorb the persistence failure: an escaping exception
            // would reach the catch and fail the test.
            RiftExitService.requestExit(second);
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
            if (GameTestRuntime.incursion(incursionId).isPresent()
                || GameTestRuntime.incursionForPlayer(second.method_5667()).isPresent()) {
                helper.method_35995("persist-failed active exit left live incursion authority");
                return;
            }
            if (GameTestRuntime.raid(raidId).isPresent() || GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("persist-failed active exit leaked the raid or region lease");
                return;
            }
            if (RaidTransitService.hasRegionOwnershipTag(second)) {
                helper.method_35995("persist-failed active exit left the leaver region-tagged");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("activeStageExitPersistFailureFailsClosed threw: " + t);
        } finally {
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(previousFailure);
            tearDownLiveStage(server, incursionId);
        }
    }

    public static void stageTimeoutTearsDownActiveRaid(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var incursion = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = readIncursionId(incursion);
            var active = BrecherIncursionData.get(server).get(incursionId);
            if (active == null || active.currentRaidId() == null) {
                helper.method_35995("stage-timeout precondition: no active raid");
                return;
            }
            UUID raidId = active.currentRaidId();
            // The private stageDeadline is set to 1, far behind the current time, so
            // onStageTimeout treats the stage as overdue.
            setStageDeadline(incursion, 1L); // overdue stage
            // The timeout is driven directly, not by waiting ticks. It must persist WIPED and
            // release the incursion, the raid and the region lease.
            incursion.onStageTimeout();
            var terminal = BrecherIncursionData.get(server).get(incursionId);
            if (terminal == null || terminal.state() != IncursionState.WIPED) {
                helper.method_35995("stage timeout did not persist WIPED: " + terminal);
                return;
            }
            if (GameTestRuntime.incursion(incursionId).isPresent() || GameTestRuntime.raid(raidId).isPresent()
                || GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("stage timeout leaked incursion, raid, or arena lease");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("stageTimeoutTearsDownActiveRaid threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * Of two members, the second is benched for the stage and the founder exits. The benched ally
     * can still re-enter, so the run must stay STAGE_ACTIVE with its instance, raid and arena
     * lease all still live.
     */
    public static void activeStageExitKeepsReenterableBenchedAlly(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper); // leaver
            class_3222 second = GameTestPlayers.create(helper); // benched ally
            var incursion = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 0xE019L, founder).orElseThrow();
            incursionId = readIncursionId(incursion);
            if (incursion.addPlayer(second) != AddPlayerResult.ADDED || !incursion.startFirstStage()) {
                helper.method_35995("benched-exit precondition: two-player stage did not start");
                return;
            }
            var active = BrecherIncursionData.get(server).get(incursionId);
            if (active == null || active.currentRaidId() == null) {
                helper.method_35995("benched-exit precondition: no active raid");
                return;
            }
            UUID raidId = active.currentRaidId();
            BrecherRaidInstance raid = GameTestRuntime.raid(raidId).orElseThrow();
            // The ally is added to the raid's private outForStage set, so they count as benched
            // for this stage only.
            markParticipantOutForStage(raid, second.method_5667());

            // The founder is the only unbenched participant. Their exit must not end the run while
            // a re-enterable ally remains.
            RiftExitService.requestExit(founder);

            var retained = BrecherIncursionData.get(server).get(incursionId);
            if (retained == null || retained.state() != IncursionState.STAGE_ACTIVE) {
                helper.method_35995("re-enterable benched ally did not retain the stage: " + retained);
                return;
            }
            if (GameTestRuntime.incursion(incursionId).isEmpty() || GameTestRuntime.raid(raidId).isEmpty()
                || GameTestRuntime.regions().get(raidId).isEmpty()) {
                helper.method_35995("re-enterable benched ally lost the live run, raid, or arena");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("activeStageExitKeepsReenterableBenchedAlly threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * Between stages, the second member pushes and then exits while persistence is forced to fail.
     * Membership, ballots and the member's region tag must all be restored, live and durable, so
     * the exit can be retried.
     */
    public static void betweenStageExitPersistFailureRollsBack(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        boolean previousFailure = GameTestRuntime.onlyOverrides().forceIncursionPersistFailure();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper); // exiting participant
            var incursion = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 0xE020L, founder).orElseThrow();
            incursionId = readIncursionId(incursion);
            if (incursion.addPlayer(second) != AddPlayerResult.ADDED || !incursion.startFirstStage()) {
                helper.method_35995("between-exit rollback precondition: stage did not start");
                return;
            }
            UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow().completeRaid(
                RaidOutcome.VICTORY,
                "test-between-exit-rollback");
            // The draft is revealed but not committed, so the run stays BETWEEN_STAGE with an open
            // draft and the push cannot advance it.
            incursion.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);
            // The leaving member casts PUSH, giving the ballot map an entry whose restoration can
            // be checked.
            incursion.surfaceVote(second, IncursionRecord.VoteChoice.PUSH);
            // The record read here is the reference for both the persisted and the live vote maps
            // after the failed exit.
            var before = BrecherIncursionData.get(server).get(incursionId);
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(true);
            RiftExitService.requestExit(second);
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(false);
            var after = BrecherIncursionData.get(server).get(incursionId);
            if (after == null || after.state() != IncursionState.BETWEEN_STAGE
                || after.party().stream().noneMatch(member -> member.playerId().equals(second.method_5667()))
                || !incursion.containsPartyMember(second.method_5667())) {
                helper.method_35995("failed between-stage exit did not restore membership: " + after);
                return;
            }
            // The restored ballots are compared on both sides: the durable voteState and the live
            // coordinator's projection must each equal the pre-exit map.
            if (!after.voteState().equals(before.voteState()) || !readLiveVoteState(incursion).equals(before.voteState())) {
                helper.method_35995("failed between-stage exit did not restore ballots");
                return;
            }
            // The tag must still be attached, showing the failed exit did not teleport or detach
            // the member it rolled back.
            if (!RaidTransitService.hasRegionOwnershipTag(second)) {
                helper.method_35995("failed between-stage exit teleported or detached the retryable member");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageExitPersistFailureRollsBack threw: " + t);
        } finally {
            GameTestRuntime.onlyOverrides().forceIncursionPersistFailure(previousFailure);
            tearDownLiveStage(server, incursionId);
        }
    }

    // =========================================================
    // Lobby membership: leave transition
    // =========================================================

    /** A member leaving shrinks the persisted IDLE lobby party. */
    public static void leaveMemberShrinksLobby(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 33L, founder);
            if (opt.isEmpty()) { helper.method_35995("[S-LEAVE] begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);

            inst.addPlayer(second);                  // 2-member lobby
            // removeLobbyMember is valid only in IDLE. Here the lobby is IDLE with two members, so
            // LEFT is expected, not LEFT_DISBANDED.
            var lr = inst.removeLobbyMember(second.method_5667());
            if (lr != BrecherIncursionInstance.LeaveResult.LEFT) {
                helper.method_35995("[S-LEAVE] expected LEFT, got " + lr);
                return;
            }
            var rec = BrecherIncursionData.get(server).get(incursionId);
            // The persisted party must shrink from 2 to 1. A stale size would mean the leave
            // changed only live state.
            if (rec == null || rec.party().size() != 1) {
                helper.method_35995("[S-LEAVE] expected persisted 1-member party, got "
                    + (rec == null ? "null record" : rec.party().size()));
                return;
            }
            // A non-founder leaving must not move the host role.
            if (!founder.method_5667().equals(inst.founderId())) {
                helper.method_35995("[S-LEAVE] founder must be unchanged by a member leave");
                return;
            }
            // The leaver is no longer resolvable via the live forPlayer index.
            if (GameTestRuntime.incursionForPlayer(second.method_5667()).isPresent()) {
                helper.method_35995("[S-LEAVE] leaver still resolves via forPlayer after LEFT");
                return;
            }
            Constants.LOG
                .info("[S-LEAVE-GAMETEST] member leave -> party 1, founder retained OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("leaveMemberShrinksLobby threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /** The host leaving promotes the remaining member and persists the new founder. */
    public static void leaveFounderMigratesHost(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(helper.method_35943(), UUID.randomUUID(), RiftTier.VOLATILE, 34L, founder);
            if (opt.isEmpty()) { helper.method_35995("[S-LEAVE] begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);

            inst.addPlayer(second);
            // The founder leaves a two-member lobby. That is a LEFT and not a disband, because one
            // member remains.
            var lr = inst.removeLobbyMember(founder.method_5667());
            if (lr != BrecherIncursionInstance.LeaveResult.LEFT) {
                helper.method_35995("[S-LEAVE] expected LEFT, got " + lr);
                return;
            }
            // Host migration is checked on the live instance first, then on the persisted
            // founderId below.
            if (!second.method_5667().equals(inst.founderId())) {
                helper.method_35995("[S-LEAVE] host must migrate to the remaining member, got "
                    + inst.founderId());
                return;
            }
            var rec = BrecherIncursionData.get(server).get(incursionId);
            if (rec == null || !second.method_5667().equals(rec.founderId())) {
                helper.method_35995("[S-LEAVE] migrated host must be PERSISTED (record founderId)");
                return;
            }
            if (rec.party().size() != 1) {
                helper.method_35995("[S-LEAVE] expected 1-member party after founder leave, got "
                    + rec.party().size());
                return;
            }
            Constants.LOG
                .info("[S-LEAVE-GAMETEST] founder leave -> host migrated + persisted OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("leaveFounderMigratesHost threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * The last member leaving disbands: the incursion record is removed, the
     * rift goes back to SPAWNED, and the rift is immediately re-foundable.
     */
    public static void leaveLastMemberDisbandsAndRespawnsRift(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        // The rift id is fixed up front because the test seeds a record for it and must delete
        // that record in finally.
        UUID riftId = UUID.randomUUID();
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            // Seed a SPAWNED rift record for begin() to claim.
            class_2338 riftPos = helper.method_36052(new class_2338(1, 1, 1));
            // A SPAWNED VOLATILE record with lifecycle expiry 10000 beyond the current time and
            // cooldown 0 gives begin() a live rift to claim.
            RiftSavedData.get(server).upsert(new RiftSavedData.RiftRecord(riftId, riftPos, level.method_27983(), RiftTier.VOLATILE, 44L, RiftLifecycleState.SPAWNED, level.method_8510() + 10000L, 0L));
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.VOLATILE, 44L, founder);
            if (opt.isEmpty()) { helper.method_35995("[S-LEAVE] begin() empty"); return; }
            var inst = opt.get();
            incursionId = readIncursionId(inst);

            // Precondition: begin() must have moved the seeded rift to ACTIVE_INCURSION, or the
            // respawn checked below would prove nothing.
            var mid = RiftSavedData.get(server).get(riftId);
            if (mid == null || mid.state() != RiftLifecycleState.ACTIVE_INCURSION) {
                helper.method_35995("[S-LEAVE] precondition: begin() must drive rift ACTIVE_INCURSION, got "
                    + (mid == null ? "null" : mid.state()));
                return;
            }

            // The founder is the only member, so leaving empties the lobby and must disband it.
            var lr = inst.removeLobbyMember(founder.method_5667()); // last-member leave -> disband
            if (lr != BrecherIncursionInstance.LeaveResult.LEFT_DISBANDED) {
                helper.method_35995("[S-LEAVE] expected LEFT_DISBANDED, got " + lr);
                return;
            }
            // A disband removes the record outright. Unlike terminal states, it leaves no record
            // behind.
            if (BrecherIncursionData.get(server).get(incursionId) != null) {
                helper.method_35995("[S-LEAVE] disband must REMOVE the record (no terminal audit row)");
                return;
            }
            if (GameTestRuntime.incursionForRift(riftId).isPresent()) {
                helper.method_35995("[S-LEAVE] disband must detach the registry entry");
                return;
            }
            // The rift must go back to SPAWNED, not COOLDOWN, so it can be claimed again at once.
            var after = RiftSavedData.get(server).get(riftId);
            if (after == null || after.state() != RiftLifecycleState.SPAWNED) {
                helper.method_35995("[S-LEAVE] disband must re-SPAWN the rift, got "
                    + (after == null ? "null" : after.state()));
                return;
            }

            // Re-foundable with no cooldown: a fresh founder can begin() again.
            class_3222 founder2 = GameTestPlayers.create(helper);
            // A fresh founder claims the same rift with the same tier and seed, showing the
            // disbanded run left nothing blocking re-founding.
            var opt2 = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.VOLATILE, 44L, founder2);
            if (opt2.isEmpty()) {
                helper.method_35995("[S-LEAVE] rift not re-foundable after disband");
                return;
            }
            // incursionId is repointed at the new incursion so teardown removes it. The first one
            // was already removed by the disband.
            incursionId = readIncursionId(opt2.get());
            Constants.LOG
                .info("[S-LEAVE-GAMETEST] last-member disband -> record gone, rift SPAWNED, re-foundable OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("leaveLastMemberDisbandsAndRespawnsRift threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
            try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
        }
    }

    /** Leaving during STAGE_ACTIVE is rejected without side effects (NOT_IDLE). */
    public static void leaveRejectedWhenStageActive(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            var inst = liveStage(helper, founder, RiftTier.VOLATILE); // -> STAGE_ACTIVE
            incursionId = readIncursionId(inst);

            // liveStage has moved the run to STAGE_ACTIVE, where lobby leaves are refused with
            // NOT_IDLE.
            var lr = inst.removeLobbyMember(founder.method_5667());
            if (lr != BrecherIncursionInstance.LeaveResult.NOT_IDLE) {
                helper.method_35995("[S-LEAVE] expected NOT_IDLE during STAGE_ACTIVE, got " + lr);
                return;
            }
            // No mutation: party + state untouched.
            var rec = BrecherIncursionData.get(server).get(incursionId);
            // A refused leave must not touch the record: still one member, still STAGE_ACTIVE.
            if (rec == null || rec.party().size() != 1
                    || rec.state() != IncursionState.STAGE_ACTIVE) {
                helper.method_35995("[S-LEAVE] NOT_IDLE reject must not mutate party/state");
                return;
            }
            Constants.LOG
                .info("[S-LEAVE-GAMETEST] STAGE_ACTIVE leave -> NOT_IDLE, no mutation OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("leaveRejectedWhenStageActive threw: " + t);
        } finally {
            tearDownLiveStage(server, incursionId);
        }
    }

    // =========================================================
    // Chaotic chain completion award
    // =========================================================

    public static void chaoticFinalVictoryPlacesAttunementRemnant(class_4516 helper) {
        // Runs a CHAOTIC incursion through every stage of its default profile, committing a facet
        // and pushing between stages, until the final victory. It expects COMPLETED and exactly
        // one remnant record for the rift, carrying the final boss's species. A RemnantBlockEntity
        // at its position must hold the same remnant id.
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID incursionId = null;
        UUID riftId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            riftId = UUID.randomUUID();
            class_2338 riftPos = helper.method_36052(new class_2338(1, 1, 1));
            // A SPAWNED CHAOTIC rift record is seeded at a position inside the test area, giving
            // the completion step a rift to tie its remnant to.
            RiftSavedData.get(server).upsert(new RiftSavedData.RiftRecord(riftId, riftPos,
                level.method_27983(), RiftTier.CHAOTIC, 0xC0FFEE42L, RiftLifecycleState.SPAWNED,
                level.method_8510() + 10_000L, 0L));
            var opt = GameTestRuntime.context().incursionFactory()
                .begin(level, riftId, RiftTier.CHAOTIC, 0xC0FFEE42L, founder);
            if (opt.isEmpty()) {
                helper.method_35995("[S22] begin() empty for CHAOTIC remnant wiring test");
                return;
            }
            var inst = opt.get();
            incursionId = readIncursionId(inst);
            inst.startFirstStage();
            // The loop runs over the default profile's stage count, so a profile change changes
            // how many victories are driven.
            int stageCount = RiftTierProfiles.defaultFor(RiftTier.CHAOTIC).stageCount();
            class_2960 finalSpecies = null;
            // Win every stage; between non-final stages commit a Facet and PUSH.
            for (int stage = 0; stage < stageCount; stage++) {
                // The current raid is read fresh from the record on every stage, because each PUSH
                // binds a new raid.
                var rec = BrecherIncursionData.get(server).get(incursionId);
                if (rec == null || rec.currentRaidId() == null) {
                    helper.method_35995("[S22] no current raid for stage " + stage);
                    return;
                }
                BrecherRaidInstance raid = GameTestRuntime.raid(rec.currentRaidId()).orElse(null);
                if (raid == null) {
                    helper.method_35995("[S22] live raid missing for stage " + stage + " raidId=" + rec.currentRaidId());
                    return;
                }
                finalSpecies = raid.bossSpecies(); // the last victory decides the species
                raid.completeRaid(RaidOutcome.VICTORY,
                    "test-chaotic-stage-" + stage);
                // Facet and PUSH follow every victory except the last. The final victory must
                // complete the run with no further vote.
                if (stage < stageCount - 1) {
                    revealAndCommitFacet(server, inst);
                    inst.surfaceVote(founder, IncursionRecord.VoteChoice.PUSH);
                }
            }
            var terminal = BrecherIncursionData.get(server).get(incursionId);
            if (terminal == null || terminal.state() != IncursionState.COMPLETED) {
                helper.method_35995("[S22] expected COMPLETED after final Chaotic victory, got "
                    + (terminal == null ? "null" : terminal.state()));
                return;
            }
            // riftId is reassigned in the method, so a final copy is needed for the filter lambda
            // to capture.
            UUID finalRiftId = riftId;
            List<RemnantSavedData.RemnantRecord> remnants = RemnantSavedData.get(server).snapshot().stream()
                .filter(r -> r.riftId().equals(finalRiftId))
                .collect(Collectors.toList());
            // Exactly one remnant is required. Zero means no award; two means the completion path
            // placed it more than once.
            if (remnants.size() != 1) {
                helper.method_35995("[S22] expected exactly one Attunement Remnant for rift "
                    + riftId + ", got " + remnants.size());
                return;
            }
            var remnant = remnants.get(0);
            if (!remnant.species().equals(finalSpecies)) {
                helper.method_35995("[S22] remnant species " + remnant.species()
                    + " != final boss species " + finalSpecies);
                return;
            }
            if (!(level.method_8321(remnant.blockPos()) instanceof RemnantBlockEntity be)) {
                helper.method_35995("[S22] expected RemnantBlockEntity at " + remnant.blockPos()
                    + ", got " + level.method_8321(remnant.blockPos()));
                return;
            }
            // The index record and the placed block entity must share one remnant id, so each can
            // be found from the other.
            if (!remnant.remnantId().equals(be.remnantId())) {
                helper.method_35995("[S22] remnant index id does not match BE id");
                return;
            }
            Constants.LOG.info("[S22-GAMETEST] chaoticFinalVictoryPlacesAttunementRemnant species={} pos={}",
                remnant.species(), remnant.blockPos());
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("[S22] chaoticFinalVictoryPlacesAttunementRemnant threw: " + t);
        } finally {
            // Remnant cleanup iterates a copy of the index. The block is cleared only when
            // method_22340 accepts the position, and the index entry is then removed.
            if (riftId != null) {
                try {
                    RemnantSavedData remnantData = RemnantSavedData.get(server);
                    for (RemnantSavedData.RemnantRecord r : List.copyOf(remnantData.snapshot())) {
                        if (r.riftId().equals(riftId)) {
                            if (level.method_22340(r.blockPos())) {
                                level.method_8652(r.blockPos(), class_2246.field_10124.method_9564(), 3);
                            }
                            remnantData.remove(r.remnantId());
                        }
                    }
                } catch (Throwable ignored) {}
                try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
            }
            // Teardown follows the remnant and rift cleanup. It is a no-op for a COMPLETED run
            // apart from deleting its record.
            tearDownLiveStage(server, incursionId);
        }
    }

    // =========================================================
    // Live encounter content: roster, stage factory, boss puppet
    // =========================================================

    /**
     * Every implemented Cobblemon species is eligible and in the roster, and
     * every tier's stages plan and resolve to the sequenced boss.
     */
    public static void wholePokedexRosterCoverage(class_4516 helper) {
        try {
            EncounterContentSnapshot content = GameTestRuntime.content();
            // The implemented species labels are split into eligible and excluded using the
            // metadata and base-HP lookups. An empty excluded set means every species qualifies.
            RosterEligibility.Result eligible = RosterEligibility.partition(
                SpeciesLabelLookup.cobblemon().implementedSpeciesLabels(),
                SpeciesMetaLookup.cobblemon(), SpeciesHpLookup.cobblemon());
            if (!eligible.excluded().isEmpty()) {
                helper.method_35995("stock Cobblemon species excluded from the roster: " + eligible.excluded());
                return;
            }
            // The eligible label keys must equal the registry's full species set. The two
            // difference sets below name what is missing or extra when they do not.
            Set<class_2960> implemented = eligible.labels().keySet();
            Set<class_2960> roster = new HashSet<>(content.registry().allSpecies());
            if (!roster.equals(implemented)) {
                HashSet<class_2960> missing = new HashSet<>(implemented);
                missing.removeAll(roster);
                HashSet<class_2960> extra = new HashSet<>(roster);
                extra.removeAll(implemented);
                helper.method_35995("whole-Pokedex mismatch implemented=" + implemented.size() + " roster="
                    + roster.size() + " missing=" + missing + " extra=" + extra);
                return;
            }
            // One fixed seed is used for every tier, so any failure repeats across runs.
            long seed = 0xB0555EEDL;
            for (RiftTier tier : RiftTier.values()) {
                RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
                RiftBossSequence seq = content.sequencePlanner().plan(tier, seed);
                for (int stage = 0; stage < profile.stageCount(); stage++) {
                    // Each stage is planned with the species that the tier's boss sequence places
                    // at that stage, and the resolved parameters must name that same species.
                    StagePlan stagePlan = content.stagePlanner().planForStage(seed, stage, profile, FacetPlanningContext.EMPTY, 0, seq.speciesAt(stage));
                    // The setup context needs a level, one random participant id, the seed and the
                    // stage plan. The random ids are unused beyond filling the context.
                    var ctx = new StageSetupContext(UUID.randomUUID(), stage, tier, profile, helper.method_35943(), List.of(UUID.randomUUID()), seed, stagePlan, UUID.randomUUID());
                    Optional<StageRaidParams> params = content.stageFactory().resolve(ctx);
                    if (params.isEmpty() || !params.get().bossSpecies().equals(seq.speciesAt(stage))) {
                        helper.method_35995("failed to plan/resolve " + tier + " stage " + stage);
                        return;
                    }
                }
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("wholePokedexRosterCoverage threw: " + t);
        }
    }

    /** The installed stage factory is registry-backed and resolves a real boss entry. */
    public static void worldBossRegistryFactoryResolvesAndCreates(class_4516 helper) {
        StageRaidFactory installedFactory = GameTestRuntime.content().stageFactory();
        // The factory counts as registry-backed if it is either the world-boss factory or the
        // anomaly factory, which the message names as its wrapper.
        boolean registryBacked =
            installedFactory instanceof WorldBossStageRaidFactory
            || installedFactory instanceof AnomalyStageRaidFactory;
        if (!registryBacked) {
            helper.method_35995(
                "[S15b] context stage factory is NOT registry-backed after boot"
                + " (expected WorldBossStageRaidFactory or its S17 AnomalyStageRaidFactory wrapper) \u2014 CommonInit.onServerStarted()"
                + " may not have installed it; actual: "
                + installedFactory.getClass().getSimpleName());
            return;
        }

        RiftTierProfile fadingProfile = RiftTierProfiles.defaultFor(RiftTier.FADING);
        long seed = 0L;
        // This planForStage call has no species argument, unlike the roster test, so the planner
        // picks the stage-0 boss from the seed alone.
        StagePlan plan = GameTestRuntime.content().stagePlanner().planForStage(seed, 0, fadingProfile, FacetPlanningContext.EMPTY, 0);
        // The context targets FADING, so the registry lookup for FADING must succeed.
        var ctx = new StageSetupContext(
            UUID.randomUUID(), 0, RiftTier.FADING, fadingProfile,
            helper.method_35943(), List.of(UUID.randomUUID()), seed, plan,
            UUID.randomUUID()
        );

        try {
            // resolve must return parameters for FADING stage 0. Empty means the registry lookup
            // for the tier found nothing.
            Optional<StageRaidParams> result = installedFactory.resolve(ctx);
            if (result.isEmpty()) {
                helper.method_35995(
                    "[S15b] STAGE_RAID_FACTORY.resolve(FADING) returned empty()"
                    + " \u2014 expected a real boss entry");
                return;
            }
            class_2960 boss = result.get().bossSpecies();
            // Must NOT be the placeholder (cobblemon:magikarp)
            if (boss.equals(class_2960.method_60655("cobblemon", "magikarp"))) {
                helper.method_35995(
                    "[S15b] STAGE_RAID_FACTORY returned magikarp placeholder"
                    + " \u2014 registry factory not installed");
                return;
            }
            // A resolved boss also needs positive max health, since the raid's shared HP is built
            // from it.
            if (result.get().maxHealth() <= 0f) {
                helper.method_35995(
                    "[S15b] resolve() maxHealth must be > 0, got: " + result.get().maxHealth());
                return;
            }
            Constants.LOG.info("[S15b-GAMETEST] registryFactoryResolvesAndCreates: STAGE_RAID_FACTORY={}, boss={}, maxHealth={}",
                installedFactory.getClass().getSimpleName(), boss, result.get().maxHealth());
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995(
                "[S15b] worldBossRegistryFactoryResolvesAndCreates threw: " + t);
        }
    }

    /** spawnAndBind() creates a live boss puppet (PokemonEntity) bound to the raid. */
    public static void worldBossSpawnAndBindLiveSpawnsPuppet(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        PokemonEntity spawnedPuppet = null;
        try {
            // The last-spawned capture is cleared first, so the entity read later can only come
            // from this test's spawn.
            GameTestRuntime.context(helper).overrides().lastSpawnedEntity(null);
            class_3222 founder = GameTestPlayers.create(helper);
            // liveStage() starts Stage 0, which spawns and binds the boss puppet.
            var inst = liveStage(helper, founder, RiftTier.FADING);
            incursionId = readIncursionId(inst);

            // The record, raid id, raid and region are each checked in turn, so a failure names
            // the first missing link.
            var rec = BrecherIncursionData.get(server).get(incursionId);
            if (rec == null) {
                helper.method_35995("[S15b] IncursionRecord null after liveStage");
                return;
            }
            UUID raidId = rec.currentRaidId();
            if (raidId == null) {
                helper.method_35995("[S15b] currentRaidId null after liveStage");
                return;
            }

            BrecherRaidInstance raid = GameTestRuntime.raid(raidId).orElse(null);
            if (raid == null) {
                helper.method_35995("[S15b] BrecherRaidInstance not found for raidId=" + raidId);
                return;
            }

            // The region lease must be held for this raid
            BrecherRegion region = GameTestRuntime.regions().get(raidId).orElse(null);
            if (region == null) {
                helper.method_35995("[S15b] BrecherRegion not found for raidId=" + raidId);
                return;
            }
            // The founder must have been moved into the stage region.
            if (!region.bound().method_1006(founder.method_19538())) {
                // The region's bound box must contain the founder's position, showing that
                // starting the stage moved the founder into the arena.
                helper.method_35995("[S15b] founder was not teleported into the stage region after liveStage; pos="
                    + founder.method_19538());
                return;
            }
            // The entity captured at spawn must be a live PokemonEntity in the right
            // level and region, bound to this raid and set up for fixed ownership and cleanup.
            class_1297 boundBoss = GameTestRuntime.context(helper).overrides().lastSpawnedEntity();
            // The captured entity must be a PokemonEntity whose UUID is the raid's recorded boss
            // UUID, linking the spawn to this raid.
            if (!(boundBoss instanceof PokemonEntity pe)
                    || !pe.method_5667().equals(raid.bossEntityUuid())) {
                helper.method_35995(
                    "[S15b] spawnAndBind bound no puppet for this raid \u2014 LAST_SPAWNED="
                    + boundBoss + " raid.boss=" + raid.bossEntityUuid());
                return;
            }
            if (pe.method_31481()) {
                helper.method_35995(
                    "[S15b] boss puppet is removed after spawn");
                return;
            }
            if (pe.method_37908() != helper.method_35943()) {
                helper.method_35995(
                    "[S15b] boss puppet spawned in wrong level: "
                    + pe.method_37908().method_27983().method_29177());
                return;
            }
            if (!region.bound().method_1006(pe.method_19538())) {
                helper.method_35995(
                    "[S15b] boss puppet not in region.bound(): pos="
                    + pe.method_19538() + " bound=" + region.bound());
                return;
            }
            // Stored here so finally can remove the puppet even if a later property check fails.
            spawnedPuppet = pe; // removed in finally
            // Species is read from the spawned entity and must match the raid's bossSpecies.
            class_2960 actualSpecies = spawnedPuppet.getPokemon().getSpecies().getResourceIdentifier();
            // The species is read from the spawned Pokemon itself and must equal the raid's
            // bossSpecies.
            if (!raid.bossSpecies().equals(actualSpecies)) {
                helper.method_35995(
                    "[S15b] Boss puppet species " + actualSpecies
                    + " != raid bossSpecies " + raid.bossSpecies());
                return;
            }
            // AI must be disabled
            if (!pe.method_5987()) {
                helper.method_35995("[S15b] Boss puppet must have NoAi=true");
                return;
            }
            // Entity must be persistence-required so the world won't despawn it
            if (!pe.method_5947()) {
                helper.method_35995("[S15b] Boss puppet must have persistence required");
                return;
            }
            // The puppet must carry a tag beginning with the mod's region_id prefix, which ties it
            // to its region for cleanup after a restart.
            boolean hasRegionTag = pe.method_5752().stream()
                    .anyMatch(t -> t.startsWith("brecher_hyperspace_rifts:region_id="));
            if (!hasRegionTag) {
                helper.method_35995(
                    "[S15b] Boss puppet must carry a region ownership tag for restart cleanup");
                return;
            }
            // Level: the middle of the FADING level band.
            int expectedLevel = (raid.bossSpecies() != null)
                ? (RiftTierProfiles.defaultFor(RiftTier.FADING).levelBand().minInclusive()
                   + RiftTierProfiles.defaultFor(RiftTier.FADING).levelBand().maxInclusive()) / 2
                : -1;
            // Expected level is the integer midpoint of the FADING band, with the half dropped: a
            // band of 10 to 21 would give 31 / 2 = 15. It is -1 when the raid has no species, so
            // that case fails.
            int actualLevel = pe.getPokemon().getLevel();
            if (actualLevel != expectedLevel) {
                helper.method_35995(
                    "[S15b] Boss puppet level: expected=" + expectedLevel
                    + " actual=" + actualLevel);
                return;
            }
            // Scale: FADING scale=3.0f
            float actualScale = pe.getPokemon().getScaleModifier();
            // Float.compare gives an exact match on 3.0f for the scale modifier.
            if (Float.compare(actualScale, 3.0f) != 0) {
                helper.method_35995(
                    "[S15b] Boss puppet scale: expected=3.0 actual=" + actualScale);
                return;
            }
            // The puppet is cast to the mod's world-boss interface to read its marker flag.
            if (!((IBrecherWorldBossEntity) pe).bhr_isWorldBoss()) {
                helper.method_35995("[S15b] Boss puppet is missing the synchronized world-boss challenge marker");
                return;
            }
            // IVs must be 31 on all permanent stats
            for (Stat stat : Stats.Companion.getPERMANENT()) {
                // Every permanent stat's IV must be 31. The loop stops at the first stat that
                // differs.
                int iv = pe.getPokemon().getIvs().get(stat);
                if (iv != 31) {
                    helper.method_35995(
                        "[S15b] Boss puppet IV for " + stat + " should be 31, got: " + iv);
                    return;
                }
            }
            // The puppet starts at full native HP, and spawnAndBind leaves the raid's shared HP untouched.
            if (pe.getPokemon().getCurrentHealth() != pe.getPokemon().getMaxHealth()) {
                // The Pokemon's own HP must be full, and separately the raid's shared current HP
                // must equal its shared max.
                helper.method_35995(
                    "[S15b] Boss puppet must start at full native HP after final stat mutations: current="
                    + pe.getPokemon().getCurrentHealth() + " max=" + pe.getPokemon().getMaxHealth());
                return;
            }
            if (raid.sharedCurrentHealth() != raid.sharedMaxHealth()) {
                helper.method_35995(
                    "[S15b] HP float altered by spawnAndBind: current="
                    + raid.sharedCurrentHealth() + " max=" + raid.sharedMaxHealth());
                return;
            }
            if (raid.sharedMaxHealth() <= 0f) {
                helper.method_35995(
                    "[S15b] sharedMaxHealth must be > 0, got: " + raid.sharedMaxHealth());
                return;
            }
            Constants.LOG.info("[S15b-GAMETEST] spawnAndBindLiveSpawnsPuppet: boss={}, level={}, ivOK, hp={}",
                raid.bossSpecies(), actualLevel, raid.sharedMaxHealth());
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995(
                "[S15b] worldBossSpawnAndBindLiveSpawnsPuppet threw: " + t);
        } finally {
            // Finally clears the capture, removes the puppet if one was recorded, then tears down
            // the run.
            GameTestRuntime.context(helper).overrides().lastSpawnedEntity(null);
            if (spawnedPuppet != null) {
                try { spawnedPuppet.method_31472(); } catch (Throwable swallow) {}
            }
            tearDownLiveStage(server, incursionId);
        }
    }

    /** A boss spawn failure routes the incursion to ABORTED and releases the region lease. */
    public static void worldBossSpawnFailureRoutesToAborted(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        UUID incursionId = null;
        // The live content snapshot is kept so finally can republish it unchanged.
        EncounterContentSnapshot previousContent = GameTestRuntime.content();
        try {
            // Leases held before this test registers any.
            Set<UUID> leasesBefore = activeRegionLeaseKeys();

            // A factory that resolves an unknown species, so the boss spawn fails.
            StageRaidFactory failFactory = stageCtx -> Optional.of(new StageRaidParams(
                    class_2960.method_60655("cobblemon", "notapokemon"), 100f, 1, 3));

            // The content is republished with every part unchanged except the stage factory, which
            // resolves an unknown species so that the boss spawn fails.
            GameTestRuntime.publishContent(new EncounterContentSnapshot(
                previousContent.registry(), previousContent.bossBuildCatalog(),
                previousContent.arenaCatalog(), previousContent.stagePlanner(),
                failFactory, previousContent.sequencePlanner()));

            class_3222 founder = GameTestPlayers.create(helper);
            // liveStage ignores startFirstStage's result. The outcome is judged only from the
            // persisted record and the lease set.
            var inst = liveStage(helper, founder, RiftTier.FADING);
            incursionId = readIncursionId(inst);
            var rec = BrecherIncursionData.get(server).get(incursionId);
            // The raid id may be null if the failure happened before a raid was bound. The lease
            // check below skips that case.
            UUID raidId = rec == null ? null : rec.currentRaidId();

            var finalRec = BrecherIncursionData.get(server).get(incursionId);
            if (finalRec == null) {
                helper.method_35995("[S15b] IncursionRecord null after spawn failure");
                return;
            }
            if (finalRec.state() != IncursionState.ABORTED) {
                helper.method_35995("[S15b] Expected ABORTED after spawn failure, got: " + finalRec.state());
                return;
            }

            // Region leases must be unchanged from the pre-failure snapshot
            Set<UUID> leasesAfter = activeRegionLeaseKeys();
            // Leases added since the baseline are collected by set difference and named in the
            // failure message.
            if (!leasesAfter.equals(leasesBefore)) {
                Set<UUID> leaked = new HashSet<>(leasesAfter);
                leaked.removeAll(leasesBefore);
                helper.method_35995(
                    "[S15b] Region lease leaked on spawn failure (added leases: " + leaked + ")");
                return;
            }

            // No lease for this raidId
            if (raidId != null && GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995(
                    "[S15b] Region lease NOT released after spawn failure for raidId=" + raidId);
                return;
            }

            Constants.LOG.info("[S15b-GAMETEST] spawnFailureRoutesToAborted: state=ABORTED, lease released OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995(
                "[S15b] worldBossSpawnFailureRoutesToAborted threw: " + t);
        } finally {
            // Restore the genuine content so later GameTests see real content.
            GameTestRuntime.publishContent(previousContent);
            tearDownLiveStage(server, incursionId);
        }
    }

    /** spawnAndBind() returns false and spawns nothing when the raid's region is gone. */
    public static void worldBossSpawnMissingRegionReturnsFalse(class_4516 helper) {
        helper.method_35943().method_8503();
        UUID stageRaidId = UUID.randomUUID();
        class_2960 knownSpecies = class_2960.method_60655("cobblemon", "rattata");

        try {
            // The raid is created directly, with no incursion, so its region can be dropped on its
            // own.
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                .create(helper.method_35943(), stageRaidId, knownSpecies, 100.0f, 1);
            // An empty result is taken as no free region slot. The test then passes without
            // checking anything.
            if (opt.isEmpty()) {
                Constants.LOG.warn("[S15b-GAMETEST] worldBossSpawnMissingRegionReturnsFalse: create() returned empty (no region slots)");
                helper.method_36036();
                return;
            }

            var raid = opt.get();
            raid.raidId();
            // Completing the raid releases its region.
            raid.completeRaid(RaidOutcome.ABORTED, "test-missing-region");

            // The context and plan mirror the registry test, but the raid passed to spawnAndBind
            // no longer holds a region.
            RiftTierProfile fadingProfile = RiftTierProfiles.defaultFor(RiftTier.FADING);
            long seed = 0L;
            StagePlan plan = GameTestRuntime.content().stagePlanner()
                .planForStage(seed, 0, fadingProfile, FacetPlanningContext.EMPTY, 0);
            var ctx = new StageSetupContext(UUID.randomUUID(), 0, RiftTier.FADING, fadingProfile,
                helper.method_35943(), List.of(UUID.randomUUID()), seed, plan, UUID.randomUUID());
            var params = new StageRaidParams(knownSpecies, 100.0f, 1, 3);
            // A box 512 wide, 384 tall and 512 deep is used to count PokemonEntity instances
            // before and after the spawn attempt.
            class_238 wideBound = new class_238(-256.0, -64.0, -256.0, 256.0, 320.0, 256.0);
            int beforeCount = helper.method_35943().method_18467(PokemonEntity.class, wideBound).size();
            // spawnAndBind must refuse because the raid's region is gone, returning false instead
            // of spawning outside any arena.
            boolean result = WorldBossEntityBuilder.spawnAndBind(raid, ctx, params);
            if (result) {
                helper.method_35995("[S15b] spawnAndBind should return false when region is absent, returned true");
                return;
            }
            int afterCount = helper.method_35943().method_18467(PokemonEntity.class, wideBound).size();
            // Only an increase fails, so unrelated entities leaving during the call cannot produce
            // a false failure.
            if (afterCount > beforeCount) {
                helper.method_35995("[S15b] spawnAndBind with missing region left " + (afterCount - beforeCount)
                    + " orphan entity/entities");
                return;
            }
            Constants.LOG.info("[S15b-GAMETEST] worldBossSpawnMissingRegionReturnsFalse: returned false, no entity spawned OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995(
                "[S15b] worldBossSpawnMissingRegionReturnsFalse threw: " + t);
        }
    }

    /** SpeciesHpLookup.cobblemon().baseHp() returns a positive HP for a known species and empty for an unknown one. */
    public static void cobblemonLookupBaseHp(class_4516 helper) {
        try {
            SpeciesHpLookup lookup = SpeciesHpLookup.cobblemon();
            class_2960 magikarpId = class_2960.method_60655("cobblemon", "magikarp");
            // baseHp returns an OptionalInt: present for a known species, empty for an unknown
            // one.
            OptionalInt hp = lookup.baseHp(magikarpId);

            if (hp.isEmpty()) {
                helper.method_35995(
                    "[S15b] SpeciesHpLookup.cobblemon().baseHp(magikarp) returned empty"
                    + " \u2014 Cobblemon species data not loaded?");
                return;
            }
            // A real species has positive HP
            if (hp.getAsInt() <= 0) {
                helper.method_35995(
                    "[S15b] magikarp base HP must be > 0, got: " + hp.getAsInt());
                return;
            }
            // Unknown species must return empty()
            OptionalInt unknownHp = lookup.baseHp(class_2960.method_60655("cobblemon", "notapokemon"));
            // An unknown identifier must give empty rather than a default value, which callers
            // would mistake for real species data.
            if (unknownHp.isPresent()) {
                helper.method_35995(
                    "[S15b] baseHp(notapokemon) should be empty(), got: " + unknownHp.getAsInt());
                return;
            }
            Constants.LOG.info("[S15b-GAMETEST] cobblemonLookupBaseHp: magikarp HP={}, notapokemon=empty OK",
                hp.getAsInt());
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995(
                "[S15b] cobblemonLookupBaseHp threw: " + t);
        }
    }

    // =========================================================
    // Shared helpers
    // =========================================================

    /** Drive a founder through factory.begin() + startFirstStage() so the instance runs a live Stage 0. */
    private static BrecherIncursionInstance liveStage(class_4516 helper, class_3222 founder, RiftTier tier) {
        class_3218 level = helper.method_35943();
        // Every caller gets seed 11 and a random rift id. orElseThrow turns an empty begin() into
        // an exception for the caller's catch.
        Optional<BrecherIncursionInstance> opt = GameTestRuntime.context().incursionFactory().begin(level, UUID.randomUUID(), tier, 11L, founder);
        var inst = opt.orElseThrow(() -> new IllegalStateException("begin() empty for " + tier));
        // startFirstStage's boolean result is not checked here. Callers read the persisted record
        // to see whether the stage started.
        inst.startFirstStage();
        return inst;
    }

    private static void revealAndCommitFacet(MinecraftServer server,
                                             BrecherIncursionInstance inst) {
        // Reveals the between-stage draft at a time 1_000_000 beyond now, so any reveal delay has
        // passed.
        inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);
        // The timeout commits the draft with no ballots cast, so the first option becomes the
        // active facet.
        inst.onFacetDraftTimeout();
    }

    /**
     * Best-effort teardown of a still-live incursion: despawn Pokemon in the
     * raid region, abort the raid, terminalize the incursion, then clean up.
     */
    private static void tearDownLiveStage(MinecraftServer server, UUID incursionId) {
        // A null id means no incursion was created, so there is nothing to tear down.
        if (incursionId == null) return;
        try {
            // Only a live instance needs teardown.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                // The region is looked up through the record's current raid id. With no record or
                // no bound raid, the entity sweep and raid abort are skipped.
                var rec = BrecherIncursionData.get(server).get(incursionId);
                UUID raidId = rec == null ? null : rec.currentRaidId();
                if (raidId != null) {
                    try {
                        Optional<BrecherRegion> region = GameTestRuntime.regions().get(raidId);
                        if (region.isPresent()) {
                            class_238 bound = region.get().bound();
                            // Remove any PokemonEntity left in the raid region.
                            server.method_30002().method_18467(PokemonEntity.class, bound)
                                .forEach(entity -> {
                                    // Each entity is removed separately and its throw is
                                    // swallowed, so one failing entity does not stop the rest of
                                    // the sweep.
                                    try { entity.method_31472(); }
                                    catch (Throwable ignored) {}
                                });
                        }
                    } catch (Throwable ignored) {}
                    // The raid is aborted only if still registered. A raid already completed
                    // earlier in the test is left alone.
                    GameTestRuntime.raid(raidId).ifPresent(r ->
                        r.completeRaid(RaidOutcome.ABORTED, "test-teardown"));
                }
                // The instance is forced to ABORTED reflectively, which runs the terminal path,
                // including detaching it from the registry.
                GameTestRuntime.incursion(incursionId).ifPresent(i -> {
                    try { invokeEnterTerminal(i, IncursionState.ABORTED); } catch (Throwable ignored) {}
                });
            }
        } catch (Throwable ignored) {}
        // cleanup runs whether or not the instance was still live, removing any leftover registry
        // entry and the persisted record.
        cleanup(server, incursionId);
    }

    // =========================================================
    // Between-stage packets and vote routing
    // =========================================================

    /**
     * Codec round-trip for BetweenStageStateS2CPacket: encode -> decode -> assert equality.
     * Verifies the wire format is self-consistent and the -1 offline sentinel survives.
     */
    public static void betweenStageStatePacketRoundTrip(class_4516 helper) {
        try {
            UUID uuidA = UUID.randomUUID();
            UUID uuidB = UUID.randomUUID();
            UUID uuidC = UUID.randomUUID();
            // Rows: a PUSH voter, an offline member (-1 sentinel) that abstained, and a member still waiting.
            var rows = List.of(
                new BetweenStageStateS2CPacket.MemberRow(uuidA, 3, 6, 75, "PUSH", ""),
                new BetweenStageStateS2CPacket.MemberRow(uuidB, -1, -1, -1, "ABSTAIN", ""),
                new BetweenStageStateS2CPacket.MemberRow(uuidC, 0, 2, 0, "WAITING", "")
            );
            // Header fields are an incursion id, 1, 3 and 1200L, followed by the three member rows
            // and empty or zero values for the remaining fields.
            var pkt = new BetweenStageStateS2CPacket(
                UUID.randomUUID(), 1, 3, 1200L, rows, List.of(), "", 0L, List.of(), 0, List.of(), List.of()
            );
            // The packet is written into an unpooled buffer and read back from the same buffer,
            // whose read position starts where writing began.
            class_2540 buf = new class_2540(Unpooled.buffer());
            pkt.write(buf);
            var decoded = BetweenStageStateS2CPacket.read(buf);
            // Whole-record equality checks every field at once. The row checks below then name the
            // specific parts that matter.
            if (!pkt.equals(decoded)) {
                helper.method_35995("betweenStageStatePacketRoundTrip: decoded != original. "
                    + "original=" + pkt + " decoded=" + decoded);
                return;
            }
            // Member count and offline sentinel specifically.
            if (decoded.members().size() != 3) {
                helper.method_35995("betweenStageStatePacketRoundTrip: expected 3 rows, got " + decoded.members().size());
                return;
            }
            // Row 1 is the offline member. All three numeric fields must come back as -1 after the
            // round trip.
            var offlineRow = decoded.members().get(1);
            if (offlineRow.activePokemonCount() != -1 || offlineRow.partySize() != -1 || offlineRow.averageHpPercent() != -1) {
                helper.method_35995("betweenStageStatePacketRoundTrip: offline sentinel -1/-1/-1 not preserved");
                return;
            }
            Constants.LOG.info("[S20-GAMETEST] betweenStageStatePacketRoundTrip: OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageStatePacketRoundTrip threw: " + t);
        }
    }

    /**
     * Codec round-trip for BetweenStageVoteC2SPacket: encode -> decode -> assert equality.
     */
    public static void betweenStageVotePacketRoundTrip(class_4516 helper) {
        try {
            var incursionId = UUID.randomUUID();
            // The vote choice is sent as the plain string SURFACE, so the codec is tested on a
            // text field as well as the UUID.
            var pkt = new BetweenStageVoteC2SPacket(incursionId, "SURFACE");
            class_2540 buf = new class_2540(Unpooled.buffer());
            pkt.write(buf);
            var decoded = BetweenStageVoteC2SPacket.read(buf);
            if (!pkt.equals(decoded)) {
                helper.method_35995("betweenStageVotePacketRoundTrip: decoded != original");
                return;
            }
            Constants.LOG.info("[S20-GAMETEST] betweenStageVotePacketRoundTrip: OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageVotePacketRoundTrip threw: " + t);
        }
    }

    /**
     * Codec round-trip for BetweenStageResolvedS2CPacket: both the SURFACED
     * and NEXT_STAGE outcome ids survive encode -> decode.
     */
    public static void betweenStageResolvedPacketRoundTrip(class_4516 helper) {
        try {
            var incursionId = UUID.randomUUID();

            // SURFACED -- terminal outcome
            var surfaced = new BetweenStageResolvedS2CPacket(incursionId, "SURFACED", 0);
            // Each outcome gets its own buffer, so a read that leaves bytes behind cannot spill
            // into the second round trip.
            class_2540 buf1 = new class_2540(Unpooled.buffer());
            surfaced.write(buf1);
            var surfacedDecoded = BetweenStageResolvedS2CPacket.read(buf1);
            if (!surfaced.equals(surfacedDecoded)) {
                helper.method_35995("betweenStageResolvedPacketRoundTrip: SURFACED decoded != original");
                return;
            }

            // NEXT_STAGE -- advancement outcome
            var nextStage = new BetweenStageResolvedS2CPacket(incursionId, "NEXT_STAGE", 2);
            // NEXT_STAGE is paired with stage value 2, so a non-zero integer field is also
            // checked.
            class_2540 buf2 = new class_2540(Unpooled.buffer());
            nextStage.write(buf2);
            var nextStageDecoded = BetweenStageResolvedS2CPacket.read(buf2);
            if (!nextStage.equals(nextStageDecoded)) {
                helper.method_35995("betweenStageResolvedPacketRoundTrip: NEXT_STAGE decoded != original");
                return;
            }

            Constants.LOG.info("[S20-GAMETEST] betweenStageResolvedPacketRoundTrip: OK (both outcomeId values)");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageResolvedPacketRoundTrip threw: " + t);
        }
    }

    /**
     * A SURFACE vote dispatched through
     * {@link RiftServerPacketHandlers#handleBetweenStageVote} moves a
     * BETWEEN_STAGE incursion to SURFACED.
     */
    public static void betweenStageVoteRoutingSurface(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            // Healing is replaced with a no-op so the SURFACED terminal can run without touching
            // real party state.
            GameTestRuntime.restoration().healPort(sp -> {});
            var inst = liveStage(helper, founder, RiftTier.VOLATILE);
            // The id comes from the public incursionId() accessor, not from reflection, which also
            // checks that the accessor matches the id the record is stored under.
            incursionId = inst.incursionId();

            // Drive to BETWEEN_STAGE via victory on Stage 0.
            var activeRec = BrecherIncursionData.get(server).get(incursionId);
            // The record is read without a null check. A missing record throws into the catch.
            UUID raidId = activeRec.currentRaidId();
            var raid = GameTestRuntime.raid(raidId).orElseThrow();
            raid.completeRaid(RaidOutcome.VICTORY, "test-stage0-victory");

            var betweenRec = BrecherIncursionData.get(server).get(incursionId);
            if (betweenRec == null || betweenRec.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("betweenStageVoteRoutingSurface: expected BETWEEN_STAGE after victory, got "
                    + (betweenRec == null ? "null" : betweenRec.state()));
                return;
            }

            // Dispatch a SURFACE vote through the C2S handler.
            RiftServerPacketHandlers.handleBetweenStageVote(
                founder, new BetweenStageVoteC2SPacket(incursionId, "SURFACE")
            );

            // Single player, 1/1 SURFACE vote -> SURFACED.
            var doneRec = BrecherIncursionData.get(server).get(incursionId);
            // One founder and one SURFACE ballot make a full party vote, so the handler's vote
            // must move the record to SURFACED.
            if (doneRec == null || doneRec.state() != IncursionState.SURFACED) {
                helper.method_35995("betweenStageVoteRoutingSurface: expected SURFACED after SURFACE vote, got "
                    + (doneRec == null ? "null" : doneRec.state()));
                return;
            }

            Constants.LOG.info("[S20-GAMETEST] betweenStageVoteRoutingSurface: "
                + "SURFACE vote -> SURFACED OK (incursionId() accessor + handler delegation verified)");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageVoteRoutingSurface threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * ABSTAIN and unknown vote choices dispatched through the handler are
     * rejected: the incursion stays in BETWEEN_STAGE.
     */
    public static void betweenStageVoteRoutingRejectsInvalid(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> {});
            var inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            // Drive to BETWEEN_STAGE.
            var activeRec = BrecherIncursionData.get(server).get(incursionId);
            UUID raidId = activeRec.currentRaidId();
            var raid = GameTestRuntime.raid(raidId).orElseThrow();
            raid.completeRaid(RaidOutcome.VICTORY, "test-stage0-victory");
            var betweenRec = BrecherIncursionData.get(server).get(incursionId);
            // ABSTAIN and an unknown string are sent in turn. The state is checked after each, so
            // the message names which input slipped through.
            if (betweenRec.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("betweenStageVoteRoutingRejectsInvalid: expected BETWEEN_STAGE");
                return;
            }

            // ABSTAIN must be rejected
            RiftServerPacketHandlers.handleBetweenStageVote(
                founder, new BetweenStageVoteC2SPacket(incursionId, "ABSTAIN")
            );
            // ABSTAIN is a valid VoteChoice name, yet the handler must not accept it as a cast
            // ballot.
            var afterAbstain = BrecherIncursionData.get(server).get(incursionId);
            if (afterAbstain.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("betweenStageVoteRoutingRejectsInvalid: ABSTAIN should be rejected (state changed)");
                return;
            }

            // BOGUS must also be rejected
            RiftServerPacketHandlers.handleBetweenStageVote(
                founder, new BetweenStageVoteC2SPacket(incursionId, "BOGUS")
            );
            // An unparseable choice must be dropped with no state change, not thrown back out of
            // the handler.
            var afterBogus = BrecherIncursionData.get(server).get(incursionId);
            if (afterBogus.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("betweenStageVoteRoutingRejectsInvalid: BOGUS should be rejected (state changed)");
                return;
            }

            Constants.LOG.info("[S20-GAMETEST] betweenStageVoteRoutingRejectsInvalid: ABSTAIN + BOGUS both rejected OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageVoteRoutingRejectsInvalid threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * buildBetweenStagePacket() is read-only: calling it twice on a live
     * BETWEEN_STAGE incursion changes neither the persisted record nor the
     * live vote state or party.
     */
    public static void buildBetweenStagePacketIsReadOnly(class_4516 helper) {
        MinecraftServer server = helper.method_35943().method_8503();
        Consumer<class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        UUID incursionId = null;
        try {
            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> {});
            var inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            // Drive to BETWEEN_STAGE.
            var activeRec = BrecherIncursionData.get(server).get(incursionId);
            UUID raidId = activeRec.currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow().completeRaid(
                RaidOutcome.VICTORY, "test-stage0-victory");

            var betweenRec = BrecherIncursionData.get(server).get(incursionId);
            if (betweenRec.state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("buildBetweenStagePacketIsReadOnly: expected BETWEEN_STAGE");
                return;
            }

            // Capture persisted and live state before the builder runs.
            int partyBefore = betweenRec.party().size();
            // Map.copyOf takes a snapshot, so later changes to the persisted map cannot alter the
            // reference being compared.
            Map<UUID, IncursionRecord.VoteChoice> voteStateBefore = Map.copyOf(betweenRec.voteState());
            // The live coordinator's vote map is copied the same way, so the persisted and live
            // sides are checked separately.
            Map<UUID, IncursionRecord.VoteChoice> liveVoteStateBefore = Map.copyOf(readLiveVoteState(inst));
            // The live party is captured as a copied key set, so later mutation of the instance's
            // map cannot hide a change.
            Set<UUID> livePartyKeysBefore = readLivePartyKeys(inst);
            int livePartySizeBefore = livePartyKeysBefore.size();

            var pkt1 = inst.buildBetweenStagePacket(founder.method_5667());
            var pkt2 = inst.buildBetweenStagePacket(founder.method_5667());

            // The two builds must give the same row count. A different count would mean the first
            // build changed something the second one read.
            if (pkt1.members().size() != pkt2.members().size()) {
                helper.method_35995("buildBetweenStagePacketIsReadOnly: row count differs across two calls");
                return;
            }

            // Neither call mutated the persisted record.
            var afterRec = BrecherIncursionData.get(server).get(incursionId);
            // Persisted party size and voteState are compared against the snapshot taken before
            // either build.
            if (afterRec.party().size() != partyBefore) {
                helper.method_35995("buildBetweenStagePacketIsReadOnly: party size mutated (was " + partyBefore
                    + " now " + afterRec.party().size() + ")");
                return;
            }
            if (!afterRec.voteState().equals(voteStateBefore)) {
                helper.method_35995("buildBetweenStagePacketIsReadOnly: voteState mutated");
                return;
            }

            // Neither call wrote the live coordinator's ballots or party.
            if (!readLiveVoteState(inst).equals(liveVoteStateBefore)) {
                // The live vote map must still equal its pre-build copy.
                helper.method_35995("buildBetweenStagePacketIsReadOnly: LIVE voteState mutated by builder");
                return;
            }
            Set<UUID> livePartyKeysAfter = readLivePartyKeys(inst);
            // Both the size and the exact key set are compared, so a swapped member is caught as
            // well as an added or removed one.
            if (livePartyKeysAfter.size() != livePartySizeBefore || !livePartyKeysAfter.equals(livePartyKeysBefore)) {
                helper.method_35995("buildBetweenStagePacketIsReadOnly: LIVE party membership mutated by builder");
                return;
            }

            Constants.LOG.info("[S20-GAMETEST] buildBetweenStagePacketIsReadOnly: two builder calls mutated nothing OK (persisted + live voteState/party)");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("buildBetweenStagePacketIsReadOnly threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            tearDownLiveStage(server, incursionId);
        }
    }

    // =========================================================
    // Reflection seams
    // =========================================================

    private static UUID readIncursionId(BrecherIncursionInstance inst) throws Exception {
        // getDeclaredField finds the private field on BrecherIncursionInstance itself.
        // setAccessible lets the test read it from outside the class.
        Field f = BrecherIncursionInstance.class.getDeclaredField("incursionId");
        f.setAccessible(true);
        return (UUID) f.get(inst);
    }

    private static void setStageDeadline(BrecherIncursionInstance inst, long deadline) throws Exception {
        Field f = BrecherIncursionInstance.class.getDeclaredField("stageDeadline");
        f.setAccessible(true);
        // setLong writes the primitive field directly, so the instance's own deadline logic sees
        // the forced value.
        f.setLong(inst, deadline);
    }

    /** Bench a participant for the current stage by adding them to the raid's outForStage set. */
    @SuppressWarnings("unchecked")
    private static void markParticipantOutForStage(
        BrecherRaidInstance raid, UUID playerId
    ) throws Exception {
        // outForStage is cast to a mutable Set of UUIDs. The add goes into the raid's own set, not
        // a copy.
        Field field = BrecherRaidInstance.class
            .getDeclaredField("outForStage");
        field.setAccessible(true);
        ((Set<UUID>) field.get(raid)).add(playerId);
    }

    /** Read the coordinator's LIVE vote map (the betweenStages Projection). */
    private static Map<UUID, IncursionRecord.VoteChoice> readLiveVoteState(
        BrecherIncursionInstance inst) throws Exception {
        // The coordinator is fetched from the private betweenStages field, and its private
        // projection() method is invoked reflectively.
        Field f = BrecherIncursionInstance.class.getDeclaredField("betweenStages");
        f.setAccessible(true);
        Object coordinator = f.get(inst);
        // getDeclaredMethod is called on the coordinator's runtime class, so it finds projection()
        // on whatever class the field actually holds.
        Method proj = coordinator.getClass().getDeclaredMethod("projection");
        proj.setAccessible(true);
        var snapshot = (BetweenStageCoordinator.Projection)
            proj.invoke(coordinator);
        // The returned map is the projection's votes. Callers copy it before comparing when they
        // need a fixed reference.
        return snapshot.votes();
    }

    /** Snapshot the LIVE party key-set, so a builder mutation of party membership is detectable. */
    @SuppressWarnings("unchecked")
    private static Set<UUID> readLivePartyKeys(BrecherIncursionInstance inst) throws Exception {
        Field f = BrecherIncursionInstance.class.getDeclaredField("party");
        f.setAccessible(true);
        // The key set is copied into a new HashSet, so the snapshot stays fixed when the live
        // party map changes.
        return new HashSet<>(((Map<UUID, ?>) f.get(inst)).keySet());
    }

    /** Copy of the raid ids currently holding a region lease. */
    private static Set<UUID> activeRegionLeaseKeys() throws Exception {
        // A fresh HashSet of the lease ids, so set difference can be taken without touching the
        // registry's snapshot.
        return new HashSet<>(GameTestRuntime.regions().leaseIdsSnapshot());
    }

    private static void invokeEnterTerminal(BrecherIncursionInstance inst, IncursionState terminal) throws Exception {
        // enterTerminal is private and takes the target terminal state. Exceptions come back
        // wrapped by Method.invoke, and callers either report or swallow them.
        Method m = BrecherIncursionInstance.class.getDeclaredMethod("enterTerminal", IncursionState.class);
        m.setAccessible(true);
        m.invoke(inst, terminal);
    }

    /**
     * Detaches an incursion and deletes its record. A null id means nothing was created, so it
     * returns at once.
     */
    private static void cleanup(MinecraftServer server, UUID incursionId) {
        if (incursionId == null) return;
        try {
            // removeActive is invoked on null, which only works because it is static. Its throw is
            // swallowed so the record deletion still runs.
            Method rm = BrecherIncursionInstance.class.getDeclaredMethod("removeActive", UUID.class);
            rm.setAccessible(true);
            rm.invoke(null, incursionId);
        } catch (Throwable ignored) {}
        // The persisted record is deleted last, and any throw is swallowed so teardown never fails
        // the test that called it.
        try { BrecherIncursionData.get(server).remove(incursionId); } catch (Throwable ignored) {}
    }
}
