package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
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
 * Resolves {@code -bhr_raiddamage}: damage dealt to the boss side's active
 * Pokémon drains the raid's shared health pool. The damage counterpart of
 * {@link BrecherRaidHealInstruction}.
 */
public record BrecherRaidDamageInstruction(InstructionSet instructionSet, BattleActor actor, BattleMessage publicMessage, BattleMessage privateMessage) implements InterpreterInstruction {

    private static final Logger LOG = LoggerFactory.getLogger("BrecherHyperspaceRifts/RaidDamageInstruction");

    @Override
    public void invoke(@NotNull PokemonBattle battle) {
        IBrecherRaidBattle ext = (IBrecherRaidBattle) battle;
        BrecherRaidInstance raid = ext.bhr_getRaidInstance();
        // Battles without a raid instance ignore damage cues.
        if (raid == null) {
            return;
        }
        BattlePokemon battlePokemon = this.publicMessage.battlePokemon(0, this.actor.battle);
        if (battlePokemon == null) {
            return;
        }
        // only damage on the boss side's active Pokémon drains the pool
        try {
            var bossSideActive = battle.getSide2().getActivePokemon();
            if (bossSideActive.isEmpty()) {
                return;
            }
            var ap = bossSideActive.get(0);
            if (ap == null) {
                return;
            }
            if (ap.getBattlePokemon() != battlePokemon) {
                return;
            }
        } catch (Throwable t) {
            LOG.debug("[bhr-damage] boss-side sanity-check failed for battle {} in raid {}",
                    battle.getBattleId(), raid.raidId(), t);
            return;
        }
        // The amount comes from the private message, argument 1.
        String args = this.privateMessage.argumentAt(1);
        if (args == null) {
            return;
        }
        Float damage = RaidHealthProtocol.parsePositiveAmount(args).orElse(null);
        if (damage == null) {
            LOG.warn("[bhr-damage] rejected non-positive/non-finite damage '{}' for battle {} in raid {}",
                    args, battle.getBattleId(), raid.raidId());
            return;
        }
        // Stops the zero-damage watchdog for this raid.
        raid.recordFirstRaidDamageReceived();

        battle.dispatchWaiting(1.0F, () -> {
            class_3222 dealer = null;
            try {
                dealer = battle.getPlayers().getFirst();
            } catch (Throwable ignored) {
                // no player in the battle: syncHealth accepts a null dealer
            }
            raid.syncHealth(dealer, battle, damage);
            // align the battle-local HP with the shared pool
            battlePokemon.getEffectedPokemon().setCurrentHealth(raid.sharedEntityHealth());
            return Unit.INSTANCE;
        });
    }
}
