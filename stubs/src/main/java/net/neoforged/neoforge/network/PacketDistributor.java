// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: not the real loader; only what the mod calls.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;

import net.minecraft.class_2658;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads: each crosses the wire through its registered codec. To a player it goes out on
 * the player's connection (recorded there) and, with the client on, to the client's handler; to
 * the server it is handled for the client's player.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** With the client on: receives the payloads sent to a player (set by the start). */
    public static BiConsumer<class_3222, class_8710> clientReceiver;
    /** With the client on: the player the client plays as (set by the start). */
    public static java.util.function.Supplier<Player> clientPlayer;

    public static void sendToPlayer(ServerPlayer player, class_8710 payload) {
        deliver(player, payload);
    }

    public static void sendToAllPlayers(class_8710 payload) {
        MinecraftServer server = server();
        for (class_3222 player : java.util.List.copyOf(server.method_3760().method_14571())) {
            deliver(player, payload);
        }
    }

    public static void sendToServer(class_8710 payload) {
        if (clientPlayer == null || clientPlayer.get() == null) {
            throw new IllegalStateException("no client is connected to send " + payload.method_56479().id());
        }
        NetworkRegistry.Entry<?> entry = NetworkRegistry.entry(false, payload);
        server().log("[client -> " + host.client.HostClient.describe(payload) + "]");
        class_8710 read = entry.transfer(payload, server().method_30611());
        entry.handle(read, clientPlayer.get());
    }

    private static void deliver(class_3222 player, class_8710 payload) {
        class_8710 read = NetworkRegistry.entry(true, payload).transfer(payload, server().method_30611());
        if (player.field_13987 != null) {
            player.field_13987.method_14364(new class_2658(read));
        }
        if (clientReceiver != null) {
            clientReceiver.accept(player, read);
        }
    }

    private static MinecraftServer server() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("no server is running");
        }
        return server;
    }
}
