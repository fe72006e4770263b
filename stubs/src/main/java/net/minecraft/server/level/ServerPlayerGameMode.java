// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode as NeoForge patches it, the Mojang name of intermediary class_3225 (this is a class_3225): not the real game; only what the mod's NeoForge files call.
package net.minecraft.server.level;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The NeoForge start gives every player one of these. "useItemOn" first posts RightClickBlock
 * (through CommonHooks.onRightClickBlock: a cancelled event ends the use with its result), then
 * asks the held stack (ItemStack.onItemUseFirst: anything but PASS ends the use), then does the
 * vanilla use. "useItem" first asks CommonHooks.onItemRightClick (a non-null result ends the use).
 * The mod's NeoForge mixin redirects exactly those three calls.
 */
public class ServerPlayerGameMode extends class_3225 {
    public ServerPlayerGameMode(class_3222 player) {
        super(player);
    }

    @Override
    public class_1269 useItemOn(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        // Whether the stack is the one in the hand is decided before listeners run: a listener that
        // reads the hand as an ItemStack swaps the hand's object for an ItemStack in place.
        boolean fromHand = player.method_5998(hand) == stack;
        BlockPos pos = BlockPos.of(hit.method_17777());
        BlockHitResult hitResult = BlockHitResult.of(hit);
        PlayerInteractEvent.RightClickBlock event = CommonHooks.onRightClickBlock(player, hand, pos, hitResult);
        if (event.isCanceled()) {
            return (class_1269) event.getCancellationResult();
        }
        ItemStack itemStack = fromHand ? ItemStack.inHand(player, hand)
            : stack instanceof ItemStack s ? s : ItemStack.copyOf(stack);
        UseOnContext context = new UseOnContext(world, player, hand, hitResult);
        InteractionResult first = itemStack.onItemUseFirst(context);
        if (first != InteractionResult.PASS) {
            return (class_1269) first;
        }
        return super.useItemOn(player, world, itemStack, hand, hit);
    }

    @Override
    public class_1269 useItem(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        InteractionResult cancelled = CommonHooks.onItemRightClick(player, hand);
        if (cancelled != null) {
            return (class_1269) cancelled;
        }
        return super.useItem(player, world, stack, hand);
    }

    // The Mojang-named overloads come after the methods they call: a mixin naming "useItemOn" or
    // "useItem" without a descriptor targets the first method of that name.

    /** useItemOn under the Mojang names. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn((class_3222) player, (class_1937) level, stack, (class_1268) hand, hit);
    }

    /** useItem under the Mojang names. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return useItem((class_3222) player, (class_1937) level, stack, (class_1268) hand);
    }
}
