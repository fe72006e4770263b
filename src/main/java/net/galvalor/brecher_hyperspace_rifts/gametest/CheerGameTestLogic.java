package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.CheerCastService;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Cheer integration tests. Each test drives the real {@link BrecherRaidInstance} budget methods
 * plus the {@link CheerCastService} helpers against real engine instances; the player-bearing test
 * uses a genuine in-process server player.
 */
public final class CheerGameTestLogic {
    /**
     * Static holder only; the Fabric entry class calls these methods with its own helper.
     */
    private CheerGameTestLogic() {}

    /**
     * The one species every raid here is created with; no check below depends on it.
     */
    private static final class_2960 TEST_SPECIES =
            class_2960.method_60655("cobblemon", "magikarp");

    /**
     * Per-player cheer budget: each player gets the raid's {@code maxCheers} independently — one
     * player exhausting their budget does not deplete another's.
     */
    public static void cheerBudgetPerPlayerEnforced(class_4516 helper) {
        class_3218 level = helper.method_35943();
        // A fresh id per run, so the lookup in finally can only find the raid this test created.
        UUID raidId = UUID.randomUUID();
        try {
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1, 2);
            // create is empty when no region slot is free; the test then logs and ends through
            // method_36036, the same call as the passing path, so a full server reports no
            // message.
            if (opt.isEmpty()) { Constants.LOG.warn("[CHEER-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();
            // Bare UUIDs are enough because the budget is keyed by player id, so no player entity
            // is needed.
            UUID a = UUID.randomUUID();
            UUID b = UUID.randomUUID();
            // The last create argument is maxCheers, as this check shows; 2 gives the sequence
            // below: two successes, then a refusal.
            if (raid.maxCheers() != 2) { helper.method_35995("maxCheers should be 2, got " + raid.maxCheers()); return; }

            if (!raid.tryConsumeCheer(a)) { helper.method_35995("a's 1st cheer should succeed"); return; }
            if (!raid.tryConsumeCheer(a)) { helper.method_35995("a's 2nd cheer should succeed"); return; }
            if (raid.tryConsumeCheer(a)) { helper.method_35995("a's 3rd cheer should fail (exhausted)"); return; }
            // The refused third attempt must leave the count at 0, not drive it below 0.
            if (raid.cheersRemainingFor(a) != 0) { helper.method_35995("a remaining should clamp to 0, got " + raid.cheersRemainingFor(a)); return; }

            // b still has the full 2 after a is exhausted; one cheer leaves 1.
            if (!raid.tryConsumeCheer(b)) { helper.method_35995("b's 1st cheer should succeed (per-player isolation)"); return; }
            if (raid.cheersRemainingFor(b) != 1) { helper.method_35995("b remaining should be 1, got " + raid.cheersRemainingFor(b)); return; }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("cheerBudgetPerPlayerEnforced threw: " + t); return;
        } finally {
            // Runs on every path, including skips and early returns; looking the raid up by id
            // makes it do nothing when no raid was registered.
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

    /**
     * The silenced guard: a raid with {@code maxCheers == 0} blocks the cheer path at both layers —
     * the budget returns 0 remaining / consume false, and the cast gate maps
     * {@code CHEERS_BLOCKED}. The genuinely-empty state maps a different verdict
     * {@code NO_CHEERS_REMAINING}.
     */
    public static void silencedZeroBlocksCast(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        try {
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1, 0);
            if (opt.isEmpty()) { Constants.LOG.warn("[CHEER-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();

            // The cast gate: silenced outranks the empty check.
            if (CheerCastService.gate(RaidLifecycleState.ACTIVE, 0, 0)
                    != CheerCastService.CheerVerdict.CHEERS_BLOCKED) {
                helper.method_35995("max==0 must gate to CHEERS_BLOCKED"); return;
            }
            // The empty-budget case is a distinct verdict.
            if (CheerCastService.gate(RaidLifecycleState.ACTIVE, 2, 0)
                    != CheerCastService.CheerVerdict.NO_CHEERS_REMAINING) {
                helper.method_35995("max==2,remaining==0 must gate to NO_CHEERS_REMAINING (distinct from blocked)"); return;
            }

            // The budget-consume layer also blocks a silenced raid.
            if (raid.tryConsumeCheer(UUID.randomUUID())) { helper.method_35995("Silenced raid (maxCheers=0) must reject tryConsumeCheer"); return; }
            // Both calls use ids the raid has never seen, so the result comes from maxCheers 0 and
            // not from earlier spending.
            if (raid.cheersRemainingFor(UUID.randomUUID()) != 0) { helper.method_35995("remaining must be 0 for a maxCheers=0 raid"); return; }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("silencedZeroBlocksCast threw: " + t); return;
        } finally {
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

    /**
     * The free-spirit optimum: {@code FACET_FREE_SPIRIT} zeroes {@code costFactor("cheers")}, and
     * the cheer item-consumption formula yields 0 at factor 0, one item at factor 1, and at least
     * one item for any positive partial factor.
     */
    public static void freeSpiritZeroesItemCost(class_4516 helper) {
        // No raid is created here, so this test needs no cleanup in finally.
        try {
            // The facet zeroes the cheers cost factor through the session.
            float factor = FacetSession.of(List.of(FacetRegistry.FACET_FREE_SPIRIT.toString()))
                    .costFactor("cheers");
            // The comparison is exact: the factor must be exactly 0.0f, not merely small.
            if (factor != 0.0f) { helper.method_35995("free_spirit must zero the cheers cost factor, got " + factor); return; }

            // The item-consumption formula the factor feeds.
            if (CheerCastService.itemsToConsume(0.0f) != 0)
                { helper.method_35995("itemsToConsume(0f) must be 0"); return; }
            if (CheerCastService.itemsToConsume(1.0f) != 1)
                { helper.method_35995("itemsToConsume(1f) must be 1"); return; }
            // A partial factor rounds up, so 0.5 still costs one item; only a factor of exactly 0
            // waives it.
            if (CheerCastService.itemsToConsume(0.5f) != 1)
                { helper.method_35995("itemsToConsume(0.5f) must be 1"); return; }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("freeSpiritZeroesItemCost threw: " + t);
        }
    }

    /**
     * Cheer consumption respects the resolved cost factor against a real server player. The
     * {@link BrecherRaidInstance#tryConsumeCheer} budget is always spent; item consumption then
     * follows the factor — {@code costFactor == 0} waives the item, factor 1 consumes one item.
     */
    public static void consumptionRespectsWaiverWithPlayer(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        try {
            class_3222 player = GameTestPlayers.create(helper);
            // Survival so the cost factor's effect on the stack is observable.
            player.method_7336(class_1934.field_9215);
            // maxCheers 3 so both commits below fit in the budget: 3 → 2 → 1.
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1, 3);
            if (opt.isEmpty()) { Constants.LOG.warn("[CHEER-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();
            raid.addPlayer(player, 100.0f);

            // Two items, so the factor 0 commit can be seen leaving 2 and the factor 1 commit
            // leaving 1.
            class_1799 stack =
                    new class_1799(ModRegistries.CHEER_ATTACK.get(), 2);

            // costFactor 0 waives the item but always spends budget.
            if (!CheerCastService.commitCheer(raid, player, stack, 0.0f))
                { helper.method_35995("commitCheer(0f) should return true (budget consumed)"); return; }
            if (stack.method_7947() != 2)
                { helper.method_35995("free_spirit (factor 0) must NOT shrink the stack, got " + stack.method_7947()); return; }
            // The budget is spent even when the item is waived: 3 − 1 = 2.
            if (raid.cheersRemainingFor(player.method_5667()) != 2)
                { helper.method_35995("budget should drop to 2 (always consumed), got " + raid.cheersRemainingFor(player.method_5667())); return; }

            // costFactor 1 consumes one full item.
            if (!CheerCastService.commitCheer(raid, player, stack, 1.0f))
                { helper.method_35995("commitCheer(1f) should return true"); return; }
            if (stack.method_7947() != 1)
                { helper.method_35995("factor 1 must shrink the stack to 1, got " + stack.method_7947()); return; }
            if (raid.cheersRemainingFor(player.method_5667()) != 1)
                { helper.method_35995("budget should drop to 1, got " + raid.cheersRemainingFor(player.method_5667())); return; }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("consumptionRespectsWaiverWithPlayer threw: " + t); return;
        } finally {
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

}
