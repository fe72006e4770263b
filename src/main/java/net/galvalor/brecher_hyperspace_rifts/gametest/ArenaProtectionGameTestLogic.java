/*
 * Holds two game-test bodies that exercise arena protection in a live server level. The first
 * covers structural writes, system-path writes, property changes, a piston event, entity
 * destruction, explosions and teardown; the second covers held-block placement, mining and an
 * operator bypass. Each test sets the arenaProtectionLevel override, allocates a region under a
 * fresh random raid id, snapshots every position it will touch, builds its fixture with ordinary
 * writes and only then activates protection. Assertions run in sequence, and the first failure
 * reports through helper.method_35995 and returns; only a full pass reaches helper.method_36036. A
 * finally block restores the snapshots, releases the region and clears the override on every path.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2846;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;

/**
 * Runtime proof bodies for the {@code arena_protection} batch.
 */
public final class ArenaProtectionGameTestLogic {

    public static final String BATCH = "arena_protection";

    /**
     * Every position and snapshot is a local declared null before the try. That lets the finally
     * block tell which ones were actually set when an early failure or exception cuts the run
     * short.
     */
    public static void lifecycleStructuralWritesAndExplosionDamage(class_4516 helper) {
        UUID raidId = UUID.randomUUID();
        class_3218 raidLevel = helper.method_35943();
        BrecherRegion region = null;
        class_2338 floor = null;
        class_2680 floorBefore = null;
        class_2338 protectedAir = null;
        class_2680 protectedAirBefore = null;
        class_2338 outside = null;
        class_2680 outsideBefore = null;
        class_2338 interaction = null;
        class_2680 interactionBefore = null;
        class_2338 piston = null;
        class_2680 pistonBefore = null;
        class_2338 pistonHead = null;
        class_2680 pistonHeadBefore = null;
        class_1642 zombie = null;
        // This becomes true only after the in-test release. On the normal path finally then skips
        // a second release, while after an early return or exception it still frees the region.
        boolean released = false;

        try {
            // The override is set before the region is allocated and reset to null at the end of
            // finally, so it never outlives this test.
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(raidLevel);

            // orElseThrow turns a failed allocation into an exception, which the catch reports as
            // a failure. finally still runs with region and every position null, so all the
            // region-dependent restores are skipped.
            region = GameTestRuntime.regions().allocate(raidId).orElseThrow();
            // Worked example: a region centred at x 1000, z -500 gives a floor at (1000, 64,
            // -500). Every other fixture position is an offset chained from it, so the fixture
            // moves with the region wherever it is allocated.
            floor = new class_2338(
                region.centre().method_10263(),
                64,
                region.centre().method_10260());
            protectedAir = floor.method_10086(8);
            // Each snapshot is taken before any write so finally can put the world back. A
            // position is restored only when both it and its snapshot are non-null.
            floorBefore = raidLevel.method_8320(floor);
            protectedAirBefore = raidLevel.method_8320(protectedAir);
            interaction = protectedAir.method_10078();
            interactionBefore = raidLevel.method_8320(interaction);
            piston = protectedAir.method_10077(2);
            pistonBefore = raidLevel.method_8320(piston);
            pistonHead = piston.method_10078();
            pistonHeadBefore = raidLevel.method_8320(pistonHead);

            // The fixture is built with ordinary method_8652 writes before activation. Once
            // activateRegionForTest runs, the same kind of write is refused, as the assertions
            // below prove.
            raidLevel.method_8652(floor, class_2246.field_10340.method_9564(), 3);
            raidLevel.method_8652(protectedAir, class_2246.field_10124.method_9564(), 3);
            raidLevel.method_8652(interaction, class_2246.field_10524.method_9564(), 3);
            raidLevel.method_8652(piston, class_2246.field_10560.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11034)
                .method_11657(class_2741.field_12552, true), 3);
            raidLevel.method_8652(pistonHead, class_2246.field_10379.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11034), 3);

            // Activate protection on the region directly for the test.
            ArenaProtection.activateRegionForTest(region, raidLevel);
            // The identity comparison requires findActive to return this exact region for the
            // floor position. That proves the floor lies inside the region that was just
            // protected, not merely that some region is active.
            if (!region.isProtectionActive()
                || GameTestRuntime.regions().findActive(raidLevel, floor).orElse(null) != region) {
                helper.method_35995("active test region did not become protected");
                return;
            }

            if (!raidLevel.method_8320(floor).method_27852(class_2246.field_10340)) {
                helper.method_35995("procedural floor missing before protection assertions");
                return;
            }

            // A structural write targeting an existing solid arena block must
            // neither remove it nor silently rewrite it.
            if (raidLevel.method_8652(floor, class_2246.field_10124.method_9564(), 3)
                || !raidLevel.method_8320(floor).method_27852(class_2246.field_10340)) {
                helper.method_35995("protected floor was structurally removed");
                return;
            }

