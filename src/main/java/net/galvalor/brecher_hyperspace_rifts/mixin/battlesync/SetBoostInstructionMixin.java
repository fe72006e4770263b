/*
 * Runs before the game applies a set-boost instruction and, when the raid battle's affected
 * Pokémon is on the boss side, parses the stat key and stage from the message. It hands the raid a
 * transform that writes that stage as an absolute value into the shared boost state. It also hands
 * over a callback that adds a BOOST context for the stat on a given battle's boss. Any missing or
 * unparsable argument ends the hook with nothing shared.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.interpreter.instructions.SetBoostInstruction;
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
 * Mirrors a {@link SetBoostInstruction} on the boss's active Pokémon onto the
 * raid's shared boost state as an absolute stage, and records a BOOST context
 * for the stat on the boss in each synced battle.
 */
@Mixin(value = SetBoostInstruction.class, remap = false)
public abstract class SetBoostInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onSetBoost(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // Argument 0 is the Pokémon whose stat is set; the hook proceeds only when it is the
        // boss-side active Pokémon.
        BattlePokemon affected = getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return;

        // Message args: actor, stat-key, number.
        String statKey = getMessage().argumentAt(1);
        // Both the stat key and the stage string must be present; a null in either stops the hook.
        String stageStr = getMessage().argumentAt(2);
        if (statKey == null || stageStr == null) return;

        int stage;
        try {
            // The stage is trimmed before parsing, so " 6" yields 6; text such as "six" throws and
            // the hook returns with no change. No range check is applied here.
            stage = Integer.parseInt(stageStr.trim());
        } catch (NumberFormatException nfe) {
            return;
        }
        // An unknown stat key yields null and stops the hook. The Showdown id of the resolved stat
        // is used for both the shared state and the context, so both use the same key.
        Stat stat = Stats.Companion.getStat(statKey);
        if (stat == null) return;
        final String sid = stat.getShowdownId();

        // The stage and sid are captured as effectively final values, so every battle the raid
        // runs the callback for receives the same absolute stage.
        raid.updateBossBoostState(
                battle,
                map -> BossBoostMath.setAbsolute(map, sid, stage),
                b -> {
                    // The boss is resolved per battle b; battles without one are skipped.
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(b);
                    if (bp == null) return;
                    bp.getContextManager().add(
                            new BasicContext(sid, b.getTurn(), BattleContext.Type.BOOST, null)
                    );
                }
        );
    }
}
