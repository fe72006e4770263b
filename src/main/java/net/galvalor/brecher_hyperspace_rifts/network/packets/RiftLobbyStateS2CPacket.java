/*
 * Server-to-client snapshot of a rift lobby, registered as "rift_lobby_state". It carries the
 * party size and maximum, whether the receiving player is host, and the game time at which the
 * lobby ends. write and read process the fields in record order.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/** Server → client: lobby state of a rift. */
public record RiftLobbyStateS2CPacket(UUID riftId,
                                       int partySize,
                                       int maxPartySize,
                                       boolean viewerIsHost,
                                       long lobbyEndsAtGameTime) implements class_8710 {

    public static final class_8710.class_9154<RiftLobbyStateS2CPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("rift_lobby_state"));

    public static final class_9139<class_2540, RiftLobbyStateS2CPacket> STREAM_CODEC =
            class_9139.method_56438((p, b) -> p.write(b), RiftLobbyStateS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(riftId);
        buf.method_10804(partySize);
        buf.method_10804(maxPartySize);
        buf.method_52964(viewerIsHost);
        // Written with method_52974 because read takes it back with readLong, so the two calls
        // must stay paired. StageAnomalyS2CPacket encodes its deadline with a different pair.
        buf.method_52974(lobbyEndsAtGameTime);
    }

    public static RiftLobbyStateS2CPacket read(class_2540 buf) {
        // Constructor arguments are evaluated left to right, so the reads run in component order.
        // Reordering the record components would change the wire layout.
        return new RiftLobbyStateS2CPacket(
            buf.method_10790(),
            buf.method_10816(),
            buf.method_10816(),
            buf.readBoolean(),
            buf.readLong());
    }
}