            // An ordinary write targeting reserved air must not materialise.
            if (raidLevel.method_8652(protectedAir, class_2246.field_10340.method_9564(), 3)
                || !raidLevel.method_8320(protectedAir).method_26215()) {
                helper.method_35995("block placement into protected air succeeded");
                return;
            }

            // Server-owned mutations go through the explicit system path.
            if (!ArenaProtection.setBlockAsSystem(raidLevel, protectedAir, class_2246.field_10340.method_9564(), 3)
                || !raidLevel.method_8320(protectedAir).method_27852(class_2246.field_10340)) {
                helper.method_35995("server-owned protected block placement was rejected");
                return;
            }
            // A block placed through setBlockAsSystem still cannot be undone by an ordinary write.
            // Protection therefore holds regardless of which path placed the block.
            if (raidLevel.method_8652(protectedAir, class_2246.field_10124.method_9564(), 3)
                || !raidLevel.method_8320(protectedAir).method_27852(class_2246.field_10340)) {
                helper.method_35995("ordinary write removed a server-owned protected block");
                return;
            }
            // The system path must also be able to remove. This leaves the reserved air empty
            // again for the checks that follow.
            if (!ArenaProtection.setBlockAsSystem(raidLevel, protectedAir, class_2246.field_10124.method_9564(), 3)
                || !raidLevel.method_8320(protectedAir).method_26215()) {
                helper.method_35995("server-owned protected block removal was rejected");
                return;
            }

            // Property changes on the same block are still allowed.
            if (!raidLevel.method_8652(interaction,
                raidLevel.method_8320(interaction).method_11657(class_2741.field_12548, true), 3)
                || !raidLevel.method_8320(interaction).method_11654(class_2741.field_12548)) {
                helper.method_35995("same-block property interaction was rejected");
                return;
            }

            // Piston retraction is a multi-position event: the command and both
            // states must be rejected before the head can be destroyed.
            boolean pistonEventHandled = raidLevel.method_8320(piston)
                .method_26177(raidLevel, piston, 1, class_2350.field_11034.method_10146());
            // All of these must hold together: the event returns false, the piston block is still
            // present with field_12552 true, the head block is still in place, and method_8321 at
            // the piston is null. Any one failing means the multi-position event was only partly
            // stopped.
            if (pistonEventHandled
                || !raidLevel.method_8320(piston).method_27852(class_2246.field_10560)
                || !raidLevel.method_8320(piston).method_11654(class_2741.field_12552)
                || !raidLevel.method_8320(pistonHead).method_27852(class_2246.field_10379)
                || raidLevel.method_8321(piston) != null) {
                helper.method_35995("protected piston retraction was not canceled atomically");
                return;
            }

            // Writes just outside the bounded region must remain unaffected.
            outside = floor.method_10069(128, 0, 0);
            // The snapshot is taken before the write so both the normal teardown and finally can
            // undo it. The test relies on an x offset of 128 from the floor landing outside the
            // allocated region.
            outsideBefore = raidLevel.method_8320(outside);
            if (!raidLevel.method_8652(outside, class_2246.field_10340.method_9564(), 3)
                || !raidLevel.method_8320(outside).method_27852(class_2246.field_10340)) {
                helper.method_35995("structural write immediately outside the region was changed");
                return;
            }

            zombie = class_1299.field_6051.method_5883(raidLevel);
            // A null from entity creation is reported as a failure instead of causing a
            // NullPointerException later.
            if (zombie == null) {
                helper.method_35995("could not create explosion damage target");
                return;
            }
            zombie.method_5977(true);
            // The target is placed at the block centre of the floor column (x + 0.5, z + 0.5) at y
            // 65, one level above the floor at y 64. The explosion centred on it therefore lands
            // right beside the protected floor.
            zombie.method_5808(region.centre().method_10263() + 0.5D, 65.0D, region.centre().method_10260() + 0.5D, 0.0F, 0.0F);
            if (!raidLevel.method_8649(zombie)) {
                helper.method_35995("could not add explosion damage target");
                return;
            }

            // Entity-caused destruction must not remove a protected block.
            if (raidLevel.method_30093(floor, false, zombie, 512)
                || !raidLevel.method_8320(floor).method_27852(class_2246.field_10340)) {
                helper.method_35995("entity grief removed a protected arena block");
                return;
            }

