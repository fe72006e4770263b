package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.Optional;

import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidParams;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;

/**
 * Decorator over another {@link StageRaidFactory}: resolves the delegate's params first,
 * then applies the anomaly engine's params on top.
 *
 * <p><b>Fail-closed:</b> if the delegate returns empty, or anything throws, the result is
 * {@link Optional#empty()}. A throw is caught and logged at error level.
 */
public final class AnomalyStageRaidFactory implements StageRaidFactory {

    private final StageRaidFactory delegate;
    private final AnomalyEngine engine;

    public AnomalyStageRaidFactory(StageRaidFactory delegate, AnomalyEngine engine) {
        this.delegate = delegate;
        this.engine   = engine;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Calls the wrapped factory exactly once, then applies anomaly params on top via the
     * engine.
     *
     * <p>Returns {@link Optional#empty()} when {@code delegate.resolve()} is empty OR anything
     * throws. A throw is caught here, logged at error level, and the call returns empty().
     */
    @Override
    public Optional<StageRaidParams> resolve(StageSetupContext ctx) {
        // The delegate call is inside the try, so a throwing delegate also fails closed instead of
        // propagating.
        try {
            final Optional<StageRaidParams> delegateResult = delegate.resolve(ctx);
            // Fail-closed: delegate said abort — do not apply anomalies
            if (delegateResult.isEmpty()) {
                return Optional.empty();
            }
            // Kill switch: engine disabled → return the delegate's params as-is
            if (!engine.enabled()) {
                // A disabled engine passes the delegate's result through untouched rather than
                // aborting the stage.
                return delegateResult;
            }
            // Apply anomaly params on top of the delegate's params.
            final StageRaidParams anomalyParams =
                engine.applyParams(ctx.stageRaidId(), delegateResult.get(),
                    ctx.onlinePartyIds().size());
            // Optional.of throws if applyParams returns null. That throw lands in the catch below
            // and becomes empty().
            return Optional.of(anomalyParams);
        } catch (Throwable t) {
            // Catching Throwable includes Errors. The throwable is passed after the placeholder
            // argument so it is logged with the message.
            Constants.LOG.error(
                "[S17] AnomalyStageRaidFactory.resolve threw unexpectedly for stageRaidId {} "
                    + "— returning empty() -> ABORTED", ctx.stageRaidId(), t);
            return Optional.empty();
        }
    }
}
