/*
 * Registers the four cheer checks as Fabric game tests. Each annotated method passes its helper
 * unchanged to the matching static method in CheerGameTestLogic, which does all raid setup,
 * assertions, pass or fail reporting and cleanup, so this class holds no state. Every test uses
 * the same empty template and the value 100.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/** Fabric gametest entry. */
public class CheerGameTestsFabric implements FabricGameTest {

    /**
     * Runs the per-player cheer budget check, where one player's spent cheers must not reduce
     * another's.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void cheerBudgetPerPlayerEnforced(class_4516 helper) {
        CheerGameTestLogic.cheerBudgetPerPlayerEnforced(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void silencedZeroBlocksCast(class_4516 helper) {
        CheerGameTestLogic.silencedZeroBlocksCast(helper);
    }

    /**
     * The only cheer test here that creates no raid; it checks the cost factor and item formula
     * alone.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void freeSpiritZeroesItemCost(class_4516 helper) {
        CheerGameTestLogic.freeSpiritZeroesItemCost(helper);
    }

    /**
     * Needs a real server player, which the logic method creates itself.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void consumptionRespectsWaiverWithPlayer(class_4516 helper) {
        CheerGameTestLogic.consumptionRespectsWaiverWithPlayer(helper);
    }

}
