/*
 * Cancels world edits inside protected arena areas on the server, and all checks are delegated to
 * ArenaProtection. Left-clicks and breaks ask one combined method that both checks and notifies.
 * Block placements check protection, then the player bypass, then notify the player. Fluid
 * placements are only checked for protection. Each call to register adds a full set of listeners.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Server-side protection ownership for the NeoForge loader adapter. */
public final class NeoForgeArenaProtectionEvents {

    public static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            // Client-side copies of the event are passed through untouched, so cancelling happens
            // only on the server.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (ArenaProtection.denyPlayerActionIfProtected(player, level, event.getPos())) {
                event.setCanceled(true);
            }
        });

        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            if (ArenaProtection.denyPlayerActionIfProtected(player, level, event.getPos())) {
                event.setCanceled(true);
            }
        });

        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!ArenaProtection.isProtected(level, event.getPos())) return;
            // A bypassing player is the only placer let through inside a protected area.
            if (event.getEntity() instanceof ServerPlayer player
                    && ArenaProtection.canBypass(player)) {
                return;
            }
            event.setCanceled(true);
            // Non-player placers are still cancelled but get no denial message.
            if (event.getEntity() instanceof ServerPlayer player) {
                ArenaProtection.denyPlayerAction(player, level, event.getPos());
            }
        });

        // Fluids turning into blocks, such as lava forming stone, have no player to notify or
        // bypass.
        NeoForge.EVENT_BUS.addListener((BlockEvent.FluidPlaceBlockEvent event) -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!ArenaProtection.isProtected(level, event.getPos())) return;
            event.setCanceled(true);
        });
    }

    private NeoForgeArenaProtectionEvents() {}
}
