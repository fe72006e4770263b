/*
 * Vetoes piston block events when the piston itself, the cell it faces, or any block it would move
 * or break is protected by ArenaProtection. Setting a false return value through the cancellable
 * callback stops the vanilla event from running.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;
import net.minecraft.class_2674;
import net.minecraft.class_2680;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Cancels piston events that would push, pull or break protected arena blocks. */
@Mixin(class_2665.class)
public abstract class PistonBaseBlockArenaProtectionMixin {
    @Shadow
    @Final
    private boolean field_12187;

    @Inject(method = "triggerEvent", at = @At("HEAD"), cancellable = true)
    private void brecher$denyPistonAcrossArena(class_2680 state, class_1937 level, class_2338 pos, int id,
                                               int param,
                                               CallbackInfoReturnable<Boolean> cir) {
        // When level.field_9236 is set, no protection check is made and the event proceeds.
        if (level.field_9236) {
            return;
        }
        class_2350 facing = state.method_11654(class_2665.field_10927);
        boolean extending = id == 0;
        // This test covers every event id, not just the moving ones, so a protected piston or
        // faced cell blocks all of its events.
        if (ArenaProtection.isProtected(level, pos)
                || ArenaProtection.isProtected(level, pos.method_10093(facing))) {
            cir.setReturnValue(false);
            return;
        }
        // Only extension and sticky retraction move other blocks.
        if (!extending && !(id == 1 && field_12187)) {
            return;
        }

        // Retraction moves blocks opposite to facing, so the neighbour of each broken block is
        // looked up along that direction.
        class_2350 movement = extending ? facing : facing.method_10153();
        class_2674 resolver = new class_2674(level, pos, facing, extending);
        // If the resolver reports the move as impossible, nothing is cancelled here.
        if (!resolver.method_11537()) {
            return;
        }
        // The move is cancelled if any moved position, any broken position, or the cell next to a
        // broken block along the movement direction is protected.
        boolean protectedMove = resolver.method_11536().stream()
                .anyMatch(movedPos -> ArenaProtection.isProtected(level, movedPos))
                || resolver.method_11541().stream().anyMatch(brokenPos ->
                        ArenaProtection.isProtected(level, brokenPos)
                                || ArenaProtection.isProtected(level, brokenPos.method_10093(movement)));
        if (protectedMove) {
            cir.setReturnValue(false);
        }
    }
}
