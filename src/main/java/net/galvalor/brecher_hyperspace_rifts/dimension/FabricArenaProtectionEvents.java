/*
 * Hooks arena protection into the Fabric block attack and before-break events, refusing both on
 * protected positions for server players who cannot bypass; every other player passes.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1269;
import net.minecraft.class_3222;

public final class FabricArenaProtectionEvents {
	public static void register() {
		AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
			if (player instanceof class_3222 serverPlayer
					&& ArenaProtection.denyPlayerActionIfProtected(serverPlayer, level, pos)) {
				// FAIL cancels the attack; PASS leaves the decision to other handlers.
				return class_1269.field_5814;
			}
			return class_1269.field_5811;
		});
		// Returning false cancels the break.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
				!(player instanceof class_3222 serverPlayer)
						|| !ArenaProtection.denyPlayerActionIfProtected(serverPlayer, level, pos));
	}

	private FabricArenaProtectionEvents() {
	}

}
