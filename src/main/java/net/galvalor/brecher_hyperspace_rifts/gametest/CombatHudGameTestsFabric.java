/*
 * Registers the three combat bar checks as Fabric game tests. Each method only forwards its helper
 * to CombatHudGameTestLogic, which creates the raid, asserts on the bar and aborts the raid
 * afterwards, all on the empty template with the value 100.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/** Fabric gametest entry for the combat HUD tests. */
public class CombatHudGameTestsFabric implements FabricGameTest {
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void hpSyncDrivesCombatBarProgress(class_4516 helper) {
        CombatHudGameTestLogic.hpSyncDrivesCombatBarProgress(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void terminalClearsCombatBarVisibility(class_4516 helper) {
        CombatHudGameTestLogic.terminalClearsCombatBarVisibility(helper);
    }

    /**
     * Adds a real player before the teardown, unlike the zero-player variant above.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void terminalClearsCombatBarWithPlayer(class_4516 helper) {
        CombatHudGameTestLogic.terminalClearsCombatBarWithPlayer(helper);
    }

}