            // The explosion must both lower the target's health and leave the floor intact.
            // Protection is expected to filter block damage while keeping entity damage, and each
            // half has its own failure message.
            float healthBefore = zombie.method_6032();
            raidLevel.method_8437(null, zombie.method_23317(), zombie.method_23318(), zombie.method_23321(), 2.0F, class_1937.class_7867.field_40891);
            if (zombie.method_6032() >= healthBefore) {
                helper.method_35995("protected explosion did not retain entity damage");
                return;
            }
            if (!raidLevel.method_8320(floor).method_27852(class_2246.field_10340)) {
                helper.method_35995("protected explosion damaged arena blocks");
                return;
            }

            // Normal teardown restores the outside cell first, then nulls outside so finally does
            // not write it a second time.
            if (outsideBefore != null) {
                raidLevel.method_8652(outside, outsideBefore, 3);
            }
            outside = null;
            // resetToVoid runs before the snapshots are written back, because ordinary writes
            // inside a protected region were just shown to be rejected.
            region.resetToVoid(raidLevel);
            if (floorBefore != null) {
                raidLevel.method_8652(floor, floorBefore, 3);
            }
            if (protectedAirBefore != null) {
                raidLevel.method_8652(protectedAir, protectedAirBefore, 3);
            }
            if (interactionBefore != null) {
                raidLevel.method_8652(interaction, interactionBefore, 3);
            }
            if (pistonBefore != null) {
                raidLevel.method_8652(piston, pistonBefore, 3);
            }
            if (pistonHeadBefore != null) {
                raidLevel.method_8652(pistonHead, pistonHeadBefore, 3);
            }
            GameTestRuntime.regions().release(raidId, null);
            released = true;
            // After release, the region must report protection off and the raid id must no longer
            // resolve. Otherwise the teardown itself counts as a failure.
            if (region.isProtectionActive() || GameTestRuntime.regions().get(raidId).isPresent()) {
                helper.method_35995("teardown did not disable protection and free the region");
                return;
            }

