/*
 * Server-to-client list of the anomalies in a raid stage, registered as "stage_anomaly". Each
 * anomaly has an identifier and a rank, and the packet also carries a stage deadline. Both lists
 * go through PacketCodecLimits with a limit argument of 256, the identifiers via its
 * resource-location helpers.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

public record StageAnomalyS2CPacket(UUID raidId,
                                    List<class_2960> anomalyIds,
                                    // Per-id rank, indexed parallel to anomalyIds.
                                    List<Integer> anomalyRanks,
                                    long stageDeadline) implements class_8710 {

    /**
     * Defaults to an empty rank list and a deadline of 0L, so receivers get ids with no ranks.
     */
    public StageAnomalyS2CPacket(UUID raidId, List<class_2960> anomalyIds) {
        this(raidId, anomalyIds, List.of(), 0L);
    }

    /**
     * Keeps the given ranks but sets stageDeadline to 0L.
     */
    public StageAnomalyS2CPacket(UUID raidId, List<class_2960> anomalyIds, List<Integer> anomalyRanks) {
        this(raidId, anomalyIds, anomalyRanks, 0L);
    }

    public static final class_8710.class_9154<StageAnomalyS2CPacket> TYPE = new class_8710.class_9154<>(Constants.id("stage_anomaly"));
    public static final class_9139<class_2540, StageAnomalyS2CPacket> STREAM_CODEC =
            class_9139.method_56438((d, b) -> d.write(b), StageAnomalyS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10797(raidId);
        PacketCodecLimits.writeList(buf, anomalyIds, 256, PacketCodecLimits::writeResourceLocation);
        PacketCodecLimits.writeList(buf, anomalyRanks, 256, class_2540::method_10804);
        // Written with method_10791 and read back with method_10792, so these two must stay
        // paired. This differs from the readLong-based encoding in RiftLobbyStateS2CPacket.
        buf.method_10791(stageDeadline);
    }

    public static StageAnomalyS2CPacket read(class_2540 buf) {
        UUID raidId = buf.method_10790();
        List<class_2960> ids = PacketCodecLimits.readList(buf, 256, PacketCodecLimits::readResourceLocation);
        List<Integer> ranks = PacketCodecLimits.readList(buf, 256, class_2540::method_10816);
        long stageDeadline = buf.method_10792();
        return new StageAnomalyS2CPacket(raidId, ids, ranks, stageDeadline);
    }
}
