package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.Optional;

/**
 * Per-stage raid-params resolver.
 */
@FunctionalInterface
public interface StageRaidFactory {

    /**
     * Resolve raid params for the given stage setup context.
     *
     * @param context stage setup context (incursion + level + participants + seed)
     * @return resolved raid parameters, or {@link Optional#empty()} when
     *         the factory cannot produce the raid
     */
    Optional<StageRaidParams> resolve(StageSetupContext context);
}
