/*
 * Client-to-server payload holding only the UUID of the rift a player agreed to join, registered
 * as "rift_join_confirm". write and read encode and decode that single UUID, and STREAM_CODEC ties
 * them to TYPE.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Client → server: player confirmed joining the rift.
 */
public record RiftJoinConfirmC2SPacket(UUID riftId) implements class_8710 {

    public static final class_8710.class_9154<RiftJoinConfirmC2SPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("rift_join_confirm"));

    public static final class_9139<class_2540, RiftJoinConfirmC2SPacket> STREAM_CODEC =
            class_9139.method_56438((p, b) -> p.write(b), RiftJoinConfirmC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10797(riftId);
    }

    /**
     * Decodes exactly one UUID, matching the single field that write emits.
     */
    public static RiftJoinConfirmC2SPacket read(class_2540 buf) {
        return new RiftJoinConfirmC2SPacket(buf.method_10790());
    }
}
