package net.galvalor.brecher_hyperspace_rifts.mixin.neoforge;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs a player's use of an item on a block inside a block-interaction context, so the block a
 * block item places is judged with the player as actor: a creative operator keeps the maintenance
 * bypass, as BlockEvent.EntityPlaceEvent lets such a player through. The NeoForge hooks inside
 * keep their own player-action contexts.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class NeoForgePlayerUseArenaProtectionMixin {

    @WrapMethod(method = "useItemOn")
    private class_1269 brecher$guardNeoForgeUseItemOn(class_3222 player, class_1937 level,
                                                      class_1799 stack, class_1268 hand,
                                                      class_3965 hitResult,
                                                      Operation<class_1269> original) {
        try (ArenaProtection.ActionContext ignored =
                     ArenaProtection.beginBlockInteraction(player, hitResult.method_17777())) {
            return original.call(player, level, stack, hand, hitResult);
        }
    }
}
