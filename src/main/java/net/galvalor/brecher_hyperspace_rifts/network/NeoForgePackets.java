/*
 * Wires the mod's rift and raid networking into NeoForge. register pairs each server-to-client
 * payload type with its stream codec and a handler that forwards to CommonPacketHandlers. It pairs
 * each client-to-server payload type the same way, with a handler that forwards to
 * RiftServerPacketHandlers. initLambdas fills the static send hooks on
 * BrecherHyperspaceRiftsNetworkMessages, so shared code can push a packet to a player through
 * Services.network() without naming NeoForge types. Sending through those hooks depends on
 * initLambdas having run first.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.galvalor.brecher_hyperspace_rifts.network.packets.AnomalyRerollC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.CrystalChargeUpdatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FacetVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidBattleChallengeC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidOutcomePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinConfirmC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinResultS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyLeaveC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStartC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.StageAnomalyS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class NeoForgePackets {
    private NeoForgePackets() {}

    /**
     * Takes NeoForge's payload registration event. A payload type has to be registered here with
     * its codec before it can be encoded, sent or handled on either side.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares network version "1". NeoForge compares this string between
        // client and server, so it should change whenever any codec registered here changes its
        // wire format.
        PayloadRegistrar r = event.registrar("1");
        // Payload handlers are invoked on the network thread. Each one therefore passes its work
        // to enqueueWork, which runs it later on the main game thread, where client state can be
        // read and changed.
        r.playToClient(RaidStatePacket.TYPE, RaidStatePacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleRaidState(pkt)));
        r.playToClient(RaidOutcomePacket.TYPE, RaidOutcomePacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleRaidOutcome(pkt)));
        r.playToClient(CrystalChargeUpdatePacket.TYPE, CrystalChargeUpdatePacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleCrystalChargeUpdate(pkt)));
        r.playToClient(RiftPreviewS2CPacket.TYPE, RiftPreviewS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleRiftPreview(pkt)));
        r.playToClient(RiftJoinResultS2CPacket.TYPE, RiftJoinResultS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleRiftJoinResult(pkt)));
        r.playToClient(RiftLobbyStateS2CPacket.TYPE, RiftLobbyStateS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleRiftLobbyState(pkt)));
        r.playToClient(StageAnomalyS2CPacket.TYPE, StageAnomalyS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleStageAnomaly(pkt)));
        r.playToClient(BetweenStageStateS2CPacket.TYPE, BetweenStageStateS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleBetweenStageState(pkt)));
        r.playToClient(BetweenStageResolvedS2CPacket.TYPE, BetweenStageResolvedS2CPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> CommonPacketHandlers.handleBetweenStageResolved(pkt)));

        // Client-to-server handlers also pass the sender. On the server, ctx.player() is the
        // connected ServerPlayer, and the cast gives RiftServerPacketHandlers the server-side type
        // its methods take. This handler also runs through enqueueWork, so votes and lobby actions
        // touch server state on the main thread.
        r.playToServer(BetweenStageVoteC2SPacket.TYPE, BetweenStageVoteC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleBetweenStageVote((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(FacetVoteC2SPacket.TYPE, FacetVoteC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleFacetVote((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(AnomalyRerollC2SPacket.TYPE, AnomalyRerollC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleAnomalyReroll((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(RiftJoinConfirmC2SPacket.TYPE, RiftJoinConfirmC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleJoinConfirm((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(RiftLobbyStartC2SPacket.TYPE, RiftLobbyStartC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleLobbyStart((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(RiftLobbyLeaveC2SPacket.TYPE, RiftLobbyLeaveC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleLobbyLeave((ServerPlayer) ctx.player(), pkt)));
        r.playToServer(RaidBattleChallengeC2SPacket.TYPE, RaidBattleChallengeC2SPacket.STREAM_CODEC,
            (pkt, ctx) -> ctx.enqueueWork(() -> RiftServerPacketHandlers.handleRaidBattleChallenge((ServerPlayer) ctx.player(), pkt)));
    }

    /**
     * Each hook receives the target player plus either a ready-made packet or raw values, and
     * sends the result through the platform network service. Shared code calls these fields
     * instead of a loader API, so this assignment has to happen before anything sends.
     */
    public static void initLambdas() {
        BrecherHyperspaceRiftsNetworkMessages.RAID_STATE = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        // Unlike the other hooks, this one takes the old and new charge values and builds the
        // CrystalChargeUpdatePacket itself. Callers going through this hook therefore pass only
        // the two numbers.
        BrecherHyperspaceRiftsNetworkMessages.CRYSTAL_CHARGE_UPDATE = (player, oldC, newC) ->
            Services.network().sendToPlayer(player, new CrystalChargeUpdatePacket(oldC, newC));

        BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.STAGE_ANOMALY = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_STATE = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_RESOLVED = (player, pkt) ->
            Services.network().sendToPlayer(player, pkt);

        // Checks all nine hooks together and throws IllegalStateException if any of them is still
        // null. A hook added to BrecherHyperspaceRiftsNetworkMessages but left unassigned above
        // then fails here, when this method runs, rather than as a NullPointerException at its
        // first send.
        if (BrecherHyperspaceRiftsNetworkMessages.RAID_STATE == null
            || BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME == null
            || BrecherHyperspaceRiftsNetworkMessages.CRYSTAL_CHARGE_UPDATE == null
            || BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW == null
            || BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT == null
            || BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE == null
            || BrecherHyperspaceRiftsNetworkMessages.STAGE_ANOMALY == null
            || BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_STATE == null
            || BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_RESOLVED == null) {
            throw new IllegalStateException("BrecherHyperspaceRiftsNetworkMessages lambdas not fully initialized");
        }
    }
}
