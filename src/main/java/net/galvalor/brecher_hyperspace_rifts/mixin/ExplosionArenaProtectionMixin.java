/*
 * Keeps explosions from affecting protected arena blocks by pruning the explosion's affected-block
 * collection after it has been computed.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Removes protected arena blocks from the set of blocks an explosion affects. */
@Mixin(class_1927.class)
public abstract class ExplosionArenaProtectionMixin {
    @Shadow
    @Final
    private class_1937 field_9187;

    /**
     * Runs at RETURN of explode, so the collection from method_8346 is already filled. Each
     * position is tested against the explosion's level held in field_9187.
     */
    @Inject(method = "explode", at = @At("RETURN"))
    private void brecher$filterProtectedArenaBlocks(CallbackInfo ci) {
        ((class_1927) (Object) this).method_8346()
                .removeIf(pos -> ArenaProtection.isProtected(field_9187, pos));
    }
}
