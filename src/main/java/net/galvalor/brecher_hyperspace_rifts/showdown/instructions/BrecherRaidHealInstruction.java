/*
 * Applies a heal reported by the sim to a raid's shared health pool, but only when the healed
 * Pokémon sits in the boss side's first active slot. Guards run in order: raid present, target
 * resolved, boss-side match, positive finite amount; any failure returns without queueing
 * anything. The pool update and the HP realignment then run together in one queued step.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import kotlin.Unit;

import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves {@code -bhr_raidheal}: the raid counterpart of
 * {@link BrecherRaidDamageInstruction}. A heal on the boss side's active
 * Pokémon grows the raid's shared health pool.
 */
public record BrecherRaidHealInstruction(BattleActor actor, BattleMessage publicMessage, BattleMessage privateMessage) implements InterpreterInstruction {

    private static final Logger LOG = LoggerFactory.getLogger("BrecherHyperspaceRifts/RaidHealInstruction");

    @Override
    public void invoke(@NotNull PokemonBattle battle) {
        // Non-raid battles return a null raid instance and are ignored.
        IBrecherRaidBattle ext = (IBrecherRaidBattle) battle;
        BrecherRaidInstance raid = ext.bhr_getRaidInstance();
        if (raid == null) {
            return;
        }
        BattlePokemon battlePokemon = this.publicMessage.battlePokemon(0, this.actor.battle);
        if (battlePokemon == null) {
            return;
        }
        // only heals on the boss side's active Pokémon are applied
        try {
            var bossSideActive = battle.getSide2().getActivePokemon();
            if (bossSideActive.isEmpty()) {
                return;
            }
            var ap = bossSideActive.get(0);
            if (ap == null) {
                return;
            }
            var bossBp = ap.getBattlePokemon();
            // Reference comparison: only this exact BattlePokemon object at boss active index 0
            // counts, so heals on player Pokémon or other boss slots are dropped.
            if (bossBp != battlePokemon) {
                return;
            }
        } catch (Throwable t) {
            // Any exception while reading the boss side is logged at debug level and drops the
            // heal.
            LOG.debug("[bhr-heal] boss-side sanity-check failed for battle {} in raid {}",
                    battle.getBattleId(), raid.raidId(), t);
            return;
        }
        String args = this.privateMessage.argumentAt(1);
        if (args == null) {
            return;
        }
        // Strings such as "0", "-3", "NaN" or "abc" are rejected with a warning, while a missing
        // argument already returned silently above.
        Float healing = RaidHealthProtocol.parsePositiveAmount(args).orElse(null);
        if (healing == null) {
            LOG.warn("[bhr-heal] rejected non-positive/non-finite heal '{}' for battle {} in raid {}",
                    args, battle.getBattleId(), raid.raidId());
            return;
        }

        battle.dispatchWaiting(1.0F, () -> {
            class_3222 healer = null;
            try {
                healer = battle.getPlayers().getFirst();
            } catch (Throwable ignored) {
                // no player in the battle: syncHealth accepts a null dealer
            }
            // The heal is passed as a negative amount, so a heal of 12.5 becomes
            // syncHealth(healer, battle, -12.5); the pool must be synced before it is read on the
            // next line.
            raid.syncHealth(healer, battle, -healing);
            // align the battle-local HP with the shared pool
            battlePokemon.getEffectedPokemon().setCurrentHealth(raid.sharedEntityHealth());
            return Unit.INSTANCE;
        });
    }
}
