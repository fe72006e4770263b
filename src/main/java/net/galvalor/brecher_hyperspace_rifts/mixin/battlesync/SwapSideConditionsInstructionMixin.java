package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwapSideConditionsInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fidelity sync for side-condition swaps in raid battles.
 *
 * <p>Runs at the head of {@link SwapSideConditionsInstruction#invoke} and does not cancel
 * the original method; it only mirrors the side-scoped tailwind, hazard and screen contexts into
 * the raid's battle context.
 */
@Mixin(value = SwapSideConditionsInstruction.class, remap = false)
public abstract class SwapSideConditionsInstructionMixin {

    /**
     * Runs at HEAD without cancelling, so the original swap still runs after this mirroring.
     */
    @Inject(
            method = "invoke",
            at = @At("HEAD"),
            remap = false
    )
    private void bhr$onSwapSide(PokemonBattle battle, CallbackInfo ci) {
        // The master sync flag and the side-condition flag must both be on.
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_SIDE_CONDITIONS) return;
        // The cast assumes every PokemonBattle carries the IBrecherRaidBattle duck; a battle
        // without it would throw ClassCastException here.
        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        // A null instance means the battle is not bound to a raid, so there is nothing to mirror.
        if (raid == null || !raid.isRaidBattle(battle)) return;
        // Only act when the boss side has an active Pokémon; other battles fall through.
        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        // The boss is looked up first and then checked, so a missing boss ends the hook here.
        if (!raid.isBossSideActivePokemon(battle, boss)) return;

        // Swap the side-scoped tailwind, hazard and screen contexts between side1 and side2.
        raid.updateBattleContext(battle, b ->
                b.getSide1().getContextManager().swap(
                        b.getSide2().getContextManager(),
                        new BattleContext.Type[]{BattleContext.Type.TAILWIND, BattleContext.Type.HAZARD, BattleContext.Type.SCREEN}
                )
        );
        return;
    }
}
