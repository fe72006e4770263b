/*
 * Throttles feedback per player by remembering the tick of the last message sent to each one.
 * Every method runs the supplied check first.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class ArenaProtectionState {
    private final Runnable threadCheck;
    private final Map<UUID, Long> lastFeedbackTick = new HashMap<>();

    public ArenaProtectionState(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public boolean shouldSendFeedback(UUID playerId, long now, long intervalTicks) {
        threadCheck.run();
        Long last = lastFeedbackTick.get(playerId);
        // With an interval of 20 and a last tick of 100, now 110 is suppressed, while now 120
        // sends and stores 120. A now earlier than the stored tick also sends and resets the
        // stored tick.
        if (last != null && now >= last && now - last < intervalTicks) return false;
        lastFeedbackTick.put(playerId, now);
        return true;
    }

    public void clear() {
        threadCheck.run();
        lastFeedbackTick.clear();
    }

    public boolean isEmpty() {
        threadCheck.run();
        return lastFeedbackTick.isEmpty();
    }
}
