/*
 * Decides, from the incursion and participant seeds, whether a participant earns a rift trophy
 * with a 1 in 10 chance, and builds the trophy stack carrying the boss species and the date it was
 * received. The chance seed uses phase -1, roll index 0 and its own id, so it is kept apart from
 * the loot roll seeds.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.loot;

import java.time.LocalDate;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class RiftTrophyRoll {
    public static final int CHANCE_DENOMINATOR = 10;
    private static final class_2960 RNG_ID = Constants.id("incursion/internal/rift_trophy_10_percent");
    private RiftTrophyRoll() {}

    public static boolean awarded(final long incursionSeed, final UUID incursionId, final UUID participantId) {
        final long seed = IncursionLootSeeds.derive(incursionSeed, incursionId, -1, participantId, RNG_ID, 0);
        return awardedFromSeed(seed);
    }

    static boolean awardedFromSeed(final long seed) {
        // The unsigned remainder keeps negative seeds in 0 to 9, so a seed of 20 is awarded and 21
        // is not.
        return Long.remainderUnsigned(seed, CHANCE_DENOMINATOR) == 0L;
    }

    public static class_1799 create(final class_2960 bossSpecies, final LocalDate receivedDate) {
        Objects.requireNonNull(bossSpecies, "bossSpecies");
        Objects.requireNonNull(receivedDate, "receivedDate");
        final class_1799 trophy = new class_1799(ModRegistries.RIFT_TROPHY.get());
        trophy.method_57379(ModComponents.TROPHY_SPECIES.get(), bossSpecies);
        // The date is stored as its ISO text, for example 2024-03-05.
        trophy.method_57379(ModComponents.TROPHY_RECEIVED_DATE.get(), receivedDate.toString());
        return trophy;
    }
}
