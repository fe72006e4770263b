/*
 * Wires the mod's packet types into Fabric networking through four static entry points.
 * registerPayloads binds each packet type to its stream codec by phase and direction, and it must
 * run before the receivers are registered, since Fabric refuses a receiver for a type with no
 * registered payload. registerServerReceivers and registerClientReceivers attach handlers that
 * pass each packet to RiftServerPacketHandlers or CommonPacketHandlers through an execute call.
 * initLambdas points the send hooks of BrecherHyperspaceRiftsNetworkMessages at
 * Services.network().sendToPlayer. Before play, the server queues ProtocolConfigurationTask, which
 * sends a hello with version "1"; the client acks with "1", and the server completes the task
 * keyed by PROTOCOL_TASK_TYPE only when the two versions match.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.FabricServerConfigurationNetworkHandler;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_8605;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.network.packets.AnomalyRerollC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.CrystalChargeUpdatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FabricProtocolAckC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FabricProtocolHelloS2CPacket;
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
 * Fabric networking glue.
 *
 * <p>A configuration-phase handshake (S2C {@code FabricProtocolHelloS2CPacket}, C2S
 * {@code FabricProtocolAckC2SPacket}) validates the protocol version before play, so a mismatch
 * rejects the connection without entering the play phase. Play-phase packets are then
 * registered and handled on the server or client thread.
 */
public final class FabricPackets {

    /**
     * Holds only static methods and is never instantiated.
     */
    private FabricPackets() {
    }

    /**
     * One key shared by both ends of the handshake: ProtocolConfigurationTask reports it from
     * method_52375, and the ack handler passes it to completeTask, so both refer to the same task.
     * It is the string form of Constants.id("fabric_protocol").
     */
    private static final class_8605.class_8606 PROTOCOL_TASK_TYPE =
            new class_8605.class_8606(Constants.id("fabric_protocol").toString());

