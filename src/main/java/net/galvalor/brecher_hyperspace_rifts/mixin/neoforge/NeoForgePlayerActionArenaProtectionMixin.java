/*
 * Redirects three NeoForge hook calls inside ServerPlayerGameMode so that each runs inside an
 * ArenaProtection action context opened for the acting server player: the right-click-block event
 * and onItemUseFirst in useItemOn, and the right-click-item event in useItem. The held stack is
 * copied before each hook. If the context reports a denial afterwards, the copy goes back into the
 * hand, the inventory menu is resent, and the result becomes FAIL. Players that are not
 * ServerPlayer get the plain hook call.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerPlayerGameMode.class)
public abstract class NeoForgePlayerActionArenaProtectionMixin {

    @Redirect(method = "useItemOn", at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/common/CommonHooks;onRightClickBlock(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/neoforged/neoforge/event/entity/player/PlayerInteractEvent$RightClickBlock;"))
    private PlayerInteractEvent.RightClickBlock brecher$guardNeoForgeRightClickBlock(
            Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitResult) {
        // Any player that is not a ServerPlayer skips the protection context entirely.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return CommonHooks.onRightClickBlock(player, hand, pos, hitResult);
        }
        // The copy is taken before the hook runs, so a stack consumed or changed by event handlers
        // can be put back exactly as it was.
        ItemStack before = serverPlayer.getItemInHand(hand).copy();
        // Try-with-resources closes the context when the block exits, including when the hook
        // throws. wasDenied is read only after the hook returns, so the check covers everything
        // the hook ran.
        try (ArenaProtection.ActionContext context =
                     ArenaProtection.beginPlayerAction(serverPlayer, pos)) {
            PlayerInteractEvent.RightClickBlock event =
                    CommonHooks.onRightClickBlock(player, hand, pos, hitResult);
            if (context.wasDenied()) {
                bhr$restoreHand(serverPlayer, hand, before);
                // A cancelled event carrying a FAIL result makes useItemOn stop and report that
                // result instead of going on to item or block use.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
            return event;
        }
    }

    @Redirect(method = "useItemOn", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;onItemUseFirst(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;"))
    private InteractionResult brecher$guardNeoForgeItemUseFirst(
            ItemStack stack, UseOnContext context) {
        if (!(context.getPlayer() instanceof ServerPlayer serverPlayer)) {
            return stack.onItemUseFirst(context);
        }
        ItemStack before = stack.copy();
        // Here the clicked position comes from the UseOnContext rather than a separate argument.
        try (ArenaProtection.ActionContext action =
                     ArenaProtection.beginPlayerAction(serverPlayer, context.getClickedPos())) {
            InteractionResult result = stack.onItemUseFirst(context);
            if (!action.wasDenied()) return result;
            bhr$restoreHand(serverPlayer, context.getHand(), before);
            // On denial, FAIL replaces whatever onItemUseFirst returned.
            return InteractionResult.FAIL;
        }
    }

    @Redirect(method = "useItem", at = @At(value = "INVOKE",
            target = "Lnet/neoforged/neoforge/common/CommonHooks;onItemRightClick(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;"))
    private InteractionResult brecher$guardNeoForgeRightClickItem(
            Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return CommonHooks.onItemRightClick(player, hand);
        }
        ItemStack before = serverPlayer.getItemInHand(hand).copy();
        // An item right-click targets no block, so the context is opened with a null position.
        try (ArenaProtection.ActionContext context =
                     ArenaProtection.beginPlayerAction(serverPlayer, null)) {
            InteractionResult result = CommonHooks.onItemRightClick(player, hand);
            if (!context.wasDenied()) return result;
            bhr$restoreHand(serverPlayer, hand, before);
            return InteractionResult.FAIL;
        }
    }

    @Unique
    private static void bhr$restoreHand(
            ServerPlayer player, InteractionHand hand, ItemStack stack) {
        player.setItemInHand(hand, stack);
        // The whole inventory menu is resent so the client's view matches the restored stack.
        player.inventoryMenu.sendAllDataToRemote();
    }
}
