/*
 * Derives deterministic per-participant loot for incursions from the run seed, incursion id, phase
 * and participant. A facet loot multiplier is first reduced to a roll count by IncursionLootRolls,
 * then each roll of a table draws its own seed from IncursionLootSeeds, so the same inputs
 * reproduce the same bundle. Stage rolls use the stage index as phase, while completion and boss
 * rolls share phase -1. Lookup and evaluation failures are logged and swallowed, so a caller gets
 * fewer items rather than an exception.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_173;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8567;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

public final class IncursionLootService {
    public static final class_2960 CAPSTONE_FALLBACK_TABLE = Constants.id("incursion/boss/capstone_fallback");
    private IncursionLootService() {}
    public static class_2960 stageTableId(RiftTier tier) { return Constants.id("incursion/stage/" + Objects.requireNonNull(tier, "tier").id()); }
    public static class_2960 completionTableId(RiftTier tier) { return Constants.id("incursion/completion/" + Objects.requireNonNull(tier, "tier").id()); }
    public static class_2960 bossTableId(class_2960 speciesId) { Objects.requireNonNull(speciesId, "speciesId"); return Constants.id("incursion/boss/" + speciesId.method_12836() + "/" + speciesId.method_12832()); }

    /** Loot multiplier of the selected facets, or 1 when the facet system is disabled. */
    public static float activeFacetMultiplier(final List<String> facetIds, final boolean facetSystemEnabled) {
        if (!facetSystemEnabled) return 1F;
        // The result is clamped to [1, 3] here as well, so a product of 0.5 becomes 1 and 4.2
        // becomes 3; ids that fail to resolve simply contribute nothing.
        return IncursionLootRolls.sanitize(FacetSession.of(List.copyOf(facetIds)).lootMultiplier());
    }

    /** Roll the tier's stage table for one participant. */
    public static List<class_1799> rollStage(final class_3218 level, final long incursionSeed, final UUID incursionId,
            final int stageIndex, final RiftTier tier, final UUID participantId, final float lootMultiplier) {
        // Phase -1 is taken by the completion rolls, so a negative stage index would share seeds
        // with them.
        if (stageIndex < 0) throw new IllegalArgumentException("stageIndex must be >= 0");
        final class_2960 tableId = stageTableId(tier);
        final int rollCount = bundleRollCount(incursionSeed, incursionId, stageIndex, participantId, lootMultiplier);
        return rollTable(level, incursionSeed, incursionId, stageIndex, participantId, tableId, rollCount, true);
    }

    /** Roll the completion table, plus the boss table (or the fallback table) when a final boss is given. */
    public static List<class_1799> rollCompletion(final class_3218 level, final long incursionSeed,
            final UUID incursionId, final RiftTier tier, final UUID participantId, final class_2960 finalBossSpecies,
            final float lootMultiplier) {
        // Both the completion table and the boss table use this phase and the same roll count;
        // their per-roll seeds still differ because the table id goes into each seed.
        final int phase = -1;
        final int rollCount = bundleRollCount(incursionSeed, incursionId, phase, participantId, lootMultiplier);
        final List<class_1799> result = new ArrayList<>();
        result.addAll(rollTable(level, incursionSeed, incursionId, phase, participantId, completionTableId(tier), rollCount, true));
        if (finalBossSpecies != null) {
            final class_2960 speciesTable = bossTableId(finalBossSpecies);
            final Collection<class_2960> keys = level.method_8503().method_58576().method_58290(class_7924.field_50079);
            // A species without its own table falls back to the capstone table, which is rolled as
            // required, so a missing fallback table is logged as an error.
            final class_2960 resolved = keys.contains(speciesTable) ? speciesTable : CAPSTONE_FALLBACK_TABLE;
            if (!resolved.equals(speciesTable)) {
                Constants.LOG.debug("[INCURSION-LOOT] capstone {} uses explicit fallback table {}", finalBossSpecies, resolved);
            }
            result.addAll(rollTable(level, incursionSeed, incursionId, phase, participantId, resolved, rollCount, true));
        }
        return List.copyOf(result);
    }

    private static int bundleRollCount(final long incursionSeed, final UUID incursionId, final int phase,
            final UUID participantId, final float multiplier) {
        // The fixed BUNDLE_ROLL_COUNT_ID and index -1 keep this seed apart from the per-roll
        // seeds, which use a table id and indexes starting at 0. With a multiplier of 2.4 the
        // count is 2, plus a third roll when the sample drawn from this seed is below 0.4.
        final long seed = IncursionLootSeeds.derive(incursionSeed, incursionId, phase, participantId,
                IncursionLootSeeds.BUNDLE_ROLL_COUNT_ID, -1);
        return IncursionLootRolls.count(multiplier, seed);
    }

    /** A missing table yields no items; it is logged as an error when required, otherwise at debug level. */
    private static List<class_1799> rollTable(final class_3218 level, final long incursionSeed, final UUID incursionId,
            final int phase, final UUID participantId, final class_2960 tableId, final int rollCount, final boolean required) {
        final List<class_1799> generated = new ArrayList<>();
        try {
            // Checking the key set first turns an absent table into an empty result instead of a
            // lookup on an unknown key.
            final Collection<class_2960> keys = level.method_8503().method_58576().method_58290(class_7924.field_50079);
            if (!keys.contains(tableId)) {
                if (required) {
                    Constants.LOG.error("[INCURSION-LOOT] missing required table={} member={} incursion={} phase={}",
                            tableId, participantId, incursionId, phase);
                } else {
                    Constants.LOG.debug("[INCURSION-LOOT] optional boss table absent table={} member={} incursion={}",
                            tableId, participantId, incursionId);
                }
                return List.of();
            }

            final class_52 table = level.method_8503().method_58576().method_58295(
                    class_5321.method_29179(class_7924.field_50079, tableId));
            // The participant may be offline; the loot origin then falls back to the position from
            // method_43126, and the luck value passed in is 0.
            final class_3222 player = level.method_8503().method_3760().method_14602(participantId);
            final class_243 origin = player != null ? player.method_19538() : class_243.method_24953(level.method_43126());
            final class_8567 params = new class_8567.class_8568(level)
                    .method_51874(class_181.field_24424, origin)
                    .method_51877(class_181.field_1226, player)
                    .method_51871(player == null ? 0F : player.method_7292())
                    .method_51875(class_173.field_1179);
            // Each roll gets its own seed from its index, so roll 0 of a bundle of 2 yields the
            // same items as roll 0 of a bundle of 3.
            for (int rollIndex = 0; rollIndex < rollCount; rollIndex++) {
                // A failure is caught per roll, so the other rolls still add their items.
                try {
                    final long seed = IncursionLootSeeds.derive(incursionSeed, incursionId, phase, participantId, tableId, rollIndex);
                    for (final class_1799 stack : table.method_51879(params, seed)) {
                        // Stacks for which method_7960 is true are dropped.
                        if (!stack.method_7960()) generated.add(stack.method_7972());
                    }
                } catch (final Throwable t) {
                    Constants.LOG.error("[INCURSION-LOOT] evaluation failed table={} member={} incursion={} phase={} roll={} (continuing)",
                            tableId, participantId, incursionId, phase, rollIndex, t);
                }
            }
        } catch (final Throwable t) {
            // The items already generated before a failure here are still returned.
            Constants.LOG.error("[INCURSION-LOOT] lookup failed table={} member={} incursion={} phase={} (continuing)",
                    tableId, participantId, incursionId, phase, t);
        }
        return List.copyOf(generated);
    }
}
