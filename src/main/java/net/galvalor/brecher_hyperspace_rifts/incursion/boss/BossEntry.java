/*
 * Validated record for one boss species in one rift tier. The compact constructor rejects bad
 * numbers and null or empty roles, then stores roles as an immutable EnumSet copy. The
 * eight-argument constructor defaults roles to STANDARD and passes through the same checks.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * A boss species eligible to appear in a specific rift tier, with its scaling, capture
 * parameters, rolling weight and {@link BossRole}s.
 */
public record BossEntry(
        class_2960 species,
        RiftTier tier,
        float healthMulti,
        float multiplayerHealthMulti,
        int maxCatches,
        float catchRate,
        int weight,
        boolean isCatchable,
        Set<BossRole> roles
) {
    public BossEntry {
        if (species == null) {
            throw new IllegalArgumentException("BossEntry.species must not be null");
        }
        if (tier == null) {
            throw new IllegalArgumentException("BossEntry.tier must not be null");
        }
        // Float.isFinite also rejects NaN, which would pass a plain <= 0 test because ordered
        // comparisons with NaN are false; this multiplier must be strictly positive, while the
        // multiplayer one may be 0.
        if (!Float.isFinite(healthMulti) || healthMulti <= 0f) {
            throw new IllegalArgumentException(
                    "BossEntry.healthMulti must be finite and > 0, got: " + healthMulti);
        }
        if (!Float.isFinite(multiplayerHealthMulti) || multiplayerHealthMulti < 0f) {
            throw new IllegalArgumentException(
                    "BossEntry.multiplayerHealthMulti must be finite and >= 0, got: " + multiplayerHealthMulti);
        }
        if (maxCatches < 0) {
            throw new IllegalArgumentException(
                    "BossEntry.maxCatches must be >= 0, got: " + maxCatches);
        }
        if (!Float.isFinite(catchRate) || catchRate < 0f) {
            throw new IllegalArgumentException(
                    "BossEntry.catchRate must be finite and >= 0, got: " + catchRate);
        }
        // Weight must be at least 1, so no entry with a zero or negative rolling weight can be
        // constructed.
        if (weight <= 0) {
            throw new IllegalArgumentException(
                    "BossEntry.weight must be > 0, got: " + weight);
        }
        // Canonical non-empty role set: an immutable EnumSet copy keeps record
        // equality/hashing stable.
        if (roles == null) {
            throw new IllegalArgumentException("BossEntry.roles must not be null");
        }
        // Checked before the copy because EnumSet.copyOf throws on an empty collection that is not
        // itself an EnumSet, which would hide this clearer message.
        if (roles.isEmpty()) {
            throw new IllegalArgumentException("BossEntry.roles must not be empty");
        }
        roles = Collections.unmodifiableSet(EnumSet.copyOf(roles));
    }

    /**
     * Constructor without roles: the entry gets exactly {@link BossRole#STANDARD}.
     */
    public BossEntry(
            class_2960 species,
            RiftTier tier,
            float healthMulti,
            float multiplayerHealthMulti,
            int maxCatches,
            float catchRate,
            int weight,
            boolean isCatchable
    ) {
        // Delegating keeps every check above in force for callers that pass no roles.
        this(species, tier, healthMulti, multiplayerHealthMulti, maxCatches, catchRate, weight,
                isCatchable, EnumSet.of(BossRole.STANDARD));
    }
}
