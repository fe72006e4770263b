/*
 * Builds up reload inputs one part at a time by swapping the held ReloadContentInputs for a copy
 * with that part replaced. Each setter creates a new record instead of changing the old one. A
 * value returned by snapshot therefore stays as it was even when setters run afterwards.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaDefinition;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossBuild;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRosterOverride;

/** Mutable staging for reload content inputs; every access runs the thread check. */
public final class ReloadContentStaging {
    private final Runnable threadCheck;
    /**
     * Reassigned by every setter and never mutated in place; it starts as the non-null value from
     * the constructor.
     */
    private ReloadContentInputs inputs;

    public ReloadContentStaging(ReloadContentInputs initial, Runnable threadCheck) {
        inputs = Objects.requireNonNull(initial, "initial");
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public ReloadContentInputs snapshot() {
        threadCheck.run();
        return inputs;
    }

    public void roster(
            Map<class_2960, BossRosterOverride> overrides,
            Map<class_2960, String> duplicateErrors) {
        threadCheck.run();
        // Both maps are copied by the record constructor, so a null map throws here and the
        // previous inputs stay in place.
        inputs = inputs.withRoster(overrides, duplicateErrors);
    }

    public void bossBuilds(List<BossBuild> builds) {
        threadCheck.run();
        inputs = inputs.withBossBuilds(builds);
    }

    public void arenas(List<ArenaDefinition> arenas) {
        threadCheck.run();
        inputs = inputs.withArenas(arenas);
    }

    public void balance(RiftBalanceProfile balance) {
        threadCheck.run();
        inputs = inputs.withBalance(balance);
    }
}
