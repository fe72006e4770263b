// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, the Mojang name of intermediary class_1799 (this is a class_1799): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_9331;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;

/**
 * A stack under the Mojang name. It is a class_1799, so it goes wherever stacks go; a stack the
 * Mojang-named code takes out of a hand is first made an ItemStack in that hand
 * ({@link #inHand}), so both names see the one stack object.
 */
public class ItemStack extends class_1799 {
    public ItemStack(class_1935 item) {
        super(item);
    }

    public ItemStack(class_1935 item, int count) {
        super(item, count);
    }

    public boolean is(class_1792 item) {
        return method_31574(item);
    }

    public int getCount() {
        return method_7947();
    }

    public void shrink(int decrement) {
        method_7934(decrement);
    }

    /** The same item, count and components, as a new ItemStack. */
    public ItemStack copy() {
        return copyOf(this);
    }

    /**
     * NeoForge's first look at an item used on a block: posts UseItemOnBlockEvent in its
     * ITEM_BEFORE_BLOCK phase; a cancelled event ends the use with its result, otherwise PASS.
     */
    public InteractionResult onItemUseFirst(UseOnContext context) {
        UseItemOnBlockEvent event = NeoForge.EVENT_BUS.post(
            new UseItemOnBlockEvent(context, this, UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** A new ItemStack with the stack's item, count and components (stand-in helper). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack copyOf(class_1799 stack) {
        ItemStack copy = new ItemStack(stack.method_7909(), stack.method_7960() ? 0 : stack.method_7947());
        for (Map.Entry<class_9331<?>, Object> e : stack.getComponentMap().entrySet()) {
            copy.method_57379((class_9331) e.getKey(), e.getValue());
        }
        return copy;
    }

    /** The stack in the holder's hand, made an ItemStack in place first if it is a plain class_1799 (stand-in helper). */
    public static ItemStack inHand(class_1309 holder, class_1268 hand) {
        class_1799 stack = holder.method_5998(hand);
        if (stack instanceof ItemStack itemStack) {
            return itemStack;
        }
        ItemStack adopted = copyOf(stack);
        holder.method_6122(hand, adopted);
        return adopted;
    }
}
