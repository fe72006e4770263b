/*
 * At the head of a clear-all-boost instruction, and only with both fidelity flags on in a raid
 * battle, resets the raid's shared boss boost state through BossBoostMath.clearAll. For each
 * battle that updateBossBoostState hands to the second callback, it removes both BOOST and UNBOOST
 * contexts from that battle's boss-side active Pokémon. Unlike the single-target clear hooks, it
 * reads no Pokémon from the message and looks the boss up from the battle itself.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearAllBoostInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BossBoostMath;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClearAllBoostInstruction.class, remap = false)
public abstract class ClearAllBoostInstructionMixin {

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onClearAllBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // The boss comes from the raid rather than from the instruction, and the next check
        // returns when the raid does not confirm it as this battle's boss-side active Pokémon.
        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return; // boss-side only

        raid.updateBossBoostState(battle,
                BossBoostMath::clearAll,
                onSet -> {
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(onSet);
                    if (bp == null) return;
                    bp.getContextManager().clear(BattleContext.Type.BOOST, BattleContext.Type.UNBOOST);
                });
    }
}
