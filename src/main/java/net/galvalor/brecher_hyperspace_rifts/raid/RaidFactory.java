/*
 * Creates raid instances for one server runtime. The shorter create overloads fill in defaults and
 * delegate to the full one, which checks the calling thread, a forced-failure override and which
 * server the level belongs to before passing everything to BrecherRaidInstance.createOwned.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;

public final class RaidFactory {

    private final ServerRuntimeContext runtime;

    public RaidFactory(ServerRuntimeContext runtime) {
        this.runtime = Objects.requireNonNull(runtime, "runtime");
    }

    /**
     * Defaults: three cheers, no arena request, and the balance profile from the runtime's
     * content.
     */
    public Optional<BrecherRaidInstance> create(
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches) {
        return create(raidLevel, raidId, bossSpecies, maxHealth, maxCatches, 3,
                null, runtime.content().balanceProfile());
    }

    /**
     * Same as the overload above, but with the caller's cheer limit.
     */
    public Optional<BrecherRaidInstance> create(
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches,
            int maxCheers) {
        return create(raidLevel, raidId, bossSpecies, maxHealth, maxCatches, maxCheers,
                null, runtime.content().balanceProfile());
    }

    /**
     * Uses the caller's arena request, which may be null, with the runtime's balance profile.
     */
    public Optional<BrecherRaidInstance> create(
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches,
            int maxCheers,
            ArenaRequest arena) {
        return create(raidLevel, raidId, bossSpecies, maxHealth, maxCatches, maxCheers,
                arena, runtime.content().balanceProfile());
    }

    /**
     * Checks the server thread first, then throws if the override forcing failure is set, then
     * rejects a level whose server is not this runtime's server (compared by reference).
     */
    public Optional<BrecherRaidInstance> create(
            class_3218 raidLevel,
            UUID raidId,
            class_2960 bossSpecies,
            float maxHealth,
            int maxCatches,
            int maxCheers,
            ArenaRequest arena,
            RiftBalanceProfile balanceProfile) {
        runtime.assertServerThread();
        if (runtime.overrides().forceRaidCreateFailure()) {
            throw new IllegalStateException("test-forced raid creation failure");
        }
        if (raidLevel.method_8503() != runtime.server()) {
            throw new IllegalArgumentException("raid level belongs to another server context");
        }
        return BrecherRaidInstance.createOwned(runtime, raidLevel, raidId, bossSpecies,
                maxHealth, maxCatches, maxCheers, arena, balanceProfile);
    }
}
