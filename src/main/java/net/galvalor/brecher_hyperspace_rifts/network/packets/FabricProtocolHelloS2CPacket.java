/*
 * Server-to-client probe carrying one protocol version string. The whole wire layout is that
 * string with a 32-character cap, written and read by private methods reached only through
 * STREAM_CODEC's lambdas.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/** Fabric-owned protocol probe carrying the protocol version. */
public record FabricProtocolHelloS2CPacket(String protocolVersion) implements class_8710 {
    /**
     * Equal to the ack packet's own cap, so any version string this packet can carry also fits in
     * the reply.
     */
    private static final int MAX_VERSION_LENGTH = 32;

    public static final class_8710.class_9154<FabricProtocolHelloS2CPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("fabric_protocol_hello"));

    public static final class_9139<class_2540, FabricProtocolHelloS2CPacket> STREAM_CODEC =
            class_9139.method_56438((pkt, buf) -> pkt.write(buf), FabricProtocolHelloS2CPacket::read);

    /**
     * Returns the fixed TYPE, so every instance reports the "fabric_protocol_hello" id.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_10788(protocolVersion, MAX_VERSION_LENGTH);
    }

    private static FabricProtocolHelloS2CPacket read(class_2540 buf) {
        return new FabricProtocolHelloS2CPacket(buf.method_10800(MAX_VERSION_LENGTH));
    }
}
