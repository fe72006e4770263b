/*
 * Counts, per raid UUID, how often incStaleDroppedClient is called. It uses a ConcurrentHashMap of
 * AtomicLong so that concurrent increments are neither lost nor given duplicate counters.
 * clearClientRaid drops one raid's counter, and clearClientSession drops all of them.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Debug counters for the raid network handlers. */
public final class RaidDebugStats {
    private RaidDebugStats() {}

    private static final ConcurrentHashMap<UUID, AtomicLong> staleDroppedClient = new ConcurrentHashMap<>();

    public static void incStaleDroppedClient(UUID raidId) {
        staleDroppedClient.computeIfAbsent(raidId, k -> new AtomicLong()).incrementAndGet();
    }

    public static long getStaleDroppedClient(UUID raidId) {
        AtomicLong v = staleDroppedClient.get(raidId);
        // A raid that was never counted, or was already cleared, reads as 0.
        return v == null ? 0L : v.get();
    }

    public static void clearClientRaid(UUID raidId) {
        staleDroppedClient.remove(raidId);
    }

    public static void clearClientSession() {
        staleDroppedClient.clear();
    }
}
