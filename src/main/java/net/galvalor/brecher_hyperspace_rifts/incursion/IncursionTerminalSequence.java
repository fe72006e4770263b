/*
 * Runs the eleven end-of-incursion actions in one fixed order, isolating each one so a throwing
 * action goes to the failure logger while the rest still run. The order in run() is the contract:
 * durable payout queuing and persistence come before rift decay and registry detach, immediate
 * delivery follows those, and the UI closes last.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.Objects;
import java.util.function.BiConsumer;

public final class IncursionTerminalSequence {
    /**
     * Step names label each action for the failure logger and match the Actions components one to
     * one.
     */
    public enum Step {
        TELEMETRY,
        DEFERRED_RAID_FINALIZATION,
        FEEDBACK_FLUSH,
        MEMBER_RESTORATION,
        DURABLE_PAYOUT_QUEUE,
        PERSISTENCE,
        FACET_CLEAR,
        RIFT_DECAY,
        REGISTRY_DETACH,
        IMMEDIATE_DELIVERY,
        TERMINAL_UI_CLOSE
    }

    /**
     * A null component is not rejected up front: it throws NullPointerException inside invoke,
     * which is caught and reported as that step's failure.
     */
    public record Actions(
        Runnable telemetry,
        Runnable deferredRaidFinalization,
        Runnable feedbackFlush,
        Runnable memberRestoration,
        Runnable durablePayoutQueue,
        Runnable persistence,
        Runnable facetClear,
        Runnable riftDecay,
        Runnable registryDetach,
        Runnable immediateDelivery,
        Runnable terminalUiClose
    ) {
    }

    public static void run(final Actions actions, final BiConsumer<Step, Throwable> failureLogger) {
        // actions and failureLogger are checked first, so a null here throws before any step runs.
        Objects.requireNonNull(actions, "actions");
        Objects.requireNonNull(failureLogger, "failureLogger");
        invoke(Step.TELEMETRY, actions.telemetry(), failureLogger);
        invoke(Step.DEFERRED_RAID_FINALIZATION, actions.deferredRaidFinalization(), failureLogger);
        invoke(Step.FEEDBACK_FLUSH, actions.feedbackFlush(), failureLogger);
        invoke(Step.MEMBER_RESTORATION, actions.memberRestoration(), failureLogger);
        invoke(Step.DURABLE_PAYOUT_QUEUE, actions.durablePayoutQueue(), failureLogger);
        invoke(Step.PERSISTENCE, actions.persistence(), failureLogger);
        invoke(Step.FACET_CLEAR, actions.facetClear(), failureLogger);
        invoke(Step.RIFT_DECAY, actions.riftDecay(), failureLogger);
        invoke(Step.REGISTRY_DETACH, actions.registryDetach(), failureLogger);
        invoke(Step.IMMEDIATE_DELIVERY, actions.immediateDelivery(), failureLogger);
        invoke(Step.TERMINAL_UI_CLOSE, actions.terminalUiClose(), failureLogger);
    }

    // A failing step is reported and the remaining steps still run.
    private static void invoke(final Step step, final Runnable action,
            final BiConsumer<Step, Throwable> failureLogger) {
        try {
            action.run();
        } catch (final Throwable failure) {
            failureLogger.accept(step, failure);
        }
    }

    /**
     * Static-only holder; cannot be instantiated.
     */
    private IncursionTerminalSequence() {
    }
}
