/*
 * Runs before the game applies an inverted-boost instruction and, for a raid battle whose affected
 * Pokémon is on the boss side, hands the raid two pieces of work through updateBossBoostState. The
 * first is BossBoostMath::invert, the transform for the shared boost state. The second is a
 * callback that takes a battle and rebuilds the BOOST and UNBOOST contexts of that battle's boss
 * Pokémon with their types exchanged. The hook reads the instruction's message but never cancels
 * it, so the game's own inversion still runs afterwards.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.battles.interpreter.instructions.InvertBoostInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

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
 * Mirrors an {@link InvertBoostInstruction} on the boss's active Pokémon onto
 * the raid's shared boost state through {@link BossBoostMath#invert}, and swaps
 * the boss's BOOST and UNBOOST contexts in each synced battle.
 */
@Mixin(value = InvertBoostInstruction.class, remap = false)
public abstract class InvertBoostInstructionMixin {

    /**
     * Gives the hook the instruction's own parsed message, from which the affected Pokémon is
     * read.
     */
    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    /**
     * HEAD injection means the raid state is updated before the instruction applies its own
     * change; ci is never used to cancel.
     */
    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onInvert(PokemonBattle battle, CallbackInfo ci) {
        // Both flags must be on; turning off either leaves inversions local to the battle they
        // happen in.
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_BOOSTS) return;

        // bhr_getRaidInstance returns null for a battle outside any raid, and isRaidBattle must
        // also accept this battle before anything is shared.
        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // Argument 0 names the Pokémon whose boosts are inverted; only the boss-side active
        // Pokémon triggers syncing.
        BattlePokemon affected = getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return;

        raid.updateBossBoostState(
                battle,
                BossBoostMath::invert,
                b -> {
                    // The boss is looked up again for the battle b handed to the callback, because
                    // each battle has its own BattlePokemon; a null result skips that battle.
                    BattlePokemon bp = raid.bossSideActiveBattlePokemon(b);
                    if (bp == null) return;

                    // Swap boost and unboost contexts by rebuilding both lists
                    // with the opposite type.
                    ContextManager cm = bp.getContextManager();
                    // A null from get is treated as an empty collection below, so a boss with no
                    // contexts of one type still ends up with the other type swapped.
                    Collection<BattleContext> oldUnboost = cm.get(BattleContext.Type.UNBOOST);
                    Collection<BattleContext> oldBoost = cm.get(BattleContext.Type.BOOST);

                    // Each old context keeps its id but is stamped with b's current turn. For
                    // example, one UNBOOST "atk" and one BOOST "spe" become one BOOST "atk" and
                    // one UNBOOST "spe".
                    List<BattleContext> newBoost = (oldUnboost == null ? List.<BattleContext>of() : oldUnboost).stream()
                            .map(c -> (BattleContext) new BasicContext(c.getId(), b.getTurn(), BattleContext.Type.BOOST, null))
                            .collect(Collectors.toList());
                    List<BattleContext> newUnboost = (oldBoost == null ? List.<BattleContext>of() : oldBoost).stream()
                            .map(c -> (BattleContext) new BasicContext(c.getId(), b.getTurn(), BattleContext.Type.UNBOOST, null))
                            .collect(Collectors.toList());

                    // Both new lists are fully collected before the clear, so the conversion never
                    // reads from collections this call empties.
                    cm.clear(BattleContext.Type.BOOST, BattleContext.Type.UNBOOST);
                    newBoost.forEach(cm::add);
                    newUnboost.forEach(cm::add);
                }
        );
    }
}
