/*
 * Server-to-client raid result holding the raid UUID, a short sequence number, an outcome id
 * capped at SHORT_ID_LENGTH (64) and a translation key capped at TRANSLATION_KEY_LENGTH (256).
 * Fields are written and read in exactly that order. The caps come from PacketCodecLimits, so both
 * sides use the same values.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Raid outcome notification with a sequence number, the outcome id and the
 * translation key of the localized result.
 */
public record RaidOutcomePacket(
    UUID raidId,
    short seq,
    String outcome,
    String localizedResultKey
) implements class_8710 {

    public static final class_8710.class_9154<RaidOutcomePacket> TYPE =
        new class_8710.class_9154<>(Constants.id("raid_outcome"));

    public static final class_9139<class_2540, RaidOutcomePacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), RaidOutcomePacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10797(raidId);
        // seq is a Java short, paired with readShort in read, so it holds values only from -32768
        // to 32767.
        buf.method_52998(seq);
        buf.method_10788(outcome, PacketCodecLimits.SHORT_ID_LENGTH);
        buf.method_10788(localizedResultKey, PacketCodecLimits.TRANSLATION_KEY_LENGTH);
    }

    public static RaidOutcomePacket read(class_2540 buf) {
        // Reads into locals in write order before building the record, keeping the wire order
        // explicit.
        UUID raidId = buf.method_10790();
        short seq = buf.readShort();
        String outcome = buf.method_10800(PacketCodecLimits.SHORT_ID_LENGTH);
        String localizedResultKey = buf.method_10800(PacketCodecLimits.TRANSLATION_KEY_LENGTH);
        return new RaidOutcomePacket(raidId, seq, outcome, localizedResultKey);
    }
}