            // Reached only once every assertion and every teardown check has passed.
            helper.method_36036();
        } catch (Throwable t) {
            // Catching Throwable turns any exception or error, including the one from orElseThrow,
            // into a reported failure rather than letting it escape the test.
            helper.method_35995("arena protection lifecycle test threw: " + t);
        } finally {
            // Runs on every path. Each step is guarded because an early failure can leave later
            // positions, snapshots or the zombie null; the zombie goes through method_31472 unless
            // method_31481 already reports it.
            if (zombie != null && !zombie.method_31481()) {
                zombie.method_31472();
            }
            if (raidLevel != null && outside != null && outsideBefore != null) {
                raidLevel.method_8652(outside, outsideBefore, 3);
            }
            // This keeps the same order as the normal teardown: protection is lifted before any
            // snapshot is restored. On the success path the region is already inactive, so this is
            // skipped and the writes below repeat the same saved states.
            if (raidLevel != null && region != null && region.isProtectionActive()) {
                region.resetToVoid(raidLevel);
            }
            if (raidLevel != null && floor != null && floorBefore != null) {
                raidLevel.method_8652(floor, floorBefore, 3);
            }
            if (raidLevel != null && protectedAir != null && protectedAirBefore != null) {
                raidLevel.method_8652(protectedAir, protectedAirBefore, 3);
            }
            if (raidLevel != null && interaction != null && interactionBefore != null) {
                raidLevel.method_8652(interaction, interactionBefore, 3);
            }
            if (raidLevel != null && piston != null && pistonBefore != null) {
                raidLevel.method_8652(piston, pistonBefore, 3);
            }
            if (raidLevel != null && pistonHead != null && pistonHeadBefore != null) {
                raidLevel.method_8652(pistonHead, pistonHeadBefore, 3);
            }
            // Exceptions from this fallback release are swallowed so they cannot replace the
            // failure already reported.
            if (!released) {
                try {
                    GameTestRuntime.regions().release(raidId, null);
                } catch (Throwable ignored) {}
            }
            // Cleared last, after every world write and the release.
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(null);
        }
    }

    /**
     * Drives protection through player-facing server actions. A non-operator's held-block
     * placement and mining packet must be refused, then a creative operator must be able to place
     * and remove inside explicit action contexts; finally restores the snapshots, releases the
     * region and clears the override.
     */
    public static void playerActionsRestoreInventoryAndBlockMining(class_4516 helper) {
        UUID raidId = UUID.randomUUID();
        class_3218 level = helper.method_35943();
        BrecherRegion region = null;
        class_3222 player = null;
        class_2338 floor = null;
        class_2680 floorBefore = null;
        class_2338 placement = null;
        class_2680 placementBefore = null;

        try {
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(level);
            region = GameTestRuntime.regions().allocate(raidId).orElseThrow();
            floor = new class_2338(
                region.centre().method_10263(),
                64,
                region.centre().method_10260());
            // placement is the cell next to the floor reached through method_10084. The denied
            // placement must leave it empty, and the operator later fills and clears it.
            placement = floor.method_10084();
            floorBefore = level.method_8320(floor);
            placementBefore = level.method_8320(placement);
            level.method_8652(floor, class_2246.field_10340.method_9564(), 3);
            level.method_8652(placement, class_2246.field_10124.method_9564(), 3);
            // As in the lifecycle test, the fixture is written before activation, because ordinary
            // writes are refused afterwards.
            ArenaProtection.activateRegionForTest(region, level);

            player = GameTestPlayers.createUnlisted(helper);
            player.method_7336(class_1934.field_9215);
            // Worked example: with the floor at (1000, 64, -500), the player stands at (1002.5,
            // 65.0, -499.5), two blocks along x from the floor column.
            player.method_5808(floor.method_10263() + 2.5D, floor.method_10264() + 1.0D,
                floor.method_10260() + 0.5D, 0.0F, 0.0F);
            // This precondition fails fast if the created player already has permission level 2.
            // Level 2 is what the operator bypass below relies on, so such a player would make the
            // denial checks meaningless.
            if (player.method_5687(2)) {
                helper.method_35995("embedded non-operator unexpectedly had permission level 2");
                return;
            }

            // Two items are held so the check can see the count stay at exactly 2; a consumed item
            // would show as 1.
            class_1799 held = new class_1799(class_2246.field_10340, 2);
            player.method_6122(class_1268.field_5808, held);
            class_3965 hit = new class_3965(class_243.method_24953(floor), class_2350.field_11036, floor, false);
            class_1269 denied = player.field_13974.method_14262(
                player, level, player.method_6047(), class_1268.field_5808, hit);
            // A denial counts only if the result is field_5814, the placement cell is still empty,
            // and the held stack is the same item with count 2.
            if (denied != class_1269.field_5814
                || !level.method_8320(placement).method_26215()
                || !player.method_6047().method_31574(class_2246.field_10340.method_8389())
                || player.method_6047().method_7947() != 2) {
                helper.method_35995("denied held-block placement did not restore world and inventory state");
                return;
            }

            // The action is fed through the player's method_14263 on the floor. It passes only if
            // the floor block survives.
            player.field_13974.method_14263(floor, class_2846.class_2847.field_12968,
                class_2350.field_11036, level.method_31600(), 1);
            if (!level.method_8320(floor).method_27852(class_2246.field_10340)) {
                helper.method_35995("protected mining packet removed the floor");
                return;
            }

            // A creative operator must receive the maintenance bypass.
            class_3222 operator = GameTestPlayers.createUnlistedOperator(helper);
            operator.method_7336(class_1934.field_9220);
            operator.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), 0.0F, 0.0F);
            // The operator was created with operator permissions and given mode field_9220 above.
            // canBypass must return true before any maintenance writes are attempted.
            if (!ArenaProtection.canBypass(operator)) {
                helper.method_35995("creative permission-level-2 operator did not receive the maintenance bypass");
                return;
            }
            // Opening the ActionContext in try-with-resources closes it even on the early return
            // inside. The write in this block runs while the context for the operator and the
            // floor position is open.
            try (ArenaProtection.ActionContext ignored =
                    ArenaProtection.beginPlayerAction(operator, floor)) {
                if (!level.method_8652(placement, class_2246.field_10340.method_9564(), 3)
                    || !level.method_8320(placement).method_27852(class_2246.field_10340)) {
                    helper.method_35995("creative operator could not place a maintenance block in the protected arena");
                    return;
                }
            }

            // Removal goes through method_14266 on the operator's own interaction object inside a
            // block-interaction context for the placed cell. It must return true and leave the
            // cell empty again.
            try (ArenaProtection.ActionContext ignored =
                    ArenaProtection.beginBlockInteraction(operator, placement)) {
                if (!operator.field_13974.method_14266(placement)
                    || !level.method_8320(placement).method_26215()) {
                    helper.method_35995("creative operator could not remove a maintenance block in the protected arena");
                    return;
                }
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("arena protection player-action test threw: " + t);
        } finally {
            // Cleanup mirrors the lifecycle test: protection is lifted before the snapshots are
            // restored, then the region is released and the override cleared.
            if (region != null && region.isProtectionActive()) {
                region.resetToVoid(level);
            }
            if (floor != null && floorBefore != null) {
                level.method_8652(floor, floorBefore, 3);
            }
            if (placement != null && placementBefore != null) {
                level.method_8652(placement, placementBefore, 3);
            }
            // Here release runs unconditionally on every path, with no released flag as in the
            // lifecycle test.
            GameTestRuntime.regions().release(raidId, null);
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(null);
        }
    }

    /**
     * Only static test bodies live here, so the class cannot be instantiated.
     */
    private ArenaProtectionGameTestLogic() {}
}
