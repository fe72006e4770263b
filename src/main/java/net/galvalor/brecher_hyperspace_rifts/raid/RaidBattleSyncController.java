/*
 * Holds the battle-sync state of one raid: the battles linked to it, per-battle tracking maps
 * keyed by battle id, and raid-wide markers for the peak turn, the resolved boss AI, a one-time
 * victory seal and a scheduled forced-win backstop. removeBattle drops one battle's entries, and
 * clearTerminal wipes the battles and the tracking collections at once. The package-private
 * accessors hand out the live collections, so other code in this package changes them in place.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.OriginationTokenStore;

public final class RaidBattleSyncController {

    /**
     * Battles are tracked by identity, not equals, so two battle objects that compare equal are
     * still kept separately.
     */
    private final Set<PokemonBattle> activeBattles =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private final Map<UUID, Float> lastBossHp = new HashMap<>();
    private final Set<UUID> pnxWarned = new HashSet<>();
    private final Map<UUID, Integer> battleTurnNumbers = new HashMap<>();
    /**
     * Keyed by string rather than battle id. removeBattle leaves it alone, and only clearTerminal
     * empties it.
     */
    private final Map<String, Integer> bossBoostStages = new HashMap<>();
    private final Set<UUID> fidelityWarned = new HashSet<>();
    private final OriginationTokenStore originations = new OriginationTokenStore();
    private final Map<UUID, String> resolvedBossAi = new HashMap<>();
    private final Map<UUID, Integer> attackTurnsWithoutDamage = new HashMap<>();
    private final AtomicBoolean victorySealed = new AtomicBoolean(false);
    private int peakBattleTurn;
    /**
     * -1 means no victory has been sealed yet. forcedWinDueTick uses the same sentinel for no
     * backstop.
     */
    private long victorySealedTick = -1L;
    private PokemonBattle forcedWinOrigin;
    private long forcedWinDueTick = -1L;

    public boolean addBattle(PokemonBattle battle) {
        return activeBattles.add(battle);
    }

    /**
     * Returns false without clearing anything if the battle was not tracked.
     */
    public boolean removeBattle(PokemonBattle battle) {
        if (!activeBattles.remove(battle)) return false;
        UUID battleId = battle.getBattleId();
        lastBossHp.remove(battleId);
        pnxWarned.remove(battleId);
        battleTurnNumbers.remove(battleId);
        fidelityWarned.remove(battleId);
        attackTurnsWithoutDamage.remove(battleId);
        originations.removeExpectedBattle(battleId);
        return true;
    }

    public boolean contains(PokemonBattle battle) {
        return activeBattles.contains(battle);
    }

    public int activeCount() {
        return activeBattles.size();
    }

    /**
     * Returns a copy, so changes to the active set afterwards do not show up in it.
     */
    public Set<PokemonBattle> activeBattles() {
        return Set.copyOf(activeBattles);
    }

    public Set<UUID> activeBattleIds() {
        Set<UUID> ids = new HashSet<>();
        for (PokemonBattle battle : activeBattles) ids.add(battle.getBattleId());
        return ids;
    }

    Map<UUID, Float> lastBossHp() { return lastBossHp; }

    Set<UUID> pnxWarned() { return pnxWarned; }

    Map<UUID, Integer> battleTurnNumbers() { return battleTurnNumbers; }

    Map<String, Integer> bossBoostStages() { return bossBoostStages; }

    Set<UUID> fidelityWarned() { return fidelityWarned; }

    OriginationTokenStore originations() { return originations; }

    Map<UUID, Integer> attackTurnsWithoutDamage() { return attackTurnsWithoutDamage; }

    /**
     * Keeps the highest turn ever observed; a lower turn never decreases it.
     */
    public void observeTurn(int turn) {
        peakBattleTurn = Math.max(peakBattleTurn, turn);
    }

    public int peakBattleTurn() {
        return peakBattleTurn;
    }

    public void recordResolvedBossAi(UUID battleId, String ai) {
        resolvedBossAi.put(battleId, ai);
    }

    /**
     * Sorts the distinct AI names. Values {x, x} give "x"; values {y, x} give "mixed:x+y".
     */
    public String resolvedBossAi() {
        if (resolvedBossAi.isEmpty()) return "unobserved";
        var values = new TreeSet<>(resolvedBossAi.values());
        return values.size() == 1
                ? values.first()
                : "mixed:" + String.join("+", values);
    }

    /**
     * compareAndSet lets only the first call seal the victory and set the tick; later calls return
     * false and keep the first tick.
     */
    public boolean sealVictory(long tick) {
        if (!victorySealed.compareAndSet(false, true)) return false;
        victorySealedTick = tick;
        return true;
    }

    public boolean victorySealed() {
        return victorySealed.get();
    }

    public long victorySealedTick() {
        return victorySealedTick;
    }

    /**
     * Replaces any backstop already scheduled.
     */
    public void scheduleForcedWinBackstop(PokemonBattle origin, long dueTick) {
        forcedWinOrigin = origin;
        forcedWinDueTick = dueTick;
    }

    public long forcedWinDueTick() {
        return forcedWinDueTick;
    }

    /**
     * Returns the scheduled origin, or null if there is none, and resets the schedule so a second
     * call returns null.
     */
    public PokemonBattle consumeForcedWinBackstop() {
        PokemonBattle origin = forcedWinOrigin;
        forcedWinOrigin = null;
        forcedWinDueTick = -1L;
        return origin;
    }

    public void clearForcedWinBackstop() {
        forcedWinOrigin = null;
        forcedWinDueTick = -1L;
    }

    /**
     * victorySealed, peakBattleTurn and resolvedBossAi are not reset here.
     */
    public void clearTerminal() {
        clearForcedWinBackstop();
        activeBattles.clear();
        lastBossHp.clear();
        pnxWarned.clear();
        battleTurnNumbers.clear();
        bossBoostStages.clear();
        fidelityWarned.clear();
        originations.clear();
        attackTurnsWithoutDamage.clear();
    }
}
