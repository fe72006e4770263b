/*
 * Handles a player's request to fight a raid boss, from packet to running battle. It gathers facts
 * about the raid, the target entity and the player's party, may heal and rebuild the party for an
 * allowed stage re-entry, and passes the facts to RaidBattleChallengePolicy. A rejection becomes a
 * message for the player. Acceptance records the chosen Pokemon on the player's incursion session,
 * if there is one, and starts a singles battle between the player's team and the boss, which is
 * driven by a random AI.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.List;
import java.util.Optional;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidBattleChallengeC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Handles a player's raid battle challenge and starts a singles battle against the raid's bound boss.
 */
public final class RaidBattleStarter {

    /**
     * Null input is ignored. A missing raid or boss is not handled here; it leaves the facts
     * false, and the policy rejects the challenge.
     */
    public static void handleChallenge(class_3222 player, RaidBattleChallengeC2SPacket packet) {
        if (player == null || packet == null) return;

        Optional<BrecherRaidInstance> raidOpt =
                ServerRuntimeContexts.require(player).raids().activeForPlayer(player.method_5667());
        BrecherRaidInstance raid = raidOpt.orElse(null);

        class_1297 rawTarget = player.method_37908().method_8469(packet.bossEntityId());
        PokemonEntity boss = rawTarget instanceof PokemonEntity pe ? pe : null;

        // The raid counts as live only in the CREATED or ACTIVE state.
        boolean liveParticipant = raid != null
                && (raid.state() == RaidLifecycleState.CREATED || raid.state() == RaidLifecycleState.ACTIVE);
        // Each fact from here to inRange requires the one before it, so once one fails all later
        // ones are false. This also means raid and boss are non-null wherever a later fact reads
        // them.
        boolean exactBoundBoss = liveParticipant
                && boss != null
                && boss.method_5667().equals(raid.bossEntityUuid());
        // Player and boss must both stand in the raid's own level, compared by reference.
        boolean sameLevel = exactBoundBoss
                && player.method_37908() == raid.raidLevel()
                && boss.method_37908() == raid.raidLevel();
        boolean inRange = sameLevel && canInteract(player, boss);
        // Not chained to the other facts: any battle the player is in, raid or not, counts.
        boolean alreadyInBattle =
                BattleRegistry.getBattleByParticipatingPlayer(player) != null;
        boolean reentryBlocked = liveParticipant
                && raid.livesBlocksReentry(player.method_5667());

        var party = PlayerExtensionsKt.party(player);
        var selected = party.get(packet.selectedPokemonId());
        boolean selectedOwned = selected != null;
        // The team is built with the selected Pokemon as lead, and fainted members are dropped, so
        // a fully fainted party gives an empty team and NO_USABLE_POKEMON.
        List<BattlePokemon> team = selectedOwned
                ? party.toBattleTeam(false, false, packet.selectedPokemonId())
                        .stream()
                        .filter(pokemon -> !pokemon.getEffectedPokemon().isFainted())
                        .toList()
                : List.of();
        // The team counts as busy if any member with a live entity reports busy; members without
        // an entity are skipped.
        boolean playerTeamBusy = team.stream().anyMatch(pokemon -> pokemon.getEntity() != null
                && pokemon.getEntity().isBusy());
        boolean selectedFainted = selectedOwned && selected.isFainted();
        boolean bossBusy = boss != null && boss.isBusy();
        var facts = new RaidBattleChallengePolicy.Facts(
                liveParticipant, exactBoundBoss, sameLevel, inRange, alreadyInBattle,
                reentryBlocked, selectedOwned, selectedFainted, playerTeamBusy,
                !team.isEmpty(), bossBusy);

        // An authorized stage re-entry heals the party and rebuilds the team before evaluation.
        boolean authorizedReentry = RaidBattleChallengePolicy.allowsPartyRefreshForReentry(facts)
                && raid.canReenterStage(player.method_5667());
        if (authorizedReentry) {
            try {
                // Healing changes which members are fainted, so the team, the busy flag and the
                // fainted-lead fact are all rebuilt after it.
                party.heal();
                team = party.toBattleTeam(false, false, packet.selectedPokemonId())
                        .stream()
                        .filter(pokemon -> !pokemon.getEffectedPokemon().isFainted())
                        .toList();
                playerTeamBusy = team.stream().anyMatch(pokemon -> pokemon.getEntity() != null
                        && pokemon.getEntity().isBusy());
                // selected is non-null here because the policy check above required
                // selectedPokemonOwned.
                selectedFainted = selected.isFainted();
                facts = new RaidBattleChallengePolicy.Facts(
                        liveParticipant, exactBoundBoss, sameLevel, inRange,
                        alreadyInBattle, reentryBlocked, true, selectedFainted,
                        playerTeamBusy, !team.isEmpty(), bossBusy);
            } catch (Throwable t) {
                Constants.LOG.error(
                        "[raid-battle] failed to refresh party for player {} re-entering raid {}",
                        player.method_5667(), raid.raidId(), t);
            }
        }

        // Past this point every fact has passed, so raid, boss and team are non-null and the team
        // is non-empty.
        RaidBattleChallengePolicy.Rejection rejection = RaidBattleChallengePolicy.evaluate(facts);
        if (rejection != RaidBattleChallengePolicy.Rejection.NONE) {
            reject(player, raid, rejection);
            return;
        }
        // Records the chosen lead on the player's incursion session only if one exists; otherwise
        // nothing is recorded.
        ServerRuntimeContexts.require(player).incursions().forPlayer(player.method_5667())
                .ifPresent(session -> session.recordSelectedBattlePokemon(
                        player.method_5667(), packet.selectedPokemonId()));

        try {
            var playerActor = new PlayerBattleActor(player.method_5667(), team);
            var bossPokemon = boss.getPokemon();
            // The boss takes part as a wild-style Pokemon actor whose flee distance is five times
            // the configured default.
            var bossActor = new PokemonBattleActor(
                    bossPokemon.getUuid(),
                    new BattlePokemon(bossPokemon, bossPokemon, entity -> Unit.INSTANCE),
                    Cobblemon.config.getDefaultFleeDistance() * 5.0F,
                    new RandomBattleAI()
            );
            // The result is handled through callbacks: on success the battle id is logged, and on
            // error the errors are sent to the player with a formatting style applied and a
            // warning is logged.
            BattleRegistry.startBattle(
                            BattleFormat.Companion.getGEN_9_SINGLES(),
                            new BattleSide(playerActor),
                            new BattleSide(bossActor),
                            true
                    )
                    .ifSuccessful(battle -> {
                        Constants.LOG.info(
                                "[raid-battle] started simulator {} for player {} raid {} (bossBusy={})",
                                battle.getBattleId(), player.method_5667(), raid.raidId(), boss.isBusy());
                        return Unit.INSTANCE;
                    })
                    .ifErrored(errors -> {
                        errors.sendTo(player, component -> component.method_27692(class_124.field_1061));
                        Constants.LOG.warn(
                                "[raid-battle] Cobblemon rejected simulator start for player {} raid {}",
                                player.method_5667(), raid.raidId());
                        return Unit.INSTANCE;
                    });
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[raid-battle] simulator start failed for player {} raid {}",
                    player.method_5667(), raid.raidId(), t);
            // Any exception while building actors or starting the battle is logged and turned into
            // a start_failed message to the player.
            player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.start_failed"),
                    true
            );
        }
    }

    /**
     * Allows four times the configured wild-battle distance. Any exception counts as out of reach,
     * which becomes TOO_FAR.
     */
    private static boolean canInteract(class_3222 player, PokemonEntity boss) {
        try {
            return PlayerExtensionsKt.canInteractWith(player, boss, Cobblemon.config.getBattleWildMaxDistance() * 4.0F);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Maps each rejection to a player message. NO_REENTRY also records the blocked attempt on the
     * raid when one exists.
     */
    private static void reject(
            class_3222 player,
            BrecherRaidInstance raid,
            RaidBattleChallengePolicy.Rejection rejection) {
        switch (rejection) {
            case NO_REENTRY -> {
                if (raid != null) {
                    raid.recordBlockedReentryAttempt();
                }
                player.method_7353(
                        class_2561.method_43471(
                                "brecher_hyperspace_rifts.raid.lives.no_reentry"), true);
            }
            case TOO_FAR -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.too_far"), true);
            case ALREADY_IN_BATTLE -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.seal.already_in_battle"), true);
            case INVALID_LEAD -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.invalid_lead"), true);
            case FAINTED_LEAD -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.fainted_lead"), true);
            case BUSY_PLAYER_TEAM -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.team_busy"), true);
            case NO_USABLE_POKEMON -> player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.raid.battle.no_usable_pokemon"), true);
            // NOT_A_LIVE_PARTICIPANT, WRONG_BOSS, WRONG_LEVEL and NONE send no message.
            default -> {
            }
        }
    }

    private RaidBattleStarter() {}
}
