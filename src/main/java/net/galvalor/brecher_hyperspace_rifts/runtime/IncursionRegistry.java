/*
 * Indexes live incursions by incursion id and by rift id, keeping the two maps in step so that
 * each rift has at most one live incursion. publish() checks both indexes before writing to
 * either, so a rejected publish changes nothing. Lookups return an empty Optional when nothing is
 * found, and forPlayer() scans in publish order. Every method runs the supplied check first.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;

public final class IncursionRegistry {
    private final Runnable threadCheck;
    private final Map<UUID, BrecherIncursionInstance> byId = new LinkedHashMap<>();
    private final Map<UUID, BrecherIncursionInstance> byRift = new LinkedHashMap<>();

    public IncursionRegistry(Runnable threadCheck) { this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck"); }

    public void publish(BrecherIncursionInstance incursion) {
        threadCheck.run();
        if (byId.containsKey(incursion.incursionId())) throw new IllegalStateException("duplicate incursion " + incursion.incursionId());
        if (byRift.containsKey(incursion.riftId())) throw new IllegalStateException("duplicate live incursion for Rift " + incursion.riftId());
        byId.put(incursion.incursionId(), incursion); byRift.put(incursion.riftId(), incursion);
    }

    public Optional<BrecherIncursionInstance> byId(UUID incursionId) { threadCheck.run(); return Optional.ofNullable(byId.get(incursionId)); }

    public Optional<BrecherIncursionInstance> byRift(UUID riftId) { threadCheck.run(); return Optional.ofNullable(byRift.get(riftId)); }

    public Optional<BrecherIncursionInstance> forPlayer(UUID playerId) {
        threadCheck.run();
        // Scans every incursion in turn; if a player belongs to several incursions, the earliest
        // published one is returned.
        return byId.values().stream().filter(i -> i.containsPartyMember(playerId)).findFirst();
    }

    public void remove(BrecherIncursionInstance incursion) {
        threadCheck.run();
        // Each removal succeeds only when the key maps to a value equal to this incursion. The
        // rift index is tried only after removal from the id index has succeeded.
        if (!byId.remove(incursion.incursionId(), incursion) || !byRift.remove(incursion.riftId(), incursion))
            throw new IllegalStateException("incursion registry mismatch: " + incursion.incursionId());
    }

    /**
     * Returns an immutable copy in publish order.
     */
    public List<BrecherIncursionInstance> snapshot() { threadCheck.run(); return List.copyOf(byId.values()); }

    public int size() { threadCheck.run(); return byId.size(); }

    /**
     * Checks both maps, so an entry left in either index makes the registry count as non-empty.
     */
    public boolean isEmpty() { threadCheck.run(); return byId.isEmpty() && byRift.isEmpty(); }
}
