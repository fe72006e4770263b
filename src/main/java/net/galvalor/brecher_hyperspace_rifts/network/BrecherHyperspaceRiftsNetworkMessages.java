package net.galvalor.brecher_hyperspace_rifts.network;

import java.util.function.BiConsumer;

import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidOutcomePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinResultS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.StageAnomalyS2CPacket;

/**
 * Indirection layer for server → client packet sending.
 *
 * Platform network code assigns these senders; logic code calls through
 * the static fields.
 */
public final class BrecherHyperspaceRiftsNetworkMessages {

    private BrecherHyperspaceRiftsNetworkMessages() {}

    /**
     * All fields start null until platform network code assigns them, so calling a sender before
     * that registration throws NullPointerException.
     */
    public static BiConsumer<class_3222, RaidStatePacket>   RAID_STATE;
    public static BiConsumer<class_3222, RaidOutcomePacket>  RAID_OUTCOME;
    /**
     * Uses its own interface instead of BiConsumer because it passes two ints, old and new charge,
     * and no packet object.
     */
    public static ChargeUpdateSender                                 CRYSTAL_CHARGE_UPDATE;
    public static BiConsumer<class_3222, RiftPreviewS2CPacket>   RIFT_PREVIEW;
    public static BiConsumer<class_3222, RiftJoinResultS2CPacket> RIFT_JOIN_RESULT;
    public static BiConsumer<class_3222, RiftLobbyStateS2CPacket> RIFT_LOBBY_STATE;
    // === Hyperspace Incursion S2C senders ===
    /** Sends the rolled stage anomalies to a player. */
    public static BiConsumer<class_3222, StageAnomalyS2CPacket>       STAGE_ANOMALY;
    /** Sends a between-stage state snapshot to a player. */
    public static BiConsumer<class_3222, BetweenStageStateS2CPacket>  BETWEEN_STAGE_STATE;
    /** Sends the between-stage resolution signal to a player. */
    public static BiConsumer<class_3222, BetweenStageResolvedS2CPacket> BETWEEN_STAGE_RESOLVED;

    /**
     * Sends a crystal charge update (old and new charge) to a player.
     */
    @FunctionalInterface
    public interface ChargeUpdateSender {
        /**
         * Callers pass the charge before and after the change, so the client can show both values.
         */
        void send(class_3222 player, int oldCharge, int newCharge);
    }
}
