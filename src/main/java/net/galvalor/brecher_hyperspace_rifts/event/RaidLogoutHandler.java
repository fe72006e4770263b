/*
 * Hands a player's logout to the rift subsystems. It takes the player's server and does nothing
 * when there is none. Otherwise it queues one task with server.execute. That task informs rift
 * joining and proximity onboarding, then any incursion and any active raid found for the player's
 * id, and last clears the seals owned by that same id.
 */
package net.galvalor.brecher_hyperspace_rifts.event;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.spawner.RiftProximityOnboardingService;

public final class RaidLogoutHandler {

    private RaidLogoutHandler() {}

    public static void onPlayerLogout(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        server.execute(() -> {
            RiftJoinService.onPlayerLogout(server, player.method_5667());
            RiftProximityOnboardingService.onPlayerLogout(server, player.method_5667());
            ServerRuntimeContexts.require(server).incursions().forPlayer(player.method_5667())
                .ifPresent(i -> i.onPlayerDisconnect(player));
            ServerRuntimeContexts.require(server).raids().activeForPlayer(player.method_5667())
                .ifPresent(r -> r.onPlayerLogout(player));
            SealEventHandlers.cleanupByOwner(server, player.method_5667());
        });
    }
}
