/*
 * Carries a snapshot of one raid as a class_8710 payload registered under the "raid_state" id: its
 * UUID, a short sequence number, a lifecycle state string, the boss species identifier and four
 * int counters. STREAM_CODEC sends encoding to write and decoding to read. Those two must handle
 * the same fields in the same order: UUID, short, string limited to 64, identifier via
 * PacketCodecLimits, then the four ints.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

public record RaidStatePacket(UUID raidId,
                               short seq,
                               String lifecycleState,
                               class_2960 bossSpecies,
                               int participantCount,
                               int activeBattleCount,
                               int cheersRemaining,
                               int cheersMax) implements class_8710 {

    /**
     * TYPE is what method_56479 returns, so the network layer can match an incoming payload of
     * this id to STREAM_CODEC.
     */
    public static final class_8710.class_9154<RaidStatePacket> TYPE = new class_8710.class_9154<>(Constants.id("raid_state"));
    public static final class_9139<class_2540, RaidStatePacket> STREAM_CODEC =
            class_9139.method_56438((d, b) -> d.write(b), RaidStatePacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10797(raidId);
        buf.method_52998(seq);
        // The 64 limit must equal the one passed in read, or a string accepted on one side could
        // be rejected on the other.
        buf.method_10788(lifecycleState, 64);
        PacketCodecLimits.writeResourceLocation(buf, bossSpecies);
        buf.method_10804(participantCount);
        buf.method_10804(activeBattleCount);
        buf.method_10804(cheersRemaining);
        buf.method_10804(cheersMax);
    }

    /**
     * Reads strictly in write's order. The four counters share one encoding, so swapping any two
     * reads would silently shuffle their values rather than fail.
     */
    public static RaidStatePacket read(class_2540 buf) {
        UUID raidId = buf.method_10790();
        short seq = buf.readShort();
        String lifecycleState = buf.method_10800(64);
        class_2960 bossSpecies = PacketCodecLimits.readResourceLocation(buf);
        int participantCount = buf.method_10816();
        int activeBattleCount = buf.method_10816();
        int cheersRemaining = buf.method_10816();
        int cheersMax = buf.method_10816();
        return new RaidStatePacket(raidId, seq, lifecycleState, bossSpecies, participantCount, activeBattleCount, cheersRemaining, cheersMax);
    }
}
