package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwapBoostInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Map;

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
 * {@link SwapBoostInstruction} fires when boosts are swapped between two
 * Pokémon. When one of the two is the boss's active Pokémon, the other one's
 * stat stages (which the boss receives in the swap) are applied as absolute
 * values onto the raid's shared boost state, with a BOOST context recorded per stat.
 */
@Mixin(value = SwapBoostInstruction.class, remap = false)
public abstract class SwapBoostInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onSwapBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon src = getMessage().battlePokemon(0, battle);
        BattlePokemon tgt = getMessage().battlePokemon(1, battle);
        // The hook ends early only when both are missing. A single missing one still reaches the
        // checks below.
        if (src == null && tgt == null) return;

        BattlePokemon copyFrom;
        // The source is checked first. The hook runs before the swap, so the boss's new stages
        // are the other Pokémon's current stages.
        if (raid.isBossSideActivePokemon(battle, src)) copyFrom = tgt;
        else if (raid.isBossSideActivePokemon(battle, tgt)) copyFrom = src;
        else return;
        if (copyFrom == null) return;
        // A listed swap (for example "atk, spa") moves only those stats.
        String listed = getMessage().argumentAt(2);

        // Re-apply each stat stage onto the boss's boost state.
        for (Map.Entry<Stat, Integer> entry : copyFrom.getStatChanges().entrySet()) {
            final Stat stat = entry.getKey();
            // Stats absent from getStatChanges are not reset and keep their previous shared stage.
            final int stage = entry.getValue();
            final String sid = stat.getShowdownId();
            if (listed != null && !listed.isBlank() && !listed.contains(sid)) continue;

            // Each stat is a separate update, so three changed stats trigger three rounds of
            // per-battle callbacks.
            raid.updateBossBoostState(
                    battle,
                    map -> BossBoostMath.setAbsolute(map, sid, stage),
                    b -> {
                        BattlePokemon bp = raid.bossSideActiveBattlePokemon(b);
                        if (bp == null) return;
                        bp.getContextManager().add(
                                new BasicContext(sid, b.getTurn(), BattleContext.Type.BOOST, null)
                        );
                    }
            );
        }
    }
}
