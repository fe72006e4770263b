/*
 * Server-to-client notice of a resolved between-stage vote, carrying the incursion UUID, an
 * outcome id string and the next stage number. write and read handle these three fields in the
 * same order, and both use a 64-character cap on the string.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Emitted once the between-stage vote has been resolved; carries the
 * outcome id and the number of the next stage.
 */
public record BetweenStageResolvedS2CPacket(
    UUID incursionId,
    String outcomeId,
    int nextStageNumber
) implements class_8710 {

    public static final class_8710.class_9154<BetweenStageResolvedS2CPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("between_stage_resolved"));

    public static final class_9139<class_2540, BetweenStageResolvedS2CPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), BetweenStageResolvedS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(incursionId);
        // The same 64 cap is passed to the read below. Changing only one side would let the writer
        // produce outcome strings the reader refuses.
        buf.method_10788(outcomeId, 64);
        buf.method_10804(nextStageNumber);
    }

    /**
     * Java evaluates arguments left to right, so this reads the UUID, string and stage number in
     * the order write put them.
     */
    public static BetweenStageResolvedS2CPacket read(class_2540 buf) {
        return new BetweenStageResolvedS2CPacket(
            buf.method_10790(), buf.method_10800(64), buf.method_10816());
    }
}
