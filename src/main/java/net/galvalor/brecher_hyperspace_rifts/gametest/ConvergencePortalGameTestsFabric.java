/*
 * Registers five convergence portal checks as Fabric game tests on the empty template. Each method
 * forwards its helper, unchanged, to the same-named static method in
 * ConvergencePortalGameTestLogic, which sits in the convergence package and holds all the test
 * logic. Only the second, fourth and fifth tests set the annotation's numeric value to 200; the
 * other two keep 100.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergencePortalGameTestLogic;

public final class ConvergencePortalGameTestsFabric implements FabricGameTest {
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void presentationAndTargetLifecycle(class_4516 helper) {
        ConvergencePortalGameTestLogic.presentationAndTargetLifecycle(helper);
    }
    /**
     * Set to 200, twice the value used by the presentation and chunk reload tests.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void terminalOutcomesAndReplacementSafety(class_4516 helper) {
        ConvergencePortalGameTestLogic.terminalOutcomesAndReplacementSafety(helper);
    }
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void chunkReloadReconstructsPresentation(class_4516 helper) {
        ConvergencePortalGameTestLogic.chunkReloadReconstructsPresentation(helper);
    }
    /**
     * Also set to 200, like the terminal outcomes test and the join validation test below.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void removalAbortsRaidAndPreservesCooldown(class_4516 helper) {
        ConvergencePortalGameTestLogic.removalAbortsRaidAndPreservesCooldown(helper);
    }
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void portalJoinValidationAndStaleSafety(class_4516 helper) {
        ConvergencePortalGameTestLogic.portalJoinValidationAndStaleSafety(helper);
    }
}
