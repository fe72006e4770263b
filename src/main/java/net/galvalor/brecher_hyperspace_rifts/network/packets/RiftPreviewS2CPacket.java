/*
 * Server-to-client preview of one rift, registered as "rift_preview". It carries tier data, an
 * anomaly estimate, a reward band, party and player counts, joinability, the anomaly id and rank
 * lists, the capstone species, lives and stage counts, and a reason id for a blocked join. write
 * emits the fifteen components in record order and read consumes them in the same order. Short ids
 * use a string limit of 64, while anomaly and species ids use 256. The two lists go through
 * PacketCodecLimits with a limit argument of 256 and a per-element writer or reader.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Server → client: preview details for one rift.
 */
public record RiftPreviewS2CPacket(UUID riftId,
                                   String tierId,
                                   String tierSilhouetteKey,
                                   int anomalyEstimate,
                                   String rewardBand,
                                   int recommendedPartySize,
                                   String currentStateId,
                                   int currentPlayerCount,
                                   boolean joinable,
                                   List<String> anomalyIds,
                                   String capstoneSpeciesId,
                                   List<Integer> anomalyRanks,
                                   int livesPerStage,
                                   int stageCount,
                                   String joinBlockedReasonId) implements class_8710 {

    public static final class_8710.class_9154<RiftPreviewS2CPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("rift_preview"));

    public static final class_9139<class_2540, RiftPreviewS2CPacket> STREAM_CODEC =
            class_9139.method_56438((p, b) -> p.write(b), RiftPreviewS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(riftId);
        buf.method_10788(tierId, 64);
        buf.method_10788(tierSilhouetteKey, 64);
        buf.method_10804(anomalyEstimate);
        buf.method_10788(rewardBand, 64);
        buf.method_10804(recommendedPartySize);
        buf.method_10788(currentStateId, 64);
        buf.method_10804(currentPlayerCount);
        buf.method_52964(joinable);
        // Each anomaly id string gets its own 256 limit, separate from the 256 passed for the list
        // itself.
        PacketCodecLimits.writeList(buf, anomalyIds, 256,
            (elementBuf, id) -> elementBuf.method_10788(id, 256));
        buf.method_10788(capstoneSpeciesId, 256);
        // The ranks list is encoded on its own after capstoneSpeciesId, not interleaved with
        // anomalyIds, so the two lists' lengths travel independently.
        PacketCodecLimits.writeList(buf, anomalyRanks, 256,
            class_2540::method_10804);
        buf.method_10804(livesPerStage);
        buf.method_10804(stageCount);
        buf.method_10788(joinBlockedReasonId, 64);
    }

    public static RiftPreviewS2CPacket read(class_2540 buf) {
        UUID riftId = buf.method_10790();
        // The local name tier holds the tierId component. Position in the constructor call below,
        // not the name, decides which field it fills.
        String tier = buf.method_10800(64);
        String tierSilhouetteKey = buf.method_10800(64);
        int anomalyEstimate = buf.method_10816();
        String rewardBand = buf.method_10800(64);
        int recommendedPartySize = buf.method_10816();
        String currentStateId = buf.method_10800(64);
        int currentPlayerCount = buf.method_10816();
        boolean joinable = buf.readBoolean();
        List<String> anomalyIds = PacketCodecLimits.readList(buf, 256,
            elementBuf -> elementBuf.method_10800(256));
        String capstoneSpeciesId = buf.method_10800(256);
        List<Integer> anomalyRanks = PacketCodecLimits.readList(buf, 256,
            class_2540::method_10816);
        int livesPerStage = buf.method_10816();
        int stageCount = buf.method_10816();
        // Read last because it is written last; any field added in between must have a matching
        // read and write at the same position.
        String joinBlockedReasonId = buf.method_10800(64);
        return new RiftPreviewS2CPacket(riftId, tier, tierSilhouetteKey, anomalyEstimate,
            rewardBand, recommendedPartySize, currentStateId, currentPlayerCount, joinable,
            anomalyIds, capstoneSpeciesId, anomalyRanks, livesPerStage, stageCount,
            joinBlockedReasonId);
    }
}
