/*
 * Wraps both item-use entry points of the targeted class so each runs inside an ArenaProtection
 * action context, opened with the player and the hit block position for useItemOn, or null for
 * useItem. The original call always runs. Afterwards, if the context reports a denial, the hand
 * gets back the stack captured before the call, the menu is resynced, and a fixed result constant
 * replaces the original's result. Try-with-resources closes the context on every path, including
 * when the original throws.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.fabric;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_3225.class, priority = 900)
public abstract class FabricPlayerActionArenaProtectionMixin {

    @WrapMethod(method = "useItemOn")
    private class_1269 brecher$guardFabricUseItemOn(class_3222 player, class_1937 level,
                                                    class_1799 stack, class_1268 hand,
                                                    class_3965 hitResult,
                                                    Operation<class_1269> original) {
        // Captured before the original runs, so a denied action restores the hand as it was when
        // the action began, not as the original left it.
        class_1799 before = stack.method_7972();
        try (ArenaProtection.ActionContext context = ArenaProtection.beginPlayerAction(player, hitResult.method_17777())) {
            class_1269 result = original.call(player, level, stack, hand, hitResult);
            // Allowed actions pass the original result through untouched.
            if (!context.wasDenied()) return result;
            bhr$restoreHand(player, hand, before);
            return class_1269.field_5814;
        }
    }

    @WrapMethod(method = "useItem")
    private class_1269 brecher$guardFabricUseItem(class_3222 player, class_1937 level,
                                                  class_1799 stack, class_1268 hand,
                                                  Operation<class_1269> original) {
        class_1799 before = stack.method_7972();
        // No block is targeted here, so the context gets a null position.
        try (ArenaProtection.ActionContext context = ArenaProtection.beginPlayerAction(player, null)) {
            class_1269 result = original.call(player, level, stack, hand);
            if (!context.wasDenied()) return result;
            bhr$restoreHand(player, hand, before);
            return class_1269.field_5814;
        }
    }

    /** Puts the pre-action stack back in the hand and resyncs the menu after a denied action. */
    @Unique
    private static void bhr$restoreHand(class_3222 player, class_1268 hand, class_1799 stack) {
        // The hand is set first and the menu synced after, so the resync sends the restored stack.
        player.method_6122(hand, stack);
        player.field_7498.method_34252();
    }
}
