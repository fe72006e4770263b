// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleRegistry: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/** Kotlin object: the running battles. Called as {@code BattleRegistry.x()} and {@code BattleRegistry.INSTANCE.x()}. */
public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private static final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();
    private static final Map<UUID, UUID> playerBattles = new LinkedHashMap<>();

    private BattleRegistry() {}

    /**
     * Starts a battle: refused when a player is already in one or a BATTLE_STARTED_PRE handler cancels it;
     * otherwise registered, started (Showdown is told) and BATTLE_STARTED_POST is posted.
     */
    public static BattleStartResult startBattle(BattleFormat format, BattleSide side1, BattleSide side2, boolean silent) {
        PokemonBattle battle = new PokemonBattle(format, side1, side2);
        List<BattleStartError> errors = new ArrayList<>();
        for (BattleActor a : battle.getActors()) {
            for (UUID player : a.getPlayerUUIDs()) {
                if (playerBattles.containsKey(player)) {
                    errors.add(new BattleStartError(class_2561.method_43469("cobblemon.battle.error.already_in_battle", new Object[]{player.toString()})));
                }
            }
        }
        if (!errors.isEmpty()) return new ErroredBattleStart(errors);
        BattleStartedEvent.Pre pre = new BattleStartedEvent.Pre(battle);
        CobblemonEvents.BATTLE_STARTED_PRE.post(pre);
        if (pre.isCanceled()) {
            class_5250 reason = pre.getReason() == null
                    ? class_2561.method_43471("cobblemon.battle.error.cancelled")
                    : pre.getReason().method_27661();
            return new ErroredBattleStart(List.of(new BattleStartError(reason)));
        }
        battles.put(battle.getBattleId(), battle);
        for (BattleActor a : battle.getActors()) for (UUID p : a.getPlayerUUIDs()) playerBattles.put(p, battle.getBattleId());
        battle.start();
        CobblemonEvents.BATTLE_STARTED_POST.post(new BattleStartedEvent.Post(battle));
        return new SuccessfulBattleStart(battle);
    }

    public static PokemonBattle getBattle(UUID battleId) { return battleId == null ? null : battles.get(battleId); }

    /** The running battle the player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return getBattleByParticipatingPlayerId(player.method_5667());
    }

    public static PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        UUID id = playerBattles.get(playerId);
        return id == null ? null : battles.get(id);
    }

    /** Every running battle, in start order. */
    public static List<PokemonBattle> getBattles() { return new ArrayList<>(battles.values()); }

    /** Removes an ended battle. */
    public static void closeBattle(PokemonBattle battle) {
        battles.remove(battle.getBattleId());
        playerBattles.values().removeIf(id -> id.equals(battle.getBattleId()));
    }

    /** One server tick for every running battle (the host calls this each server tick). */
    public static void tick() {
        for (PokemonBattle b : getBattles()) b.tick();
    }
}
