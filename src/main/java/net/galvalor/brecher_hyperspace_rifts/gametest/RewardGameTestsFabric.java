/*
 * Registers the four reward game tests with Fabric's game test API; each method only forwards its
 * helper to the static body of the same name in RewardGameTestLogic.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public class RewardGameTestsFabric implements FabricGameTest {
    /**
     * All four tests share the empty structure template from Fabric's game test API, so each test
     * builds its own player and inventory state in code.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty",
            method_35932 = 100)
    public void shippedTablesEvaluateDeterministically(class_4516 helper) {
        RewardGameTestLogic.shippedTablesEvaluateDeterministically(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty",
            method_35932 = 100)
    public void payoutOverflowStaysInPlayerTransactionState(class_4516 helper) {
        RewardGameTestLogic.payoutOverflowStaysInPlayerTransactionState(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty",
            method_35932 = 100)
    public void payoutPartialInventoryStoresOnlyRemainder(class_4516 helper) {
        RewardGameTestLogic.payoutPartialInventoryStoresOnlyRemainder(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty",
            method_35932 = 100)
    public void currencySpendIsExactAndFailClosed(class_4516 helper) {
        RewardGameTestLogic.currencySpendIsExactAndFailClosed(helper);
    }
}
