/*
 * Checks that arena protection denies and rolls back changes made inside Fabric use-block and
 * use-item callbacks. earlyPlayerCallbacksAreGuarded allocates a region, places a block above its
 * centre, puts a player holding four items next to it, and publishes a MutationProbe in the static
 * activeProbe field. The callbacks are registered once for the whole process and read that field.
 * Only for the probe's player and current mode do they consume one item and set a boolean property
 * on the block. After each interaction the test expects a specific result, the property still
 * false and the stack still at four.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;

public final class FabricArenaProtectionGameTestLogic {
    /**
     * Fabric event registrations are never removed here, so this flag stops repeated test runs
     * from stacking more callbacks on the same events.
     */
    private static boolean callbacksRegistered;
    /**
     * The only link between the permanent callbacks and the running test; while it is null both
     * callbacks take their non-matching branch.
     */
    private static MutationProbe activeProbe;

    private FabricArenaProtectionGameTestLogic() {
    }

    public static void earlyPlayerCallbacksAreGuarded(class_4516 helper) {
        registerCallbacksOnce();
        UUID raidId = UUID.randomUUID();
        class_3218 level = helper.method_35943();
        BrecherRegion region = null;
        class_2338 lamp = null;
        class_2680 lampBefore = null;
        try {
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(level);
            region = GameTestRuntime.regions().allocate(raidId).orElseThrow();
            // Fixed height 64 above the region centre; the same position is used for placing,
            // hitting, checking and restoring the block.
            lamp = new class_2338(region.centre().method_10263(), 64, region.centre().method_10260());
            // The earlier state is captured before anything changes so the finally block can put
            // it back.
            lampBefore = level.method_8320(lamp);
            level.method_8652(lamp, class_2246.field_10524.method_9564(), 3);
            ArenaProtection.activateRegionForTest(region, level);

            class_3222 player = GameTestPlayers.createUnlisted(helper);
            player.method_7336(class_1934.field_9215);
            // Places the player two blocks over from the block column and one block above it, so
            // the simulated use reaches the block from close by.
            player.method_5808(lamp.method_10263() + 2.5D, lamp.method_10264() + 1.0D,
                    lamp.method_10260() + 0.5D, 0.0F, 0.0F);
            // Four items make one consumed item visible: assertDeniedAndRestored requires exactly
            // 4 in the main hand afterwards.
            player.method_6122(class_1268.field_5808,
                    new class_1799(class_1802.field_8600, 4));
            MutationProbe probe = new MutationProbe(player, level, lamp);
            activeProbe = probe;

            class_3965 hit = new class_3965(class_243.method_24953(lamp), class_2350.field_11036,
                    lamp, false);
            // The mode is switched before each phase so that only the callback for that phase
            // mutates; each callback checks its own mode.
            probe.mode = ProbeMode.USE_BLOCK;
            assertDeniedAndRestored(helper, player, level, lamp,
                    player.field_13974.method_14262(player, level, player.method_6047(),
                            class_1268.field_5808, hit), "UseBlockCallback");

            probe.mode = ProbeMode.USE_ITEM;
            assertDeniedAndRestored(helper, player, level, lamp,
                    player.field_13974.method_14256(player, level, player.method_6047(),
                            class_1268.field_5808), "UseItemCallback");

            // Each counter must be exactly 1, which proves the callback really ran and mutated in
            // its phase and that the restored state did not come from the callback being skipped.
            if (probe.blockCalls != 1 || probe.itemCalls != 1) {
                helper.method_35995("Fabric arena callback probe did not execute exactly once per phase");
                return;
            }
            // After both phases a direct block change outside any callback must succeed; a false
            // return means protection meant for callbacks was still in effect.
            if (!level.method_8652(lamp,
                    level.method_8320(lamp).method_11657(class_2741.field_12548, true),
                    3)) {
                helper.method_35995("Fabric player callback context leaked after return");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("Fabric arena callback protection test threw: " + t);
        } finally {
            // The probe is cleared first so later interactions no longer mutate anything. The
            // region is then reset only if still protected, the block restored, the lease released
            // and the override level cleared.
            activeProbe = null;
            if (region != null && region.isProtectionActive()) {
                region.resetToVoid(level);
            }
            if (lamp != null && lampBefore != null) {
                level.method_8652(lamp, lampBefore, 3);
            }
            GameTestRuntime.regions().release(raidId, null);
            GameTestRuntime.onlyOverrides().arenaProtectionLevel(null);
        }
    }

    private static void registerCallbacksOnce() {
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // The field is copied to a local once, so the null, mode and player checks and the
            // mutation all see the same probe.
            MutationProbe probe = activeProbe;
            if (probe != null && probe.mode == ProbeMode.USE_BLOCK && player == probe.player) {
                probe.blockCalls++;
                probe.mutate();
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            MutationProbe probe = activeProbe;
            if (probe != null && probe.mode == ProbeMode.USE_ITEM && player == probe.player) {
                probe.itemCalls++;
                probe.mutate();
                return class_1271.method_22427(player.method_5998(hand));
            }
            return class_1271.method_22430(player.method_5998(hand));
        });
    }

    private static void assertDeniedAndRestored(class_4516 helper, class_3222 player,
                                                class_3218 level, class_2338 lamp,
                                                class_1269 result, String phase) {
        // All four must hold: the expected result, the property not set, the main-hand item
        // unchanged and its count still 4.
        if (result != class_1269.field_5814
                || (boolean) level.method_8320(lamp).method_11654(class_2741.field_12548)
                || !player.method_6047().method_31574(class_1802.field_8600)
                || player.method_6047().method_7947() != 4) {
            helper.method_35995("Fabric " + phase + " mutation was not denied and rolled back");
        }
    }

    private enum ProbeMode {
        USE_BLOCK,
        USE_ITEM
    }

    /**
     * Holds the targets for mutate and per-phase call counters; mode is the only field that
     * changes between phases.
     */
    private static final class MutationProbe {
        private final class_3222 player;
        private final class_3218 level;
        private final class_2338 lamp;
        private ProbeMode mode;
        private int blockCalls;
        private int itemCalls;

        private MutationProbe(class_3222 player, class_3218 level, class_2338 lamp) {
            this.player = player;
            this.level = level;
            this.lamp = lamp;
        }

        private void mutate() {
            // Both changes, one item removed and the property set, must be undone by protection
            // for the assertion to pass.
            player.method_6047().method_7934(1);
            level.method_8652(lamp,
                    level.method_8320(lamp).method_11657(class_2741.field_12548, true),
                    3);
        }
    }
}
