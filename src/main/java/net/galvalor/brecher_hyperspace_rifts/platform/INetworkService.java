package net.galvalor.brecher_hyperspace_rifts.platform;

import java.util.Collection;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Abstraction over the loader-specific networking, selected through {@code ServiceLoader}.
 *
 * <p>Common code calls this to send payloads without importing loader networking types directly.
 */
public interface INetworkService {

    /** Send a custom payload to a single server-side player. */
    void sendToPlayer(class_3222 player, class_8710 payload);

    /**
     * Send a custom payload to every connected player on the server.
     *
     * @param server the running {@link MinecraftServer}
     */
    void sendToAllPlayers(MinecraftServer server, class_8710 payload);

    /**
     * Send a custom payload to a collection of players. Default impl delegates to
     * {@link #sendToPlayer} in a loop, skipping null players and ignoring send failures.
     */
    default void sendToPlayers(Collection<class_3222> players, class_8710 payload) {
        // Null players are skipped, and an empty collection sends nothing. Because Throwable is
        // caught, even an Error from one send is swallowed without logging, and the loop moves on
        // to the next player.
        for (class_3222 p : players) {
            if (p == null) continue;
            try {
                sendToPlayer(p, payload);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Send a custom payload from the client side to the server.
     *
     * @param payload the payload to send
     */
    void sendToServer(class_8710 payload);
}
