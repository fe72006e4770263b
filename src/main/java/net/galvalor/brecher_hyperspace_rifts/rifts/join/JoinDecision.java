package net.galvalor.brecher_hyperspace_rifts.rifts.join;

import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;

/**
 * Pure decision function for joining a rift. All of the structural
 * stale-state checks (STALE-A / STALE-B / TERMINAL-LIVE / multi-stage gate /
 * spawnable gate) live in one function that takes only scalar inputs, so the
 * caller performs exactly one side-effect path (begin / add) based on it.
 */
public final class JoinDecision {

    /** Inputs required to make a join decision. All scalars — no MC types. */
    public record Inputs(
            PreviewTokenStatus tokenStatus,
            boolean playerAlreadyInAnyIncursion,
            RiftLifecycleState riftState,
            int stageCount,
            boolean multiStageEnabled,
            boolean liveIncursionPresent,
            IncursionState liveState,
            int partySize,
            int maxPartySize) {

        /**
         * A null status becomes MISSING, so tokenValid() is false and decide rejects at step 1
         * instead of failing on null.
         */
        public Inputs {
            if (tokenStatus == null) tokenStatus = PreviewTokenStatus.MISSING;
        }

        /** Convenience for callers that only know valid/invalid. */
        public Inputs(
                boolean tokenValid,
                boolean playerAlreadyInAnyIncursion,
                RiftLifecycleState riftState,
                int stageCount,
                boolean multiStageEnabled,
                boolean liveIncursionPresent,
                IncursionState liveState,
                int partySize,
                int maxPartySize) {
            // The boolean form cannot express WRONG_RIFT or EXPIRED, so false maps to MISSING.
            // decide treats every non-VALID status the same way.
            this(
                    tokenValid ? PreviewTokenStatus.VALID : PreviewTokenStatus.MISSING,
                    playerAlreadyInAnyIncursion,
                    riftState,
                    stageCount,
                    multiStageEnabled,
                    liveIncursionPresent,
                    liveState,
                    partySize,
                    maxPartySize);
        }

        public boolean tokenValid() {
            return tokenStatus == PreviewTokenStatus.VALID;
        }
    }

    /** Decision verdict. Sealed so the caller switch is exhaustive. */
    public sealed interface Action
            permits Begin, AddPlayer, Reject {}

    /** Begin a fresh run on a SPAWNED rift. */
    public record Begin() implements Action {}

    /** Add to a live IDLE / BETWEEN_STAGE run. */
    public record AddPlayer() implements Action {}

    /** Reject the join with a classified reason. */
    public record Reject(JoinResult result) implements Action {}

    private JoinDecision() {}

    /** Make the join decision for the given inputs. */
    public static Action decide(Inputs in) {
        // 1. Token gate. Without a valid preview token we never advance.
        if (!in.tokenValid()) return new Reject(JoinResult.RIFT_NOT_SPAWNABLE);
        // 2. Already in an incursion anywhere.
        if (in.playerAlreadyInAnyIncursion()) return new Reject(JoinResult.ALREADY_JOINED);
        // 3. Rift state must be joinable-eligible.
        if (in.riftState() == null
                || in.riftState() == RiftLifecycleState.COOLDOWN
                || in.riftState() == RiftLifecycleState.DECAYED) {
            // A missing token and a non-joinable state both report RIFT_NOT_SPAWNABLE. Because
            // ALREADY_JOINED is checked first, a player already in an incursion gets that result
            // even for a COOLDOWN rift.
            return new Reject(JoinResult.RIFT_NOT_SPAWNABLE);
        }
        // 4. Multi-stage gate.
        if (in.stageCount() > 1 && !in.multiStageEnabled()) {
            return new Reject(JoinResult.MULTI_STAGE_GATED);
        }
        // 5. Stale-state detection. The rift's cached state and the live
        //    incursion must agree.
        if (in.riftState() == RiftLifecycleState.SPAWNED && !in.liveIncursionPresent()) {
            // Normal entry path.
            return new Begin();
        }
        // The stale checks run before step 6, so a rift whose cached state disagrees with the live
        // incursion never reaches AddPlayer.
        if (in.riftState() == RiftLifecycleState.SPAWNED && in.liveIncursionPresent()) {
            // STALE-A: cached SPAWNED but a live incursion exists.
            Constants.LOG.warn("[S14-DECIDE] STALE-A: rift={} SPAWNED but live incursion present — INTERNAL_ERROR",
                    in.riftState());
            return new Reject(JoinResult.INTERNAL_ERROR);
        }
        if (in.riftState() == RiftLifecycleState.ACTIVE_INCURSION && !in.liveIncursionPresent()) {
            // STALE-B: cached ACTIVE_INCURSION but no live incursion.
            Constants.LOG.warn("[S14-DECIDE] STALE-B: rift={} ACTIVE_INCURSION but no live incursion — INTERNAL_ERROR",
                    in.riftState());
            return new Reject(JoinResult.INTERNAL_ERROR);
        }
        // A live incursion with a null liveState passes this check and ends at step 7.
        if (in.liveIncursionPresent() && in.liveState() != null && in.liveState().isTerminal()) {
            // TERMINAL-LIVE: live incursion reports a terminal state. Refuse
            // instead of silently joining.
            Constants.LOG.warn("[S14-DECIDE] TERMINAL-LIVE: live incursion has terminal state={} — INTERNAL_ERROR",
                    in.liveState());
            return new Reject(JoinResult.INTERNAL_ERROR);
        }
        // 6. Live-incursion add path.
        if (in.liveIncursionPresent()) {
            if (in.liveState() == IncursionState.STAGE_ACTIVE) {
                return new Reject(JoinResult.ALREADY_ACTIVE);
            }
            // The full check comes before the AddPlayer return and rejects at equality. For
            // example, partySize 4 with maxPartySize 4 gives RIFT_FULL.
            if ((in.liveState() == IncursionState.IDLE
                            || in.liveState() == IncursionState.BETWEEN_STAGE)
                    && in.partySize() >= in.maxPartySize()) {
                return new Reject(JoinResult.RIFT_FULL);
            }
            if (in.liveState() == IncursionState.IDLE
                    || in.liveState() == IncursionState.BETWEEN_STAGE) {
                return new AddPlayer();
            }
        }
        // 7. Any other input combination is surfaced as INTERNAL_ERROR.
        Constants.LOG.warn("[S14-DECIDE] unhandled JoinDecision input: riftState={} livePresent={} liveState={}",
                in.riftState(), in.liveIncursionPresent(), in.liveState());
        // This is reached when a live incursion reports null or any non-terminal state other than
        // IDLE, BETWEEN_STAGE or STAGE_ACTIVE. It is also reached for a rift state outside
        // SPAWNED, ACTIVE_INCURSION, COOLDOWN and DECAYED.
        return new Reject(JoinResult.INTERNAL_ERROR);
    }
}
