/*
 * Server-to-client payload reporting the outcome of a join attempt for one rift, registered as
 * "rift_join_result". It carries the rift UUID, a result id string and a language key. write and
 * read handle these three fields in that order, each string with its own length limit.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Server → client: result of a join attempt for a given riftId.
 */
public record RiftJoinResultS2CPacket(UUID riftId,
                                       String joinResultId,
                                       String langKey) implements class_8710 {

    public static final class_8710.class_9154<RiftJoinResultS2CPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("rift_join_result"));

    public static final class_9139<class_2540, RiftJoinResultS2CPacket> STREAM_CODEC =
            class_9139.method_56438((p, b) -> p.write(b), RiftJoinResultS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10797(riftId);
        buf.method_10788(joinResultId, 64);
        // The language key gets a larger limit (256) than the result id (64), and read passes the
        // same pair so both ends agree.
        buf.method_10788(langKey, 256);
    }

    public static RiftJoinResultS2CPacket read(class_2540 buf) {
        UUID riftId = buf.method_10790();
        String joinResultId = buf.method_10800(64);
        String langKey = buf.method_10800(256);
        return new RiftJoinResultS2CPacket(riftId, joinResultId, langKey);
    }
}
