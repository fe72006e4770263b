/*
 * Holds the client's raid HUD data in static fields that every caller shares. shouldAccept checks
 * a raid id and sequence number against the stored ones, and applyState copies a RaidStatePacket
 * in, recording its raid id and seq for later checks. The anomaly fields are tracked under their
 * own raid id. clear wipes the data for one raid, while resetClientSession wipes every field.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidLifecycleState;

public final class RaidHudState {
    public static UUID activeRaidId;
    /**
     * 0 means no sequence is stored yet; shouldAccept then takes any positive seq for the active
     * raid.
     */
    public static short lastSeq;
    public static RaidLifecycleState displayState;
    public static class_2960 displayBossSpecies;
    public static int displayParticipantCount;
    public static int displayActiveBattleCount;
    public static int displayCheersRemaining;
    public static int displayCheersMax;
    /**
     * Raid id and seq of the last recorded outcome, compared by alreadyShownOutcome. Only
     * resetClientSession sets it back to null.
     */
    public static Pair<UUID, Short> lastOutcome;
    public static String displayOutcomeId;
    public static String displayOutcomeKey;
    public static long displayOutcomeUntilMillis;

    // ==== Stage anomalies ==================================================
    public static java.util.List<class_2960> displayAnomalyIds = java.util.List.of();
    public static java.util.List<Integer> displayAnomalyRanks = java.util.List.of();
    /**
     * The raid that owns the anomaly lists and stageDeadline; clear wipes them only for this id.
     */
    public static UUID anomalyRaidId;
    public static long stageDeadline;
    private RaidHudState() {
    }

    public static boolean shouldAccept(UUID raidId, short seq) {
        // Accept only positive sequence numbers that are ahead of the last one by at most half
        // the 1..32767 range, allowing for wraparound.
        if (seq <= 0) return false;
        // A raid id other than the active one is accepted so that a new raid can replace the old
        // one. This includes any id while activeRaidId is null.
        if (!raidId.equals(activeRaidId)) return true;
        if (lastSeq <= 0) return true;

        int distance = seq - lastSeq;
        // Example: lastSeq 32760 and seq 5 give 5 - 32760 = -32755, plus 32767 = 12, which is
        // accepted since 12 <= 16383. lastSeq 100 and seq 50 give 32717, which is rejected as
        // behind. An equal seq gives 0 and is rejected as a duplicate.
        if (distance < 0) distance += 0x7FFF;
        return distance > 0 && distance <= (0x7FFF / 2);
    }

    public static void applyState(RaidStatePacket pkt) {
        // valueOf throws on an unknown state name before any field is written, so a bad packet
        // leaves the stored state unchanged.
        RaidLifecycleState state = RaidLifecycleState.valueOf(pkt.lifecycleState());
        activeRaidId = pkt.raidId();
        lastSeq = pkt.seq();
        displayState = state;
        displayBossSpecies = pkt.bossSpecies();
        displayParticipantCount = pkt.participantCount();
        displayActiveBattleCount = pkt.activeBattleCount();
        displayCheersRemaining = pkt.cheersRemaining();
        displayCheersMax = pkt.cheersMax();
    }

    public static boolean alreadyShownOutcome(UUID raidId, short seq) {
        if (lastOutcome == null) return false;
        return raidId.equals(lastOutcome.getFirst()) && seq == lastOutcome.getSecond();
    }

    public static void showOutcome(String outcomeId, String localizedResultKey) {
        displayOutcomeId = outcomeId;
        displayOutcomeKey = localizedResultKey;
        // The outcome stays on display until 5000 ms of wall-clock time after this call.
        displayOutcomeUntilMillis = System.currentTimeMillis() + 5000L;
    }

    public static void clear(UUID raidId) {
        // Anomaly data is cleared by its own raid id, separately from the activeRaidId check
        // below.
        if (raidId.equals(anomalyRaidId)) {
            displayAnomalyIds = java.util.List.of();
            displayAnomalyRanks = java.util.List.of();
            anomalyRaidId = null;
            stageDeadline = 0L;
        }
        // The outcome fields are kept here; only resetClientSession clears them.
        if (!raidId.equals(activeRaidId)) return;
        activeRaidId = null;
        lastSeq = 0;
        displayState = null;
        displayBossSpecies = null;
        displayParticipantCount = 0;
        displayActiveBattleCount = 0;
        displayCheersRemaining = 0;
        displayCheersMax = 0;
    }

    public static void resetClientSession() {
        activeRaidId = null;
        lastSeq = 0;
        displayState = null;
        displayBossSpecies = null;
        displayParticipantCount = 0;
        displayActiveBattleCount = 0;
        displayCheersRemaining = 0;
        displayCheersMax = 0;
        lastOutcome = null;
        displayOutcomeId = null;
        displayOutcomeKey = null;
        displayOutcomeUntilMillis = 0L;
        displayAnomalyIds = java.util.List.of();
        displayAnomalyRanks = java.util.List.of();
        anomalyRaidId = null;
        stageDeadline = 0L;
    }
}
