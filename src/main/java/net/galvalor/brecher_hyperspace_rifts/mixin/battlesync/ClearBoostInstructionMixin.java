/*
 * Hooks the start of a clear-boost instruction. When both fidelity flags are on, the battle is a
 * raid battle and the Pokémon named by the message is the boss-side active one, it wipes the
 * raid's shared boss boost state with BossBoostMath.clearAll. The second callback then strips both
 * BOOST and UNBOOST contexts from the boss-side active Pokémon of each battle that
 * updateBossBoostState passes to it, and skips battles where none is found.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearBoostInstruction;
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

@Mixin(value = ClearBoostInstruction.class, remap = false)
public abstract class ClearBoostInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onClearBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // Argument 0 of the message names the target, so a clear aimed at a player-side Pokémon
        // stops here and leaves the shared state alone.
        BattlePokemon affected = this.getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return; // boss-side only

        raid.updateBossBoostState(battle,
                BossBoostMath::clearAll,
                onSet -> {
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(onSet);
                    if (bp == null) return;
                    bp.getContextManager().clear(BattleContext.Type.BOOST, BattleContext.Type.UNBOOST);
                });
    }
}
