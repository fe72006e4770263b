/*
 * Listens on the default game event bus (no bus is named) for client logout and hands the cleanup
 * to the shared packet handlers.
 */
package net.galvalor.brecher_hyperspace_rifts;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.galvalor.brecher_hyperspace_rifts.network.CommonPacketHandlers;

/**
 * Client game-bus events: resets the client session state when the
 * player logs out.
 */
@EventBusSubscriber(modid = "brecher_hyperspace_rifts", value = Dist.CLIENT)
public final class BrecherHyperspaceRiftsNeoForgeClientGameEvents {

    private BrecherHyperspaceRiftsNeoForgeClientGameEvents() {}

    @SubscribeEvent
    static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on every logout, so per-session client state does not carry over into the next
        // world or server.
        CommonPacketHandlers.resetClientSession();
    }
}
