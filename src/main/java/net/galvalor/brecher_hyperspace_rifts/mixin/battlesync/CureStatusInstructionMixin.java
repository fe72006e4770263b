/*
 * At the head of a cure-status instruction, and only when the status sync flag is on, hands a cure
 * on the boss-side Pokémon to the raid, which propagateStatusCureToOtherBattles receives by status
 * label. This hook depends on no fidelity flag, unlike the stat and field mirrors.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.CureStatusInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CureStatusInstruction.class, remap = false)
public abstract class CureStatusInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onCureStatus(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_STATUS_SYNC) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon affected = this.getMessage().battlePokemon(0, battle);
        // Argument 0 identifies the cured Pokémon, so cures on the player side are not passed on.
        if (!raid.isBossSideActivePokemon(battle, affected)) return; // origin is the boss-side Pokémon

        // Argument 1 is the status label on the cure message.
        String statusLabel = this.getMessage().argumentAt(1);
        // A message without a label argument yields null, and nothing is propagated.
        if (statusLabel == null) return;

        raid.propagateStatusCureToOtherBattles(battle, statusLabel);
    }
}
