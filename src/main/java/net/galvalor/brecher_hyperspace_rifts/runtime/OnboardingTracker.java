/*
 * Records which ids each player was in range of at the previous update, so that each update can
 * report whether a new id has come into range.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class OnboardingTracker {
    private final Runnable threadCheck;
    private final Map<UUID, Set<UUID>> inRange = new HashMap<>();

    public OnboardingTracker(Runnable threadCheck) { this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck"); }

    public boolean replaceAndDetectEntry(UUID playerId, Collection<UUID> nowInRange) {
        threadCheck.run();
        Set<UUID> previous = inRange.getOrDefault(playerId, Set.of());
        // Returns true when any current id was absent last time. For example, previous {A} with
        // now {A,B} gives true, and now {A} gives false.
        boolean entered = nowInRange.stream().anyMatch(id -> !previous.contains(id));
        // An empty update deletes the player's entry so that isEmpty() reflects it. Any other
        // update stores a private copy of the collection.
        if (nowInRange.isEmpty()) inRange.remove(playerId);
        else inRange.put(playerId, new HashSet<>(nowInRange));
        return entered;
    }

    public void remove(UUID playerId) { threadCheck.run(); inRange.remove(playerId); }

    public void clear() { threadCheck.run(); inRange.clear(); }

    public boolean isEmpty() { threadCheck.run(); return inRange.isEmpty(); }
}
