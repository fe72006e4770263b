package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

/** Context describing a won raid: the boss, where it stood, and who took part. */
public record RaidSuccessContext(
        UUID raidId,
        class_2960 bossSpecies,
        class_2338 bossPos,
        class_3218 bossLevel,
        List<UUID> participantIds,
        List<UUID> cumulativeParticipantIds,
        int maxCatches) {
}
