/*
 * Handles Cobblemon's pre-battle event to enforce raid lives. It gathers the entity ids of Pokémon
 * actors and the player ids of every actor on both sides. It then looks for an active raid whose
 * boss entity is among those ids. If any listed player is blocked by that raid's lives budget, the
 * battle is cancelled with a translated reason and the raid records the blocked attempt.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Pre-battle veto for the stage-lives budget: only battles against an active raid's boss entity
 * can be cancelled, and only when a participating player has spent their lives.
 */
public final class StageLivesGate {
    private StageLivesGate() {
    }

    public static Unit onBattleStartedPre(BattleStartedEvent.Pre event) {
        // An event that is already cancelled is left as it is.
        if (event.isCanceled()) {
            return Unit.INSTANCE;
        }
        PokemonBattle battle = event.getBattle();
        List<class_3222> players = battle.getPlayers();
        // The first player is needed to find the server's raid runtime, so a battle with no
        // players is let through.
        if (players.isEmpty()) {
            return Unit.INSTANCE;
        }
        List<BrecherRaidInstance> raids = ServerRuntimeContexts.require(players.get(0)).raids().activeSnapshot();
        Set<UUID> wildEntityIds = new HashSet<>();
        Set<UUID> playerIds = new HashSet<>();
        collectSide(battle.getSide1().getActors(), wildEntityIds, playerIds);
        collectSide(battle.getSide2().getActors(), wildEntityIds, playerIds);
        // A raid boss battle needs both a Pokémon entity and a player, so any other battle passes.
        if (wildEntityIds.isEmpty() || playerIds.isEmpty()) {
            return Unit.INSTANCE;
        }
        for (BrecherRaidInstance raid : raids) {
            UUID bossId = raid.bossEntityUuid();
            if (bossId != null && wildEntityIds.contains(bossId)) {
                // One blocked player cancels the whole boss battle.
                for (UUID pid : playerIds) {
                    // break stops at the first blocked player, so only one attempt is recorded per
                    // cancelled battle.
                    if (raid.livesBlocksReentry(pid)) {
                        raid.recordBlockedReentryAttempt();
                        event.cancel();
                        event.setReason(class_2561.method_43471(
                                "brecher_hyperspace_rifts.raid.lives.no_reentry"));
                        break;
                    }
                }
                // Returns after the first raid whose boss matches, whether or not the battle was
                // cancelled.
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }

    private static void collectSide(BattleActor[] actors, Set<UUID> wildEntityIds, Set<UUID> playerIds) {
        for (BattleActor actor : actors) {
            if (actor instanceof PokemonBattleActor pba) {
                PokemonEntity pe = pba.getEntity();
                if (pe != null) {
                    wildEntityIds.add(pe.method_5667());
                }
            }
            // Player ids are taken from every actor, including Pokémon actors.
            for (UUID pid : actor.getPlayerUUIDs()) {
                playerIds.add(pid);
            }
        }
    }
}
