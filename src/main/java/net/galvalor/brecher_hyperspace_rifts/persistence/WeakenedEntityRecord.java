/*
 * Holds one catch target. Its identity, deadline, participant set and maxCatches are fixed at
 * construction, while catchCount and the contents of sealedPlayerIds change in place as catches
 * are made or undone.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Server-side, entity-owned catch target identified by {@code entityId} and
 * {@code dimensionKey}.
 */
public final class WeakenedEntityRecord {

    public final UUID entityId;
    public final class_2960 bossSpecies;
    public final class_2338 bossPos;
    public final class_5321<class_1937> dimensionKey;

    public final long deadline;
    public final Set<UUID> participantIds;
    public final int maxCatches;
    public final Set<UUID> sealedPlayerIds;

    /**
     * The only field reassigned after construction.
     */
    private int catchCount;

    public WeakenedEntityRecord(UUID entityId,
                                class_2960 bossSpecies,
                                class_2338 bossPos,
                                class_5321<class_1937> dimensionKey,
                                long deadline,
                                Set<UUID> participantIds,
                                Set<UUID> sealedPlayerIds,
                                int catchCount,
                                int maxCatches) {
        this.entityId = entityId;
        this.bossSpecies = bossSpecies;
        this.bossPos = bossPos;
        this.dimensionKey = dimensionKey;
        this.deadline = deadline;
        // An unmodifiable copy. Set.copyOf throws on a null set or a null element.
        this.participantIds = Set.copyOf(participantIds);
        // A private mutable copy: adding through sealedPlayerIds() changes this record, and the
        // set passed in is not affected.
        this.sealedPlayerIds = new HashSet<>(sealedPlayerIds);
        // Taken as given, so a restored record keeps its count. It is not checked against
        // maxCatches.
        this.catchCount = catchCount;
        this.maxCatches = maxCatches;
    }

    public UUID entityId() { return entityId; }
    public class_2960 bossSpecies() { return bossSpecies; }
    public class_2338 bossPos() { return bossPos; }
    public class_5321<class_1937> dimensionKey() { return dimensionKey; }
    public long deadline() { return deadline; }
    public Set<UUID> participantIds() { return participantIds; }
    public int maxCatches() { return maxCatches; }
    public Set<UUID> sealedPlayerIds() { return sealedPlayerIds; }

    public int catchCount() {
        return catchCount;
    }

    /**
     * maxCatches is not consulted here, so the count can pass it.
     */
    public void incrementCatchCount() {
        catchCount++;
    }

    public void decrementCatchCount() {
        // Floors at 0, so decrementing at 0 leaves 0.
        catchCount = Math.max(0, catchCount - 1);
    }
}
