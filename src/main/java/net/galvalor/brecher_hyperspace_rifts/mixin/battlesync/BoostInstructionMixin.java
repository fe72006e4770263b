/*
 * Runs at the start of a boost instruction's post-action effect, before its own code, and when
 * both fidelity flags are on and the battle belongs to a raid, copies a boss-side stat-stage
 * change into the raid's shared boss boost state. updateBossBoostState takes two callbacks: the
 * first updates the stored stages through BossBoostMath, and the second is run with a battle and
 * adds matching boost or unboost contexts to that battle's boss-side active Pokémon.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.BoostInstruction;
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

/**
 * Mirrors boss stat-stage changes into the other battles of the raid.
 */
@Mixin(value = BoostInstruction.class, remap = false)
public abstract class BoostInstructionMixin {

    @Shadow(remap = false) public abstract BattlePokemon getPokemon();
    @Shadow(remap = false) public abstract String getStatKey();
    @Shadow(remap = false) public abstract int getStages();
    @Shadow(remap = false) public abstract boolean isBoost();

    @Inject(method = "postActionEffect", at = @At("HEAD"), remap = false)
    private void bhr$onBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon affected = this.getPokemon();
        if (!raid.isBossSideActivePokemon(battle, affected)) return; // boss-side only

        // The stored change carries a sign: a drop of 2 stages gives signed = -2, a rise of 2
        // gives +2, and addClamped applies that to the entry for statKey.
        final int signed = this.isBoost() ? this.getStages() : -this.getStages();
        final String statKey = this.getStatKey();
        final int stages = this.getStages();
        final boolean boost = this.isBoost();

        raid.updateBossBoostState(battle,
                onGet  -> BossBoostMath.addClamped(onGet, statKey, signed),
                onSet  -> {
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(onSet);
                    // A battle with no boss-side active Pokémon gets no contexts.
                    if (bp == null) return;
                    BattleContext ctx = new BasicContext(
                            statKey,
                            onSet.getTurn(),
                            boost ? BattleContext.Type.BOOST : BattleContext.Type.UNBOOST,
                            null);
                    // One context is added per stage, all the same instance, so a 2-stage rise
                    // adds two BOOST entries and zero stages adds none.
                    for (int i = 0; i < stages; i++) {
                        bp.getContextManager().add(ctx);
                    }
                });
    }
}
