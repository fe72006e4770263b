/*
 * Lets a Cobblemon battle carry a BrecherRaidInstance through IBrecherRaidBattle and reports each
 * finished turn to that instance. A battle is a raid exactly while the stored reference is
 * non-null. bhr_setRaidInstance attaches the instance, and passing null turns the battle back into
 * a normal one.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds a {@link BrecherRaidInstance} reference to a {@link PokemonBattle} when it is a raid battle. */
@Mixin(value = PokemonBattle.class, remap = false)
public abstract class PokemonBattleMixin implements IBrecherRaidBattle {

    /**
     * Starts as null, so every battle is a non-raid battle until a raid instance is set.
     */
    @Unique private BrecherRaidInstance brecher_hyperspace_rifts$raidInstance = null;

    @Shadow(remap = false)
    public abstract UUID getBattleId();

    @Override
    public boolean bhr_isRaidBattle() {
        return brecher_hyperspace_rifts$raidInstance != null;
    }

    @Override
    public BrecherRaidInstance bhr_getRaidInstance() {
        return brecher_hyperspace_rifts$raidInstance;
    }

    @Override
    public void bhr_setRaidInstance(BrecherRaidInstance inst) {
        this.brecher_hyperspace_rifts$raidInstance = inst;
    }

    /**
     * Runs after turn completes; battles without a raid instance skip the call to observeTurn.
     */
    @Inject(method = "turn(I)V", at = @At("RETURN"), remap = false)
    private void brecher_hyperspace_rifts$onTurnReturn(int newTurnNumber, CallbackInfo ci) {
        if (brecher_hyperspace_rifts$raidInstance == null) return;
        brecher_hyperspace_rifts$raidInstance.observeTurn((PokemonBattle)(Object)this);
    }
}
