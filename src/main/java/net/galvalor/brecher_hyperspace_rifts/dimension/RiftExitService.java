package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Exit route for a player in a raid world. An active incursion handles the
 * exit itself; otherwise a post-victory raid is asked to let the player
 * leave, and the player is sent home.
 */
public final class RiftExitService {

    private RiftExitService() {}

    /** Route a participant's exit; on incursion routing failure the player is left in place. */
    public static void requestExit(class_3222 player) {
        Optional<BrecherIncursionInstance> incursion =
                ServerRuntimeContexts.require(player).incursions()
                        .forPlayer(player.method_5667());
        // On success the incursion path also falls through to the home teleport below.
        if (incursion.isPresent()) {
            try {
                incursion.get().onParticipantExit(player);
            } catch (Throwable throwable) {
                Constants.LOG.error("[C3] incursion exit routing failed for {}; leaving player in place",
                        player.method_5667(), throwable);
                try {
                    player.method_7353(class_2561.method_43471(
                            "brecher_hyperspace_rifts.lobby.exit_failed"), true);
                } catch (Throwable ignored) {
                    // Client feedback is best-effort.
                }
                // The home teleport is skipped, so the player stays in the raid world.
                return;
            }
        } else {
            // With no post-victory raid the player is still sent home. An exception from
            // requestLeave is not caught here and skips the teleport.
            ServerRuntimeContexts.require(player).raids().postVictoryForPlayer(player.method_5667()).ifPresent(raid -> raid.requestLeave(player));
        }
        try {
            RaidTransitService.teleportHome(player);
            player.method_7353(class_2561.method_43471(
                    "brecher_hyperspace_rifts.lobby.exit_used"), true);
        } catch (Throwable throwable) {
            Constants.LOG.error("[C3] home teleport failed for {} after authoritative exit; retry is safe",
                    player.method_5667(), throwable);
            try {
                player.method_7353(class_2561.method_43471(
                        "brecher_hyperspace_rifts.lobby.exit_failed"), true);
            } catch (Throwable ignored) {
                // Client feedback is best-effort.
            }
        }
    }
}
