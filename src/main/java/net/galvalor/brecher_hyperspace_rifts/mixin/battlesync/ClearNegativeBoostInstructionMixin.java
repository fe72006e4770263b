/*
 * Hooks the start of a clear-negative-boost instruction and, under both fidelity flags in a raid
 * battle, applies BossBoostMath.clearNegative to the raid's shared boss boost state when the
 * message's target is the boss-side active Pokémon. Each battle given to the second callback then
 * has only the UNBOOST contexts removed from its boss-side active Pokémon, and its BOOST contexts
 * are left in place.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearNegativeBoostInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BossBoostMath;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClearNegativeBoostInstruction.class, remap = false)
public abstract class ClearNegativeBoostInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onClearNegativeBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // Argument 0 names the affected Pokémon; any Pokémon other than the boss-side active one
        // ends the hook before the shared state changes.
        BattlePokemon affected = this.getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return; // boss-side only

        raid.updateBossBoostState(battle,
                BossBoostMath::clearNegative,
                onSet -> {
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(onSet);
                    if (bp == null) return;
                    // Unlike the full clears, only UNBOOST is passed here, so positive stage
                    // contexts remain.
                    bp.getContextManager().clear(BattleContext.Type.UNBOOST);
                });
    }
}
