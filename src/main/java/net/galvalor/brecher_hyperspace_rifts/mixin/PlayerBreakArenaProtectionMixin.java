package net.galvalor.brecher_hyperspace_rifts.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Runs a player's block break inside a block-interaction context, so the block write it makes is
 * judged with the player as actor: a creative operator keeps the maintenance bypass.
 */
@Mixin(class_3225.class)
public abstract class PlayerBreakArenaProtectionMixin {

    @Shadow
    @Final
    protected class_3222 field_14008;

    @WrapMethod(method = "method_14266")
    private boolean brecher$guardTryBreakBlock(class_2338 pos, Operation<Boolean> original) {
        try (ArenaProtection.ActionContext ignored = ArenaProtection.beginBlockInteraction(field_14008, pos)) {
            return original.call(pos);
        }
    }
}
