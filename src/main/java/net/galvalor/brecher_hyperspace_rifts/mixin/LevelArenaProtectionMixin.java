package net.galvalor.brecher_hyperspace_rifts.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Refuses plain block writes that ArenaProtection denies inside a protected arena. Writes made
 * through {@code ArenaProtection.setBlockAsSystem} pass.
 */
@Mixin(class_1937.class)
public abstract class LevelArenaProtectionMixin {

    /**
     * Injected at HEAD so a denied write changes nothing; it reports false, as a write that
     * changed nothing does.
     */
    @Inject(method = "method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z",
            at = @At("HEAD"), cancellable = true)
    private void brecher$denyProtectedBlockWrite(class_2338 pos, class_2680 state, int flags,
                                                 CallbackInfoReturnable<Boolean> cir) {
        if (ArenaProtection.denyStructuralChange((class_1937) (Object) this, pos, state)) {
            cir.setReturnValue(false);
        }
    }
}
