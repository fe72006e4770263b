/*
 * Registers four convergence portal game tests with NeoForge, forwarding each GameTestHelper to
 * ConvergencePortalGameTestLogic from the convergence package. The registration methods hold no
 * state and only choose the template and the timeout.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergencePortalGameTestLogic;

/**
 * NeoForge registration of the convergence portal game tests.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class ConvergenceGameTestsNeoForge {

    @GameTest(template = "empty", timeoutTicks = 100)
    public void presentationAndTargetLifecycle(GameTestHelper helper) {
        ConvergencePortalGameTestLogic.presentationAndTargetLifecycle(helper);
    }

    /**
     * This test and the removal test get 200 ticks, ten seconds at 20 ticks per second. That is
     * twice the budget of the other two tests before the framework times them out.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public void terminalOutcomesAndReplacementSafety(GameTestHelper helper) {
        ConvergencePortalGameTestLogic.terminalOutcomesAndReplacementSafety(helper);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void chunkReloadReconstructsPresentation(GameTestHelper helper) {
        ConvergencePortalGameTestLogic.chunkReloadReconstructsPresentation(helper);
    }

    @GameTest(template = "empty", timeoutTicks = 200)
    public void removalAbortsRaidAndPreservesCooldown(GameTestHelper helper) {
        ConvergencePortalGameTestLogic.removalAbortsRaidAndPreservesCooldown(helper);
    }
}
