/*
 * Registers four reward and currency game tests with NeoForge. Each passes its helper to the
 * matching static method of RewardGameTestLogic, using template empty and a 100-tick timeout.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Turning off the template prefix lets these tests share the plain empty template instead of a
 * class-named one.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class RewardGameTestsNeoForge {

    /**
     * The result comes only from the logic method; the helper is handed over unchanged.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void shippedTablesEvaluateDeterministically(GameTestHelper helper) {
        RewardGameTestLogic.shippedTablesEvaluateDeterministically(helper);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void payoutOverflowStaysInPlayerTransactionState(GameTestHelper helper) {
        RewardGameTestLogic.payoutOverflowStaysInPlayerTransactionState(helper);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void payoutPartialInventoryStoresOnlyRemainder(GameTestHelper helper) {
        RewardGameTestLogic.payoutPartialInventoryStoresOnlyRemainder(helper);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void currencySpendIsExactAndFailClosed(GameTestHelper helper) {
        RewardGameTestLogic.currencySpendIsExactAndFailClosed(helper);
    }
}
