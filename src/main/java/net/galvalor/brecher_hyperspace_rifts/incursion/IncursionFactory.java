/*
 * Creates server-owned incursions. Both begin methods first check that the call runs on the server
 * thread and that the runtime allows creation. The short form asks the content's sequence planner
 * for a boss sequence from the tier and seed, then delegates to the long form. The long form also
 * rejects a raid level whose method_8503() is not the same object as runtime.server(). Only after
 * these checks does it hand the work to BrecherIncursionInstance.beginOwned.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;

/**
 * Injectable composition seam for runtime-owned incursions. Callers pass the
 * already resolved server runtime context.
 */
public final class IncursionFactory {
    private final ServerRuntimeContext runtime;

    public IncursionFactory(ServerRuntimeContext runtime) {
        this.runtime = Objects.requireNonNull(runtime, "runtime");
    }

    public Optional<BrecherIncursionInstance> begin(class_3218 raidLevel,
                                                    UUID riftId,
                                                    RiftTier tier,
                                                    long seed,
                                                    class_3222 founder) {
        runtime.assertServerThread();
        runtime.requireRunningForCreation();
        RiftBossSequence sequence =
                runtime.content().encounters().sequencePlanner().plan(tier, seed);
        return begin(raidLevel, riftId, tier, seed, sequence, founder);
    }

    public Optional<BrecherIncursionInstance> begin(class_3218 raidLevel,
                                                    UUID riftId,
                                                    RiftTier tier,
                                                    long seed,
                                                    RiftBossSequence bossSequence,
                                                    class_3222 founder) {
        // Repeated here because callers may supply their own sequence and call this overload
        // directly.
        runtime.assertServerThread();
        runtime.requireRunningForCreation();
        // This is an identity comparison, not equals, so only the exact server object of this
        // runtime passes.
        if (raidLevel.method_8503() != runtime.server()) {
            throw new IllegalArgumentException(
                    "raid level belongs to another server context");
        }
        return BrecherIncursionInstance.beginOwned(
                runtime, raidLevel, riftId, tier, seed, bossSequence, founder);
    }
}
