/*
 * Registers two combat HUD game tests with NeoForge. Each method only passes its GameTestHelper to
 * the same-named static method of CombatHudGameTestLogic, which must finish within 100 ticks.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template empty is resolved without a prefix in this namespace.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class CombatHudGameTestsNeoForge {

    @GameTest(template = "empty", timeoutTicks = 100)
    public void hpSyncDrivesCombatBarProgress(GameTestHelper h) {
        CombatHudGameTestLogic.hpSyncDrivesCombatBarProgress(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void terminalClearsCombatBarVisibility(GameTestHelper h) {
        CombatHudGameTestLogic.terminalClearsCombatBarVisibility(h);
    }
}
