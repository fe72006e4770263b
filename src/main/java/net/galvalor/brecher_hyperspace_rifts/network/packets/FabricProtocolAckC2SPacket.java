/*
 * Client-to-server reply carrying one protocol version string, capped at 32 characters on both
 * write and read. Both methods are private and are reached only through the lambdas in
 * STREAM_CODEC.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Same single-string layout and cap as FabricProtocolHelloS2CPacket, but registered under its own
 * payload id.
 */
public record FabricProtocolAckC2SPacket(String protocolVersion) implements class_8710 {
    /**
     * Shared by write and read, so the length sent and the length accepted are always the same.
     */
    private static final int MAX_VERSION_LENGTH = 32;

    public static final class_8710.class_9154<FabricProtocolAckC2SPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("fabric_protocol_ack"));

    public static final class_9139<class_2540, FabricProtocolAckC2SPacket> STREAM_CODEC =
            class_9139.method_56438((pkt, buf) -> pkt.write(buf), FabricProtocolAckC2SPacket::read);

    /**
     * Returns the fixed TYPE, so every instance reports the "fabric_protocol_ack" id.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_10788(protocolVersion, MAX_VERSION_LENGTH);
    }

    private static FabricProtocolAckC2SPacket read(class_2540 buf) {
        return new FabricProtocolAckC2SPacket(buf.method_10800(MAX_VERSION_LENGTH));
    }
}
