/*
 * Holds an immutable list of boss species ids, one per stage, and checks it against a registry and
 * tier. isResolvable only requires that the length matches and every species is registered.
 * isCompatible also requires that each species sits at that tier and allows the role of its stage.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;

/** Immutable one-species-per-stage boss sequence. */
public record RiftBossSequence(List<class_2960> species) {
    /**
     * A single shared empty instance; finalSpecies throws on it.
     */
    private static final RiftBossSequence EMPTY = new RiftBossSequence(List.of());

    public RiftBossSequence {
        Objects.requireNonNull(species, "species");
        // Nulls are rejected with a clear IllegalArgumentException before List.copyOf, which would
        // otherwise throw NullPointerException.
        if (species.stream().anyMatch(Objects::isNull)) {
            throw new IllegalArgumentException("RiftBossSequence species must not contain null");
        }
        species = List.copyOf(species);
    }

    public static RiftBossSequence empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return species.isEmpty();
    }

    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public class_2960 speciesAt(int stageIndex) {
        return species.get(stageIndex);
    }

    public class_2960 finalSpecies() {
        if (species.isEmpty()) {
            throw new IllegalStateException("legacy empty boss sequence has no final species");
        }
        return species.get(species.size() - 1);
    }

    public boolean isResolvable(RiftTier tier, WorldBossRegistry registry) {
        int stages = RiftTierProfiles.defaultFor(tier).stageCount();
        // The length must equal the tier's default stage count; for example, a 3-species sequence
        // fails for a 4-stage tier.
        if (species.size() != stages) {
            return false;
        }
        return species.stream().allMatch(id -> registry.bySpecies(id).isPresent());
    }

    /** Resolvability (exists) plus the tier and stage role: every stage's species must be registered at this
     *  tier and allow the role of its stage in the current registry. */
    public boolean isCompatible(RiftTier tier, WorldBossRegistry registry) {
        int stages = RiftTierProfiles.defaultFor(tier).stageCount();
        if (species.size() != stages) {
            return false;
        }
        for (int i = 0; i < stages; i++) {
            var entry = registry.bySpecies(species.get(i)).orElse(null);
            // The expected role depends only on the stage's position and the stage count, as
            // StagePlanner decides.
            BossRole role = StagePlanner.roleForStage(i, stages);
            if (entry == null || entry.tier() != tier || !entry.roles().contains(role)) {
                return false;
            }
        }
        return true;
    }
}
