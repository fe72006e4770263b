/*
 * Keeps per-raid debug counts of state, outcome and charge-update messages, plus a wrapping
 * sequence number for each raid. A global flag decides whether desync warnings are logged. All
 * access goes through the supplied check. clear() also turns the flag off, which isEmpty()
 * requires.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.Constants;

public final class RaidDebugTracker {
    private final Runnable threadCheck;
    private final Map<UUID, Long> stateSent = new HashMap<>();
    private final Map<UUID, Long> outcomeSent = new HashMap<>();
    private final Map<UUID, Long> chargeUpdatesSent = new HashMap<>();
    private final Map<UUID, Integer> sequences = new HashMap<>();
    private boolean desyncLogEnabled;

    public RaidDebugTracker(Runnable threadCheck) { this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck"); }

    public short nextSequence(UUID raidId) {
        threadCheck.run();
        int next = sequences.compute(raidId, (ignored, previous) ->
                previous == null || previous >= Short.MAX_VALUE ? 1 : previous + 1);
        return (short) next;
    }

    public void recordStateSent(UUID raidId) { increment(stateSent, raidId); }

    public void recordOutcomeSent(UUID raidId) { increment(outcomeSent, raidId); }

    public void recordChargeUpdateSent(UUID raidId) { increment(chargeUpdatesSent, raidId); }

    public long stateSent(UUID raidId) { return read(stateSent, raidId); }

    public long outcomeSent(UUID raidId) { return read(outcomeSent, raidId); }

    public long chargeUpdatesSent(UUID raidId) { return read(chargeUpdatesSent, raidId); }

    public void setDesyncLogEnabled(boolean enabled) { threadCheck.run(); desyncLogEnabled = enabled; }

    public boolean desyncLogEnabled() { threadCheck.run(); return desyncLogEnabled; }

    public void logDesync(UUID raidId, String details) {
        threadCheck.run();
        // The warning is logged only while the flag is set; otherwise the details are discarded.
        if (desyncLogEnabled) Constants.LOG.warn("[BrecherHyperspaceRifts/RaidDebugStats] desync raidId={} details={}", raidId, details);
    }

    public void clearRaid(UUID raidId) {
        threadCheck.run();
        // Leaves desyncLogEnabled unchanged, because that flag applies to all raids rather than to
        // one.
        stateSent.remove(raidId); outcomeSent.remove(raidId);
        chargeUpdatesSent.remove(raidId); sequences.remove(raidId);
    }

    public void clear() {
        threadCheck.run();
        stateSent.clear(); outcomeSent.clear(); chargeUpdatesSent.clear();
        sequences.clear(); desyncLogEnabled = false;
    }

    public boolean isEmpty() {
        threadCheck.run();
        return stateSent.isEmpty() && outcomeSent.isEmpty() && chargeUpdatesSent.isEmpty()
                && sequences.isEmpty() && !desyncLogEnabled;
    }

    /**
     * merge() creates the entry with a count of 1 on first use and adds 1 after that.
     */
    private void increment(Map<UUID, Long> values, UUID raidId) { threadCheck.run(); values.merge(raidId, 1L, Long::sum); }

    /**
     * A raid that was never recorded reads as 0.
     */
    private long read(Map<UUID, Long> values, UUID raidId) { threadCheck.run(); return values.getOrDefault(raidId, 0L); }
}
