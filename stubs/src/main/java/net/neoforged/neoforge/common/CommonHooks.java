// Stand-in for NeoForge's net.neoforged.neoforge.common.CommonHooks: not the real loader; only what the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The hooks the patched game calls (ServerPlayerGameMode's useItemOn and useItem call these two). */
public final class CommonHooks {
    private CommonHooks() {
    }

    /** Posts RightClickBlock and returns it (the caller ends the use when it was cancelled). */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitResult) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult));
    }

    /** Posts RightClickItem; its result when cancelled, otherwise null. */
    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }
}
