/*
 * Two-int payload for an old and a new crystal charge. Its codec is built from two field codecs,
 * their getters and the record constructor. Encode order follows argument order: oldCharge first,
 * then newCharge, and decoding feeds them back to the constructor in that order.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Crystal charge update carrying the previous and the new charge value,
 * both encoded as var-ints.
 */
public record CrystalChargeUpdatePacket(int oldCharge, int newCharge) implements class_8710 {

    public static final class_8710.class_9154<CrystalChargeUpdatePacket> TYPE =
        new class_8710.class_9154<>(Constants.id("crystal_charge_update"));

    /**
     * Typed over ByteBuf instead of class_2540, unlike the other payloads here. Swapping the two
     * getter pairs would silently exchange old and new charge on the wire.
     */
    public static final class_9139<ByteBuf, CrystalChargeUpdatePacket> STREAM_CODEC =
        class_9139.method_56435(
            class_9135.field_48550, CrystalChargeUpdatePacket::oldCharge,
            class_9135.field_48550, CrystalChargeUpdatePacket::newCharge,
            CrystalChargeUpdatePacket::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
