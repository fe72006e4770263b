/*
 * Keeps at most one join preview token per player, recording the rift and the game time at which
 * it was issued. Each method runs the supplied check first.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.rifts.join.PreviewToken;

public final class JoinPreviewRegistry {
    private final Runnable threadCheck;
    private final Map<UUID, PreviewToken> byPlayer = new HashMap<>();

    public JoinPreviewRegistry(Runnable threadCheck) { this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck"); }

    public void issue(UUID playerId, UUID riftId, long gameTime) {
        threadCheck.run();
        // Replaces any earlier token, so a player's newest preview is the one kept.
        byPlayer.put(playerId, new PreviewToken(riftId, gameTime));
    }

    public Optional<PreviewToken> get(UUID playerId) { threadCheck.run(); return Optional.ofNullable(byPlayer.get(playerId)); }

    /**
     * Removing a player who has no token does nothing.
     */
    public void remove(UUID playerId) { threadCheck.run(); byPlayer.remove(playerId); }

    public void evictOlderThan(long now, long maxAgeTicks) {
        threadCheck.run();
        // Drops every token for which isExpired(now, maxAgeTicks) returns true, removing through
        // the values view of the map.
        byPlayer.values().removeIf(token -> token.isExpired(now, maxAgeTicks));
    }

    public void clear() { threadCheck.run(); byPlayer.clear(); }

    public int size() { threadCheck.run(); return byPlayer.size(); }
}
