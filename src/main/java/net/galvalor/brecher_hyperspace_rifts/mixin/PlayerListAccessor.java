package net.galvalor.brecher_hyperspace_rifts.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the player list's save method for a single player. */
@Mixin(class_3324.class)
public interface PlayerListAccessor {
    /**
     * Bound by the target method name "save". Casting the player list to this interface reaches
     * that method for one player.
     */
    @Invoker("save")
    void brecher_hyperspace_rifts$savePlayer(class_3222 player);
}
