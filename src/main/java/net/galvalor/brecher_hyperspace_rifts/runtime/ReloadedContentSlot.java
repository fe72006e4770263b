package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;

/**
 * Publication point for reloaded encounter and balance content.
 * Publishing runs the thread check supplied at construction; readers take
 * the current immutable generation snapshot without it.
 */
final class ReloadedContentSlot {
    private final Runnable threadCheck;
    private final AtomicReference<ReloadedContentSnapshot> current;

    ReloadedContentSlot(ReloadedContentSnapshot initial, Runnable threadCheck) {
        this.current = new AtomicReference<>(Objects.requireNonNull(initial, "initial"));
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    /**
     * Has no thread check. Any thread can read the latest generation through the atomic reference.
     */
    ReloadedContentSnapshot current() { return current.get(); }

    ReloadedContentSnapshot publish(
            EncounterContentSnapshot encounters, RiftBalanceProfile balanceProfile) {
        threadCheck.run();
        Objects.requireNonNull(encounters, "encounters");
        Objects.requireNonNull(balanceProfile, "balanceProfile");
        // updateAndGet may rerun the function under contention, and next only builds a new record.
        // Each publish adds one to the generation, for example 3 becomes 4. At Long.MAX_VALUE it
        // throws and the current snapshot stays in place.
        return current.updateAndGet(previous -> previous.next(encounters, balanceProfile));
    }
}
