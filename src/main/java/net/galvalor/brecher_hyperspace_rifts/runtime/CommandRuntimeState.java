/*
 * Holds command state: an optional arena preview raid id, a debug nonce counter and a combat
 * diagnostics flag. Each access runs the supplied check first. clear() returns all three fields to
 * their defaults, and isEmpty() tests exactly those defaults.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class CommandRuntimeState {
    private final Runnable threadCheck;
    private UUID arenaPreview;
    private long debugNonce;
    private boolean combatDiagnostics;

    public CommandRuntimeState(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public Optional<UUID> arenaPreview() { threadCheck.run(); return Optional.ofNullable(arenaPreview); }

    public void setArenaPreview(UUID raidId) { threadCheck.run(); arenaPreview = Objects.requireNonNull(raidId, "raidId"); }

    /**
     * Returns the previously set id, or empty if none was set, and leaves the field null either
     * way.
     */
    public Optional<UUID> clearArenaPreview() {
        threadCheck.run();
        UUID previous = arenaPreview;
        arenaPreview = null;
        return Optional.ofNullable(previous);
    }

    public long nextDebugNonce() {
        threadCheck.run();
        // The counter starts at 0, so the first call returns 1. Refusing at Long.MAX_VALUE stops
        // the pre-increment from wrapping to a negative value.
        if (debugNonce == Long.MAX_VALUE) throw new IllegalStateException("debug nonce exhausted");
        return ++debugNonce;
    }

    public boolean combatDiagnostics() { threadCheck.run(); return combatDiagnostics; }

    public void combatDiagnostics(boolean enabled) { threadCheck.run(); combatDiagnostics = enabled; }

    public void clear() { threadCheck.run(); arenaPreview = null; debugNonce = 0L; combatDiagnostics = false; }

    public boolean isEmpty() { threadCheck.run(); return arenaPreview == null && debugNonce == 0L && !combatDiagnostics; }
}
