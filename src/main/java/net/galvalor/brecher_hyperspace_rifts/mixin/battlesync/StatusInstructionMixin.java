/*
 * Runs before a status instruction and, when the raid battle's affected Pokémon is on the boss
 * side, passes the raw status label to propagateStatusToOtherBattles.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.StatusInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a {@link StatusInstruction} targets the boss's active Pokémon, the
 * status is propagated to the raid's other battles.
 */
@Mixin(value = StatusInstruction.class, remap = false)
public abstract class StatusInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onStatus(PokemonBattle battle, CallbackInfo ci) {
        // Only BATTLE_STATUS_SYNC gates this hook, unlike the boost, side and volatile hooks that
        // also need BATTLE_FIDELITY_SYNC.
        if (!FeatureFlags.BATTLE_STATUS_SYNC) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon affected = getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return;

        // Argument 1 is handed over without validation; only a null label stops propagation.
        String statusLabel = getMessage().argumentAt(1);
        if (statusLabel == null) return;
        raid.propagateStatusToOtherBattles(battle, statusLabel);
    }
}
