/*
 * Tracks raid instances in two insertion-ordered maps keyed by raid id: one for raids in progress
 * and one for raids past victory. Every method first runs the thread check given at construction.
 * The maps are plain LinkedHashMaps with no locking, so that check is what keeps access on one
 * thread. A raid enters with publish and leaves with removeActive, and only after that can
 * publishPostVictory accept it, because that method refuses an id still in the active map.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

public final class RaidRegistry {
    private final Runnable threadCheck;
    private final Map<UUID, BrecherRaidInstance> active = new LinkedHashMap<>();
    private final Map<UUID, BrecherRaidInstance> postVictory = new LinkedHashMap<>();

    public RaidRegistry(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public void publish(BrecherRaidInstance raid) {
        threadCheck.run();
        // putIfAbsent leaves the raid already registered in place, so a duplicate id throws
        // without overwriting it.
        BrecherRaidInstance previous = active.putIfAbsent(raid.raidId(), raid);
        if (previous != null) {
            throw new IllegalStateException("duplicate raid " + raid.raidId());
        }
    }

    public Optional<BrecherRaidInstance> active(UUID raidId) {
        threadCheck.run();
        return Optional.ofNullable(active.get(raidId));
    }

    public Optional<BrecherRaidInstance> activeForPlayer(UUID playerId) {
        threadCheck.run();
        // LinkedHashMap iterates in insertion order, so if two active raids list the same player,
        // the one published first is returned.
        return active.values().stream().filter(r -> r.containsParticipant(playerId)).findFirst();
    }

    public Optional<BrecherRaidInstance> postVictoryForPlayer(UUID playerId) {
        threadCheck.run();
        return postVictory.values().stream().filter(r -> r.containsParticipant(playerId)).findFirst();
    }

    public void publishPostVictory(BrecherRaidInstance raid) {
        threadCheck.run();
        if (active.containsKey(raid.raidId())) {
            throw new IllegalStateException("raid is still active");
        }
        BrecherRaidInstance previous = postVictory.putIfAbsent(raid.raidId(), raid);
        if (previous != null) {
            throw new IllegalStateException("duplicate post-victory raid " + raid.raidId());
        }
    }

    public void removeActive(BrecherRaidInstance raid) {
        threadCheck.run();
        // The two-argument remove deletes only when the id maps to a raid equal to this one, so an
        // absent id or a different raid under the same id throws and leaves the map unchanged.
        if (!active.remove(raid.raidId(), raid)) {
            throw new IllegalStateException("active raid registry mismatch: " + raid.raidId());
        }
    }

    public void removePostVictoryIfPresent(BrecherRaidInstance raid) {
        threadCheck.run();
        // Unlike removeActive, an absent id or a different raid under that id is ignored without
        // error.
        postVictory.remove(raid.raidId(), raid);
    }

    public List<BrecherRaidInstance> activeSnapshot() {
        threadCheck.run();
        return List.copyOf(active.values());
    }

    public List<BrecherRaidInstance> postVictorySnapshot() {
        threadCheck.run();
        return List.copyOf(postVictory.values());
    }

    public Map<UUID, BrecherRaidInstance> activeView() {
        threadCheck.run();
        // Unlike the snapshots, this view follows later changes to the map, and reads made through
        // it skip the thread check.
        return Collections.unmodifiableMap(active);
    }

    public boolean isEmpty() {
        threadCheck.run();
        return active.isEmpty() && postVictory.isEmpty();
    }

    public int activeSize() {
        threadCheck.run();
        return active.size();
    }
}
