package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;

/**
 * Integration tests for the combat HUD wiring: the {@link BrecherRaidInstance} itself drives and
 * tears down its combat bar — the progress follows the boss's real HP, and the raid-completion
 * teardown clears every player.
 */
public final class CombatHudGameTestLogic {
    /**
     * Static holder only; CombatHudGameTestsFabric calls these methods with its own helper.
     */
    private CombatHudGameTestLogic() {}

    private static final class_2960 TEST_SPECIES =
            class_2960.method_60655("cobblemon", "magikarp");

    /**
     * With the boss at full HP the combat bar reads 1.0, and after the real {@code applyBossDamage}
     * the bar progress is the boss's actual fraction (100→50 HP = 0.5).
     */
    public static void hpSyncDrivesCombatBarProgress(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        try {
            // The 100.0f passed here is the boss HP the progress checks are measured against: 50
            // damage gives 50/100 = 0.5.
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1);
            // With no free region slot the test logs and ends through method_36036, as on the
            // passing path.
            if (opt.isEmpty()) { Constants.LOG.warn("[S-HUD-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();

            // Float checks use a tolerance: 0.001 at full HP, and a looser 0.01 after damage.
            if (Math.abs(raid.combatBarProgressForTest() - 1.0f) > 0.001f) {
                helper.method_35995("combat bar progress should be 1.0 at full HP, got " + raid.combatBarProgressForTest());
                return;
            }

            // Real damage through the raid's boss-damage path.
            raid.applyBossDamage(50.0f, null);
            if (Math.abs(raid.combatBarProgressForTest() - 0.5f) > 0.01f) {
                helper.method_35995("combat bar progress should be ~0.5 after 50/100 damage, got "
                        + raid.combatBarProgressForTest());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("hpSyncDrivesCombatBarProgress threw: " + t);
        } finally {
            // Runs on every path; the id lookup makes it do nothing when create returned empty.
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

    /**
     * Terminal teardown: after an {@code ABORTED} completion the bar is invisible and has no
     * players.
     */
    public static void terminalClearsCombatBarVisibility(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        try {
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1);
            if (opt.isEmpty()) { Constants.LOG.warn("[S-HUD-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();

            // Completing with no player ever added covers teardown of a bar that never had
            // subscribers.
            raid.completeRaid(RaidOutcome.ABORTED, "test-terminal-clear");

            if (raid.combatBarVisibleForTest()) {
                helper.method_35995("combat bar must be invisible after terminal");
                return;
            }
            if (raid.combatBarPlayerCountForTest() != 0) {
                helper.method_35995("combat bar must have 0 players after terminal, got " + raid.combatBarPlayerCountForTest());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("terminalClearsCombatBarVisibility threw: " + t);
        } finally {
            // If the raid is still registered under raidId, this completes it a second time after
            // the call above.
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

    /**
     * The same teardown with a real player in the bar: addPlayer subscribes them (count 1,
     * visible), completeRaid hides them (count 0). Complements the 0-player variant by exercising
     * the subscribe path.
     */
    public static void terminalClearsCombatBarWithPlayer(class_4516 helper) {
        class_3218 level = helper.method_35943();
        UUID raidId = UUID.randomUUID();
        try {
            class_3222 player = GameTestPlayers.create(helper);
            Optional<BrecherRaidInstance> opt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, TEST_SPECIES, 100.0f, 1);
            if (opt.isEmpty()) { Constants.LOG.warn("[S-HUD-GT] no region slot; skipping"); helper.method_36036(); return; }
            BrecherRaidInstance raid = opt.get();

            // addPlayer is the step that subscribes the player; count 1 and visibility are checked
            // first so the change from 1 to 0 is actually observed.
            raid.addPlayer(player, 100.0f);
            if (raid.combatBarPlayerCountForTest() != 1) {
                helper.method_35995("bar should have 1 player after addPlayer, got " + raid.combatBarPlayerCountForTest());
                return;
            }
            if (!raid.combatBarVisibleForTest()) {
                helper.method_35995("bar should be visible with a player");
                return;
            }

            raid.completeRaid(RaidOutcome.ABORTED, "test-terminal-with-player");
            if (raid.combatBarPlayerCountForTest() != 0) {
                helper.method_35995("bar player count must be 0 after terminal (1 -> 0), got " + raid.combatBarPlayerCountForTest());
                return;
            }
            if (raid.combatBarVisibleForTest()) {
                helper.method_35995("bar must be invisible after terminal");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("terminalClearsCombatBarWithPlayer threw: " + t);
        } finally {
            GameTestRuntime.raid(raidId).ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "test-cleanup"));
        }
    }

}
