// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** An item used on a block, in one phase of the use; cancelling ends the use with the cancellation result. */
public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    public enum UsePhase {
        ITEM_BEFORE_BLOCK,
        BLOCK,
        ITEM_AFTER_BLOCK
    }

    private final UseOnContext context;
    private final ItemStack stack;
    private final UsePhase phase;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public UseItemOnBlockEvent(UseOnContext context, ItemStack stack, UsePhase phase) {
        this.context = context;
        this.stack = stack;
        this.phase = phase;
    }

    public UsePhase getUsePhase() {
        return phase;
    }

    /** Null when no player uses the item. */
    public Player getPlayer() {
        return context.getPlayer();
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }
}
