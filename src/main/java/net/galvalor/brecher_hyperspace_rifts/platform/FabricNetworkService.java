package net.galvalor.brecher_hyperspace_rifts.platform;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric side of {@link INetworkService}. Uses Fabric Networking API V1.
 *
 * <p>{@link #sendToServer} routes through the nested {@link ClientSend} class, which holds the
 * only reference to {@code ClientPlayNetworking}.
 */
public final class FabricNetworkService implements INetworkService {

    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToAllPlayers(MinecraftServer server, class_8710 payload) {
        // Sends only to the players connected at the moment of the call.
        server.method_3760().method_14571().forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    @Override
    public void sendToServer(class_8710 payload) {
        // Goes through ClientSend so that ClientPlayNetworking is resolved by the JVM only when
        // this first runs, not when FabricNetworkService itself is loaded.
        ClientSend.send(payload);
    }

    /**
     * The only place {@code ClientPlayNetworking} is referenced in this class; only called from
     * {@link #sendToServer}.
     */
    private static final class ClientSend {
        static void send(class_8710 payload) {
            ClientPlayNetworking.send(payload);
        }
    }
}
