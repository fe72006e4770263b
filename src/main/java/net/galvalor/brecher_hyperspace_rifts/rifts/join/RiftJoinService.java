package net.galvalor.brecher_hyperspace_rifts.rifts.join;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.incursion.AddPlayerResult;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.AnomalyTelegraph;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.CapstoneTelegraph;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.network.BrecherHyperspaceRiftsNetworkMessages;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinResultS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Server-authoritative join orchestrator.
 *
 * <p>All public entry points must be called on the server thread.
 * {@link #assertServerThread} enforces this.
 *
 * <p>All state reads come live from {@link BrecherIncursionInstance}; phase
 * and party data are sourced from
 * {@link BrecherIncursionInstance.IncursionJoinSnapshot}, never from the
 * network payload.
 */
public final class RiftJoinService {

    /** Preview token TTL in ticks. */
    private static final long PREVIEW_TTL_TICKS = 600L;

    /**
     * Extra window past {@link #PREVIEW_TTL_TICKS} during which an expired
     * token is kept so it can still be diagnosed as
     * {@link PreviewTokenStatus#EXPIRED} instead of missing.
     */
    private static final long EXPIRED_TOKEN_DIAGNOSTIC_GRACE_TICKS = 600L;

    /**
     * Holds only static entry points and is never instantiated.
     */
    private RiftJoinService() {}

    // -----------------------------------------------------------------------
    // Thread guard
    // -----------------------------------------------------------------------

    private static void assertServerThread(MinecraftServer server) {
        // A null server skips the check. The exception is thrown only when a server is present and
        // the check fails.
        if (server != null && !server.method_18854()) {
            throw new IllegalStateException(
                "RiftJoinService method called off server thread");
        }
    }

    // -----------------------------------------------------------------------
    // requestPreview
    // -----------------------------------------------------------------------

    /**
     * Issues a preview token + sends a {@link RiftPreviewS2CPacket} to the
     * requesting player.  Silently returns on any invalid/absent authority
     * (no rift block entity, null riftId, missing or mismatched record,
     * state other than SPAWNED or ACTIVE_INCURSION).
     */
    public static void requestPreview(
            net.minecraft.class_3222 player,
            class_3218 level,
            class_2338 pos) {

        MinecraftServer server = level.method_8503();
        assertServerThread(server);

        class_2586 be = level.method_8321(pos);

        // Confirm the block is a RiftBlockEntity.
        if (!(be instanceof RiftBlockEntity rbe)) {
            // Every early return here sends nothing, so the client simply gets no preview.
            return;
        }

        UUID riftId = rbe.riftId();
        if (riftId == null) {
            return;
        }

        // A missing record or a dimension/position mismatch yields null, and the helper logs the
        // warning itself.
        RiftSavedData.RiftRecord record = authoritativeRecord(level, pos, rbe, riftId);
        if (record == null) {
            return;
        }
        RiftTier tier = record.tier();

        // State must be SPAWNED or ACTIVE_INCURSION (a second player can preview
        // while the first is already inside).
        RiftLifecycleState state = record.state();
        if (state != RiftLifecycleState.SPAWNED && state != RiftLifecycleState.ACTIVE_INCURSION) {
            return;
        }

        // Issue token.
        long now = server.method_30002().method_8510();
        // The token is issued before eligibility is evaluated, so a preview is recorded even when
        // a join would be rejected. The tick is read from the same source as in collectInputs, so
        // token age is measured on one clock.
        ServerRuntimeContexts.require(server).joinPreviews().issue(player.method_5667(), riftId, now);

        // Build preview projection from authoritative Preview-safe fields only.
        RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
        long seed = record.seed();
        // An absent capstone species becomes "" rather than null.
        String capstoneSpeciesId = CapstoneTelegraph
            .capstoneSpecies(tier, record.bossSequence())
            .map(Object::toString).orElse("");
        // Stage-0 anomaly telegraph, with ids and ranks kept in parallel lists.
        List<AnomalyTelegraph.StageAnomalyRef> stageZeroRefs = AnomalyTelegraph.stageAnomalyRefs(
            ServerRuntimeContexts.require(server).content().encounters(),
            tier, seed, 0, FacetPlanningContext.EMPTY, 0,
            record.bossSequence().isEmpty() ? null
                : record.bossSequence().speciesAt(0));
        // Ids and ranks stay index-aligned: entry i of each list comes from the same ref.
        List<String> stageZeroAnomalyIds = new ArrayList<>(stageZeroRefs.size());
        List<Integer> stageZeroAnomalyRanks = new ArrayList<>(stageZeroRefs.size());
        for (AnomalyTelegraph.StageAnomalyRef ref : stageZeroRefs) {
            stageZeroAnomalyIds.add(ref.id());
            stageZeroAnomalyRanks.add(ref.rank());
        }
        RiftPreviewProjection proj = RiftPreviewProjection.of(
                tier, seed, profile, capstoneSpeciesId, stageZeroAnomalyIds,
                stageZeroAnomalyRanks);

        // Evaluate would-join eligibility (no side effects).
        JoinDecision.Action previewAction = JoinDecision.decide(collectInputs(player, riftId));
        // The reason id is the lowercased enum name, e.g. RIFT_FULL becomes "rift_full". Any
        // non-Reject action leaves it empty.
        String joinBlockedReasonId = previewAction instanceof JoinDecision.Reject rej
            ? rej.result().name().toLowerCase(Locale.ROOT) : "";
        // True exactly when the decision was not a Reject. Enum names are never empty.
        boolean joinable = joinBlockedReasonId.isEmpty();

        // Read live incursion player count (0 if no incursion yet).
        int currentPlayerCount = ServerRuntimeContexts.require(server).incursions().byRift(riftId)
            .map(inst -> inst.joinSnapshot().partySize())
            .orElse(0);

        RiftPreviewS2CPacket pkt = new RiftPreviewS2CPacket(
            riftId,
            tier.id(),
            proj.tierSilhouetteKey(),
            proj.anomalyEstimate(),
            proj.rewardBand(),
            proj.recommendedPartySize(),
            state.id(),
            currentPlayerCount,
            joinable,
            proj.anomalyIds(),
            proj.capstoneSpeciesId(),
            proj.anomalyRanks(),
            proj.livesPerStage(),
            profile.stageCount(),
            joinBlockedReasonId
        );
        // Only the requesting player receives the preview.
        BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW.accept(player, pkt);
    }

    // -----------------------------------------------------------------------
    // confirmJoin
    // -----------------------------------------------------------------------

    /**
     * Collects live inputs (including the preview token status), decides the
     * action, executes it and sends {@link RiftJoinResultS2CPacket}. The
     * token is removed when the join succeeds.
     *
     * <p>The client supplies only {@code riftId} — no phase cursor or
     * player-id list is accepted.
     */
    public static JoinResult confirmJoin(net.minecraft.class_3222 player, UUID riftId) {
        assertServerThread(player.method_5682());

        // Inputs are captured before execution, so the logged token status is the one the decision
        // saw, even if a successful join then removes the token.
        JoinDecision.Inputs in = collectInputs(player, riftId);
        JoinDecision.Action action = JoinDecision.decide(in);
        // execute sends the result packet on every path, so nothing is sent again here.
        JoinResult result = execute(player, riftId, action);

        // Diagnostic log of the join decision.
        String actionId = (action instanceof JoinDecision.Begin) ? "BEGIN"
                        : (action instanceof JoinDecision.AddPlayer) ? "ADD_PLAYER"
                        : "REJECT";
        CombatDiag.log("join", "confirm player={} rift={} token={} action={} result={}",
            player.method_5667(), riftId, in.tokenStatus(), actionId, result);
        return result;
    }

    // -----------------------------------------------------------------------
    // startLobby
    // -----------------------------------------------------------------------

    /**
     * Founder-only: starts the first Stage from the IDLE lobby phase.
     *
     * <p>Validates: (1) an incursion exists for the riftId, (2) the caller
     * is the founder, (3) the incursion is still in IDLE. A missing incursion
     * or a non-IDLE state yields {@link JoinResult#START_UNAVAILABLE}; a
     * non-founder caller or a failed start yields
     * {@link JoinResult#INTERNAL_ERROR}.
     *
     * <p>All state reads come from {@link BrecherIncursionInstance} snapshot;
     * no player-id list is trusted from the packet body.
     */
    public static JoinResult startLobby(net.minecraft.class_3222 player, UUID riftId) {
        assertServerThread(player.method_5682());

        // The lookup is by rift, not by caller, so a non-member reaches the founder check below
        // and is refused there.
        Optional<BrecherIncursionInstance> instOpt = ServerRuntimeContexts.require(player).incursions().byRift(riftId);
        if (instOpt.isEmpty()) {
            Constants.LOG.warn("[S14] startLobby: no live incursion for rift {} (player={})",
                riftId, player.method_5667());
            sendResult(player, riftId, JoinResult.START_UNAVAILABLE);
            return JoinResult.START_UNAVAILABLE;
        }

        BrecherIncursionInstance inst = instOpt.get();

        // Authorization: only the founder may start the lobby.
        UUID founderUUID = inst.founderId();
        // A null founder id is treated as unauthorized.
        if (founderUUID == null || !founderUUID.equals(player.method_5667())) {
            Constants.LOG.warn("[S14] startLobby: unauthorized player {} (founder={})",
                player.method_5667(), founderUUID);
            sendResult(player, riftId, JoinResult.INTERNAL_ERROR);
            return JoinResult.INTERNAL_ERROR;
        }

        // State check: must still be IDLE (not already started or timed out).
        IncursionState currentState = inst.joinSnapshot().state();
        // The founder check runs first, so a non-founder gets INTERNAL_ERROR even when the lobby
        // has already started.
        if (currentState != IncursionState.IDLE) {
            sendResult(player, riftId, JoinResult.START_UNAVAILABLE);
            return JoinResult.START_UNAVAILABLE;
        }

        boolean started = inst.startFirstStage();
        if (!started) {
            // The instance refused to start the first stage.
            sendResult(player, riftId, JoinResult.INTERNAL_ERROR);
            return JoinResult.INTERNAL_ERROR;
        }

        // A successful start is reported to the founder as JOINED.
        sendResult(player, riftId, JoinResult.JOINED);
        return JoinResult.JOINED;
    }

    // -----------------------------------------------------------------------
    // leaveLobby
    // -----------------------------------------------------------------------

    /**
     * Removes the player from an IDLE lobby and, when the lobby survives,
     * broadcasts the updated party-state to remaining lobby members.
     *
     * <p>{@link BrecherIncursionInstance#removeLobbyMember} returns a
     * {@link BrecherIncursionInstance.LeaveResult} that is mapped to a
     * {@link JoinResult}.
     */
    public static JoinResult leaveLobby(net.minecraft.class_3222 player, UUID riftId) {
        assertServerThread(player.method_5682());

        Optional<BrecherIncursionInstance> instOpt = ServerRuntimeContexts.require(player).incursions().byRift(riftId);
        if (instOpt.isEmpty()) {
            sendResult(player, riftId, JoinResult.LEAVE_UNAVAILABLE);
            return JoinResult.LEAVE_UNAVAILABLE;
        }

        BrecherIncursionInstance inst = instOpt.get();
        // The state and membership checks happen inside the instance. This method only maps the
        // outcome.
        BrecherIncursionInstance.LeaveResult lr = inst.removeLobbyMember(player.method_5667());

        // The switch expression has no default, so a new LeaveResult constant stops compilation
        // until it is mapped.
        JoinResult result = switch (lr) {
            case LEFT, LEFT_DISBANDED -> JoinResult.LEFT;
            case NOT_IDLE, NOT_MEMBER, TERMINAL -> JoinResult.LEAVE_UNAVAILABLE;
        };

        // Only a plain LEFT broadcasts; after LEFT_DISBANDED no lobby remains to update. The
        // broadcast runs after removeLobbyMember, so its snapshot is taken after the removal.
        if (lr == BrecherIncursionInstance.LeaveResult.LEFT) {
            // Broadcast updated lobby state to every remaining party member
            // who is also online. Off-party players are ignored.
            broadcastLobbyState(inst, riftId, player.method_5682());
        }

        // The leaver always gets a result packet, including on failure.
        sendResult(player, riftId, result);
        return result;
    }

    // -----------------------------------------------------------------------
    // Lifecycle cleanup hooks
    // -----------------------------------------------------------------------

    /**
     * Drops any preview token for {@code playerId}.  Call this on player
     * logout.
     */
    public static void onPlayerLogout(MinecraftServer server, UUID playerId) {
        // The player's lobby or incursion membership is not affected.
        ServerRuntimeContexts.require(server).joinPreviews().remove(playerId);
    }

    /**
     * Evicts preview tokens older than the TTL plus the diagnostic grace
     * window.  Call once per server tick.
     */
    public static void tickTokens(MinecraftServer server, long nowGameTime) {
        // The eviction age is 600 + 600 = 1200 ticks. A token issued at tick 1000 reads as EXPIRED
        // from about tick 1600, and becomes MISSING once evicted around tick 2200.
        ServerRuntimeContexts.require(server).joinPreviews().evictOlderThan(nowGameTime,
            PREVIEW_TTL_TICKS + EXPIRED_TOKEN_DIAGNOSTIC_GRACE_TICKS);
    }

    /**
     * Whether {@code token} is past the TTL plus the diagnostic grace window.
     */
    static boolean shouldEvictToken(PreviewToken token, long nowGameTime) {
        // Uses the same threshold as tickTokens; keep the two in step.
        return token.isExpired(nowGameTime, PREVIEW_TTL_TICKS + EXPIRED_TOKEN_DIAGNOSTIC_GRACE_TICKS);
    }

    /**
     * Clears all preview tokens.
     */
    public static void reset(MinecraftServer server) {
        ServerRuntimeContexts.require(server).joinPreviews().clear();
    }

    // -----------------------------------------------------------------------
    // Input collection (authority-free)
    // -----------------------------------------------------------------------

    private static JoinDecision.Inputs collectInputs(net.minecraft.class_3222 player, UUID riftId) {
        net.minecraft.server.MinecraftServer server = player.method_5682();
        long now = server.method_30002().method_8510();

        // No stored token becomes null here, which diagnoseToken reports as MISSING.
        PreviewToken token = ServerRuntimeContexts.require(server).joinPreviews().get(player.method_5667()).orElse(null);
        PreviewTokenStatus tokenStatus = diagnoseToken(token, riftId, now);

        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        // Membership in any incursion counts, not just one for this rift.
        boolean playerAlreadyInAnyIncursion = runtime.incursions().forPlayer(player.method_5667()).isPresent();

        // The record comes straight from saved data. There is no block position here, so it is not
        // cross-checked against a block entity as the preview path does.
        RiftSavedData.RiftRecord riftRecord = RiftSavedData.get(server).get(riftId);

        RiftLifecycleState riftState = riftRecord == null ? null : riftRecord.state();
        RiftTier tier = riftRecord == null ? null : riftRecord.tier();

        // With no record, the decision sees stageCount 0 and maxPartySize 0 along with a null rift
        // state.
        int stageCount = 0;
        int maxPartySize = 0;
        if (tier != null) {
            RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
            stageCount = profile.stageCount();
            maxPartySize = profile.maxPartySize();
        }

        Optional<BrecherIncursionInstance.IncursionJoinSnapshot> liveSnap =
            runtime.incursions().byRift(riftId)
                   .map(BrecherIncursionInstance::joinSnapshot);
        boolean livePresent = liveSnap.isPresent();
        IncursionState liveState = liveSnap.map(BrecherIncursionInstance.IncursionJoinSnapshot::state).orElse(null);
        int partySize = liveSnap.map(BrecherIncursionInstance.IncursionJoinSnapshot::partySize).orElse(0);

        // The argument order must match the Inputs components exactly; several are adjacent ints
        // and booleans, so a swap still compiles.
        return new JoinDecision.Inputs(
            tokenStatus,
            playerAlreadyInAnyIncursion,
            riftState,
            stageCount,
            runtime.config().features().multiStageEnabled(),
            livePresent,
            liveState,
            partySize,
            maxPartySize
        );
    }

    /**
     * Classifies {@code token} against the {@code requestedRiftId} relative
     * to {@code now}: MISSING when there is no token, WRONG_RIFT when it was
     * issued for another rift, EXPIRED when it is older than the TTL, and
     * VALID otherwise.
     */
    static PreviewTokenStatus diagnoseToken(PreviewToken token, UUID requestedRiftId, long now) {
        // The checks are ordered: an old token for another rift reports WRONG_RIFT, not EXPIRED.
        if (token == null) return PreviewTokenStatus.MISSING;
        if (!token.riftId().equals(requestedRiftId)) return PreviewTokenStatus.WRONG_RIFT;
        // Only the 600-tick TTL applies here; the grace window affects eviction alone.
        if (token.isExpired(now, PREVIEW_TTL_TICKS)) return PreviewTokenStatus.EXPIRED;
        return PreviewTokenStatus.VALID;
    }

    private static RiftSavedData.RiftRecord authoritativeRecord(
            class_3218 level, class_2338 pos, RiftBlockEntity be, UUID riftId) {
        RiftSavedData.RiftRecord record = RiftSavedData.get(level.method_8503()).get(riftId);
        if (record == null) {
            Constants.LOG.warn("[S14] preview failed closed: Rift BE {} @ {} has no SavedData record",
                riftId, pos);
            return null;
        }
        // Both the dimension and the position must match, or the preview fails closed.
        if (!record.dimensionKey().equals(level.method_27983()) || !record.blockPos().equals(pos)) {
            Constants.LOG.warn("[S14] preview failed closed: Rift record location mismatch id={} be={}@{} record={}@{}",
                riftId, level.method_27983().method_29177(), pos,
                record.dimensionKey().method_29177(), record.blockPos());
            return null;
        }
        // A disagreement is only logged, and the saved record wins. The boss sequence is compared
        // but not printed in the message.
        if (be.tier() != record.tier()
                || be.seed() != record.seed()
                || be.state() != record.state()
                || !be.bossSequence().equals(record.bossSequence())) {
            Constants.LOG.warn("[S14] Rift BE/record disagreement id={} @ {}; using SavedData record (be tier/state/seed={}/{}/{}, record={}/{}/{})",
                riftId, pos, be.tier(), be.state(), be.seed(),
                record.tier(), record.state(), record.seed());
        }
        return record;
    }

    // -----------------------------------------------------------------------
    // Execution
    // -----------------------------------------------------------------------

    private static JoinResult execute(
            net.minecraft.class_3222 player, UUID riftId, JoinDecision.Action action) {
        JoinResult result;
        // Any other Action subtype falls through to INTERNAL_ERROR.
        if (action instanceof JoinDecision.Begin) {
            result = executeBegin(player, riftId);
        } else if (action instanceof JoinDecision.AddPlayer) {
            result = executeAddPlayer(player, riftId);
        } else if (action instanceof JoinDecision.Reject rej) {
            result = rej.result();
        } else {
            result = JoinResult.INTERNAL_ERROR;
        }

        // The token is consumed only by a successful join.
        if (result == JoinResult.JOINED) {
            ServerRuntimeContexts.require(player).joinPreviews().remove(player.method_5667());
        }

        // Every outcome, rejections included, sends exactly one result packet.
        sendResult(player, riftId, result);
        return result;
    }

    private static JoinResult executeBegin(net.minecraft.class_3222 player, UUID riftId) {
        net.minecraft.server.MinecraftServer server = player.method_5682();

        // A configured raid-level override takes precedence over the default raid level.
        class_3218 override = ServerRuntimeContexts.require(player).overrides().raidLevel();
        class_3218 raidLevel = override != null ? override : BrecherDimensions.getRaidLevel(server);
        if (raidLevel == null) {
            Constants.LOG.error("[S14] executeBegin: raidLevel is null for rift {} \u2014 INTERNAL_ERROR", riftId);
            return JoinResult.INTERNAL_ERROR;
        }

        // The record is re-read here rather than taken from the decision inputs.
        RiftSavedData.RiftRecord riftRecord = RiftSavedData.get(server).get(riftId);
        if (riftRecord == null) {
            Constants.LOG.error("[S14] executeBegin: no rift record for {} \u2014 INTERNAL_ERROR", riftId);
            return JoinResult.INTERNAL_ERROR;
        }

        RiftTier tier = riftRecord.tier();
        long seed = riftRecord.seed();

        // Re-plan and persist the boss sequence if it no longer resolves
        // against the current encounter registry.
        EncounterContentSnapshot content =
            ServerRuntimeContexts.require(server).content().encounters();
        // The repaired sequence is persisted before begin, so the new incursion and saved data
        // share the same sequence. withBossSequence's result must be reassigned, or begin would
        // get the old sequence.
        if (!riftRecord.bossSequence().isResolvable(tier, content.registry())) {
            RiftBossSequence repaired =
                content.sequencePlanner().plan(tier, seed);
            riftRecord = riftRecord.withBossSequence(repaired);
            RiftSavedData.get(server).upsert(riftRecord);
            Constants.LOG.warn("[BOSS-SEQUENCE] repaired rift {} during join confirmation", riftId);
        }

        Optional<BrecherIncursionInstance> instOpt =
            ServerRuntimeContexts.require(server).incursionFactory().begin(raidLevel, riftId, tier, seed,
                riftRecord.bossSequence(), player);

        // On failure no lobby packet is sent and the token is kept, since the result is not
        // JOINED.
        if (instOpt.isEmpty()) {
            return JoinResult.INTERNAL_ERROR;
        }

        BrecherIncursionInstance inst = instOpt.get();
        BrecherIncursionInstance.IncursionJoinSnapshot snap = inst.joinSnapshot();
        int maxPartySize = RiftTierProfiles.defaultFor(tier).maxPartySize();
        // Initial lobby state for the new incursion; the joining player just
        // created it, so isHost = true.
        RiftLobbyStateS2CPacket lobbyPkt = new RiftLobbyStateS2CPacket(
            riftId, snap.partySize(), maxPartySize, true, inst.idleDeadline());
        BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE.accept(player, lobbyPkt);
        return JoinResult.JOINED;
    }

    private static JoinResult executeAddPlayer(net.minecraft.class_3222 player, UUID riftId) {
        Optional<BrecherIncursionInstance> instOpt = ServerRuntimeContexts.require(player).incursions().byRift(riftId);
        if (instOpt.isEmpty()) {
            // Should not happen (decision said AddPlayer), but guard anyway.
            Constants.LOG.error("[S14] executeAddPlayer: forRift({}) empty after AddPlayer decision \u2014 INTERNAL_ERROR", riftId);
            return JoinResult.INTERNAL_ERROR;
        }
        BrecherIncursionInstance inst = instOpt.get();

        // addPlayer can disagree with the decision because the decision used an earlier snapshot,
        // e.g. FULL after another player took the last slot.
        AddPlayerResult ar = inst.addPlayer(player);
        // Exhaustive over AddPlayerResult; a new constant must be mapped here.
        JoinResult result = switch (ar) {
            case ADDED -> JoinResult.JOINED;
            case ALREADY_MEMBER -> JoinResult.ALREADY_JOINED;
            case FULL -> JoinResult.RIFT_FULL;
            case TERMINAL -> JoinResult.INTERNAL_ERROR;
            case NOT_JOINABLE -> {
                Constants.LOG.warn("[S14] executeAddPlayer: got NOT_JOINABLE after AddPlayer decision (incursion={}) \u2014 INTERNAL_ERROR (state race)",
                    inst.joinSnapshot().riftId());
                yield JoinResult.INTERNAL_ERROR;
            }
        };

        // The broadcast runs after addPlayer, so the new member is among the recipients.
        if (result == JoinResult.JOINED) {
            // Broadcast the updated lobby state to all online members.
            broadcastLobbyState(inst, riftId, player.method_5682());
        }

        return result;
    }

    // -----------------------------------------------------------------------
    // Lobby State broadcast
    // -----------------------------------------------------------------------

    /**
     * Sends a {@link RiftLobbyStateS2CPacket} to every currently-online player
     * whose incursion is {@code inst}.
     *
     * <p>Membership is looked up server-side per online player; the caller
     * cannot inject recipients via the packet. The {@code isHost} flag is true
     * only for {@link BrecherIncursionInstance#founderId()}.
     */
    private static void broadcastLobbyState(
            BrecherIncursionInstance inst, UUID riftId,
            net.minecraft.server.MinecraftServer server) {
        // One snapshot is taken, so every recipient sees the same party size and deadline.
        BrecherIncursionInstance.IncursionJoinSnapshot snap = inst.joinSnapshot();
        int maxPartySize = RiftTierProfiles.defaultFor(snap.tier()).maxPartySize();
        UUID founderUUID = inst.founderId();
        // Iterate all online players and deliver to those in this incursion.
        // Snapshot the player list to avoid ConcurrentModificationExceptions
        // if a player joins/leaves the server mid-broadcast.
        for (net.minecraft.class_3222 online : java.util.List.copyOf(server.method_3760().method_14571())) {
            // This is an identity comparison: only players whose incursion is this exact instance
            // are sent the packet.
            if (ServerRuntimeContexts.require(server).incursions().forPlayer(online.method_5667())
                    .map(i -> i == inst).orElse(false)) {
                // The host flag is computed per recipient; a null founder makes it false for
                // everyone.
                boolean isHost = founderUUID != null && founderUUID.equals(online.method_5667());
                RiftLobbyStateS2CPacket pkt = new RiftLobbyStateS2CPacket(
                    riftId, snap.partySize(), maxPartySize, isHost, inst.idleDeadline());
                BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE.accept(online, pkt);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static void sendResult(net.minecraft.class_3222 player, UUID riftId,
            JoinResult result) {
        // Both the enum name and its language key are sent, so the client can branch on the name
        // and display the key.
        BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT.accept(player,
            new RiftJoinResultS2CPacket(riftId, result.name(), result.langKey()));
    }
}