    /** Register all configuration and play payload types. */
    public static void registerPayloads() {
        // The hello goes server to client and the ack comes back during configuration, so these
        // two belong in the configuration registries. The play registries would not cover packets
        // sent before play starts.
        PayloadTypeRegistry.configurationS2C().register(FabricProtocolHelloS2CPacket.TYPE, FabricProtocolHelloS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.configurationC2S().register(FabricProtocolAckC2SPacket.TYPE, FabricProtocolAckC2SPacket.STREAM_CODEC);
        // Nine server-to-client play types. registerClientReceivers has one receiver for each, so
        // a new type added here needs a receiver there as well.
        PayloadTypeRegistry.playS2C().register(RaidStatePacket.TYPE, RaidStatePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RaidOutcomePacket.TYPE, RaidOutcomePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(CrystalChargeUpdatePacket.TYPE, CrystalChargeUpdatePacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RiftPreviewS2CPacket.TYPE, RiftPreviewS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RiftJoinResultS2CPacket.TYPE, RiftJoinResultS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(RiftLobbyStateS2CPacket.TYPE, RiftLobbyStateS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(StageAnomalyS2CPacket.TYPE, StageAnomalyS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(BetweenStageStateS2CPacket.TYPE, BetweenStageStateS2CPacket.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(BetweenStageResolvedS2CPacket.TYPE, BetweenStageResolvedS2CPacket.STREAM_CODEC);

        // Seven client-to-server play types, each matched by one receiver in
        // registerServerReceivers.
        PayloadTypeRegistry.playC2S().register(BetweenStageVoteC2SPacket.TYPE, BetweenStageVoteC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(FacetVoteC2SPacket.TYPE, FacetVoteC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(AnomalyRerollC2SPacket.TYPE, AnomalyRerollC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(RiftJoinConfirmC2SPacket.TYPE, RiftJoinConfirmC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(RiftLobbyStartC2SPacket.TYPE, RiftLobbyStartC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(RiftLobbyLeaveC2SPacket.TYPE, RiftLobbyLeaveC2SPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(RaidBattleChallengeC2SPacket.TYPE, RaidBattleChallengeC2SPacket.STREAM_CODEC);
    }

    /**
     * Register server-side packet handlers. Each handler hops to the server thread.
     */
    public static void registerServerReceivers() {
        // Configuration-phase handshake. The hello itself is queued by the CONFIGURE listener below
        // as a configuration task.
        ServerConfigurationNetworking.registerGlobalReceiver(FabricProtocolAckC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> {
                    // The literal "1" must agree with the ack sent in registerClientReceivers and
                    // the hello in ProtocolConfigurationTask, so a protocol bump changes all
                    // three. Calling equals on the literal makes a null version count as a
                    // mismatch instead of throwing.
                    if (!"1".equals(packet.protocolVersion())) {
                        Constants.LOG.warn("[NETWORK] rejecting Fabric client {}: protocol server={} client={}",
                                context.networkHandler().method_52404().getId(), "1", packet.protocolVersion());
                        // On a mismatch the message goes to method_52396 and the handler returns
                        // before completeTask, so this connection's protocol task is never marked
                        // done.
                        context.networkHandler().method_52396(class_2561
                                .method_43470("Brecher's Hyperspace Rifts client/server versions do not match."));
                        return;
                    }
                    ((FabricServerConfigurationNetworkHandler) context.networkHandler()).completeTask(PROTOCOL_TASK_TYPE);
                }));
        // Reject clients lacking the protocol channel, then queue the BHR hello in this handler's
        // own configuration phase.
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            // canSend is false when the client has registered no receiver for the hello type, as
            // with a client that lacks this mod. Such a handler gets the message below and no task
            // is queued for it.
            if (!ServerConfigurationNetworking.canSend(handler, FabricProtocolHelloS2CPacket.TYPE)) {
                Constants.LOG.warn("[NETWORK] rejecting Fabric client {} without BHR configuration support", handler.method_52404().getId());
                // Returning here skips addTask, so the hello is never sent to this client.
                handler.method_52396(class_2561.method_43470("Brecher's Hyperspace Rifts requires the matching client mod."));
                return;
            }
            ((FabricServerConfigurationNetworkHandler) handler).addTask(new ProtocolConfigurationTask());
        });

        // Play-phase C2S gameplay packets, handled in RiftServerPacketHandlers on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(RiftJoinConfirmC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleJoinConfirm(context.player(), packet)));
        // Like the join-confirm receiver above, each of these hands its body to
        // context.server().execute. It passes the player from the receive context, not anything
        // from the payload, to the matching RiftServerPacketHandlers method.
        ServerPlayNetworking.registerGlobalReceiver(RiftLobbyStartC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleLobbyStart(context.player(), packet)));
        ServerPlayNetworking.registerGlobalReceiver(RiftLobbyLeaveC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleLobbyLeave(context.player(), packet)));
        ServerPlayNetworking.registerGlobalReceiver(BetweenStageVoteC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleBetweenStageVote(context.player(), packet)));
        ServerPlayNetworking.registerGlobalReceiver(FacetVoteC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleFacetVote(context.player(), packet)));
        ServerPlayNetworking.registerGlobalReceiver(AnomalyRerollC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleAnomalyReroll(context.player(), packet)));
        ServerPlayNetworking.registerGlobalReceiver(RaidBattleChallengeC2SPacket.TYPE, (packet, context) ->
                context.server().execute(() -> RiftServerPacketHandlers.handleRaidBattleChallenge(context.player(), packet)));
    }

    /**
     * Initialize lambda bindings in BrecherHyperspaceRiftsNetworkMessages.
     */
    public static void initLambdas() {
        // Every hook except the crystal one forwards a packet that its caller built, unchanged, to
        // Services.network().sendToPlayer.
        BrecherHyperspaceRiftsNetworkMessages.RAID_STATE =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.RAID_OUTCOME =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        // The crystal hook instead takes the old and new charge values and builds the
        // CrystalChargeUpdatePacket here.
        BrecherHyperspaceRiftsNetworkMessages.CRYSTAL_CHARGE_UPDATE =
                (player, oldC, newC) -> Services.network().sendToPlayer(player,
                        new CrystalChargeUpdatePacket(oldC, newC));
        BrecherHyperspaceRiftsNetworkMessages.RIFT_PREVIEW =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.RIFT_JOIN_RESULT =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.RIFT_LOBBY_STATE =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.STAGE_ANOMALY =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_STATE =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);
        BrecherHyperspaceRiftsNetworkMessages.BETWEEN_STAGE_RESOLVED =
                (player, pkt) -> Services.network().sendToPlayer(player, pkt);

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

    /** Register client-side receivers. */
    public static void registerClientReceivers() {
        // The ack goes out through the configuration response sender with version "1". The
        // server's ack handler compares that value before it completes the protocol task.
        ClientConfigurationNetworking.registerGlobalReceiver(FabricProtocolHelloS2CPacket.TYPE,
                (packet, context) -> context.responseSender().sendPacket(new FabricProtocolAckC2SPacket("1")));
        // resetClientSession runs on each play disconnect, so the per-session client state it
        // holds starts over on the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CommonPacketHandlers.resetClientSession());

        // Each client receiver posts its CommonPacketHandlers call through
        // class_310.method_1551().execute, mirroring the server side's use of execute.
        ClientPlayNetworking.registerGlobalReceiver(RaidStatePacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleRaidState(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(RaidOutcomePacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleRaidOutcome(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(CrystalChargeUpdatePacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleCrystalChargeUpdate(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(RiftPreviewS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleRiftPreview(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(RiftJoinResultS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleRiftJoinResult(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(RiftLobbyStateS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleRiftLobbyState(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(StageAnomalyS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleStageAnomaly(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(BetweenStageStateS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleBetweenStageState(pkt)));
        ClientPlayNetworking.registerGlobalReceiver(BetweenStageResolvedS2CPacket.TYPE, (pkt, ctx) ->
                class_310.method_1551().execute(() -> CommonPacketHandlers.handleBetweenStageResolved(pkt)));
    }

    /**
     * The CONFIGURE listener adds one of these per connection. It stays pending until the ack
     * handler calls completeTask with PROTOCOL_TASK_TYPE.
     */
    private record ProtocolConfigurationTask() implements class_8605 {
        @Override
        public void method_52376(Consumer<class_2596<?>> sender) {
            // method_52376 is given a sender and pushes a single hello, which createS2CPacket
            // wraps for the configuration phase.
            sender.accept(ServerConfigurationNetworking.createS2CPacket(new FabricProtocolHelloS2CPacket("1")));
        }

        @Override
        public class_8605.class_8606 method_52375() {
            // Returning the shared constant is what lets completeTask(PROTOCOL_TASK_TYPE) in the
            // ack handler finish this task.
            return PROTOCOL_TASK_TYPE;
        }
    }
}
