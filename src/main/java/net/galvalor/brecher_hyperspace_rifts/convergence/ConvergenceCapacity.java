package net.galvalor.brecher_hyperspace_rifts.convergence;

import java.util.Set;
import java.util.UUID;

/**
 * The cumulative-admission decision for an active convergence.
 *
 * Stateless and pure: it takes plain values so the rule can be checked without a running world.
 *
 * Admission counts DISTINCT PLAYERS, not raid instances; {@code participantCap <= 0} means unbounded.
 */
public final class ConvergenceCapacity {
    private ConvergenceCapacity() {}

    /** Outcome of an admission check. Only {@link #ALREADY_ADMITTED} and {@link #AVAILABLE} allow summoning. */
    public enum Admission {
        /** The player is already a cumulative participant. */
        ALREADY_ADMITTED,
        /** A new distinct player and there is capacity. */
        AVAILABLE,
        /** A new distinct player but the participant cap has been reached. */
        FULL
    }

    /**
     * Decide whether {@code playerId} may participate in the active convergence.
     *
     * @param participantCap participant cap ({@code <= 0} = unbounded)
     * @param cumulativeParticipants the current full cumulative participant set
     * @param playerId the summoning player
     */
    public static Admission decide(int participantCap, Set<UUID> cumulativeParticipants, UUID playerId) {
        // Membership is checked before the cap, so a returning participant passes even when the
        // set is already at or over the cap.
        if (cumulativeParticipants.contains(playerId)) {
            // Existing participants are never blocked by capacity.
            return Admission.ALREADY_ADMITTED;
        }
        // With cap 4 and 4 participants, a new player gets FULL. With cap 0 or below, every new
        // player gets AVAILABLE.
        if (participantCap > 0 && cumulativeParticipants.size() >= participantCap) {
            return Admission.FULL;
        }
        return Admission.AVAILABLE;
    }
}
