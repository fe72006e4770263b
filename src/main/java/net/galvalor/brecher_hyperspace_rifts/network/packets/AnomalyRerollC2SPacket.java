/*
 * Carries one incursion UUID from client to server to ask for a paid anomaly reroll. STREAM_CODEC
 * delegates to write and read, which handle that single field.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Requests a paid reroll of the upcoming stage's anomalies for the given
 * incursion.
 */
public record AnomalyRerollC2SPacket(UUID incursionId) implements class_8710 {

    /**
     * Built from Constants.id("anomaly_reroll"); method_56479 returns this same id for every
     * instance.
     */
    public static final class_8710.class_9154<AnomalyRerollC2SPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("anomaly_reroll"));

    public static final class_9139<class_2540, AnomalyRerollC2SPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), AnomalyRerollC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(incursionId);
    }

    public static AnomalyRerollC2SPacket read(class_2540 buf) {
        return new AnomalyRerollC2SPacket(buf.method_10790());
    }
}
