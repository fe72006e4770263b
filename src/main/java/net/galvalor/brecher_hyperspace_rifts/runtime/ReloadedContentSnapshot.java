/*
 * Numbers each pairing of encounter content and balance profile. The next method yields a
 * successor whose generation is one higher.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;

import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;

/** One numbered generation of encounter content and balance profile. */
public record ReloadedContentSnapshot(
        long generation, EncounterContentSnapshot encounters, RiftBalanceProfile balanceProfile) {

    public ReloadedContentSnapshot {
        // Negative numbers are refused, so generations count upward from zero or above.
        if (generation < 0) {
            throw new IllegalArgumentException("generation must be non-negative");
        }
        Objects.requireNonNull(encounters, "encounters");
        Objects.requireNonNull(balanceProfile, "balanceProfile");
    }

    public ReloadedContentSnapshot next(
            EncounterContentSnapshot replacement, RiftBalanceProfile balance) {
        // Checked before adding: Long.MAX_VALUE + 1 would wrap to Long.MIN_VALUE, which the
        // constructor would then reject as negative with a less telling message.
        if (generation == Long.MAX_VALUE) {
            throw new IllegalStateException("content generation exhausted");
        }
        return new ReloadedContentSnapshot(generation + 1, replacement, balance);
    }
}
