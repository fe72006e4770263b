/*
 * Client-to-server request to start the lobby of one rift, registered as "rift_lobby_start". The
 * record holds only the rift UUID, which write encodes and read decodes. Because the bytes match
 * other UUID-only payloads, the receiver relies on TYPE to tell them apart.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Client → server: request to start the rift lobby.
 */
public record RiftLobbyStartC2SPacket(UUID riftId) implements class_8710 {

    public static final class_8710.class_9154<RiftLobbyStartC2SPacket> TYPE =
            new class_8710.class_9154<>(Constants.id("rift_lobby_start"));

    public static final class_9139<class_2540, RiftLobbyStartC2SPacket> STREAM_CODEC =
            class_9139.method_56438((p, b) -> p.write(b), RiftLobbyStartC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) { buf.method_10797(riftId); }

    public static RiftLobbyStartC2SPacket read(class_2540 buf) {
        return new RiftLobbyStartC2SPacket(buf.method_10790());
    }
}
