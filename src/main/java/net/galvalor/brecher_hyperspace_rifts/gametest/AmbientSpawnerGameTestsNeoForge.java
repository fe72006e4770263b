/*
 * Registers five ambient-spawner and omen game tests with the NeoForge game test framework. Each
 * is a one-line method that hands its GameTestHelper to the matching static method of
 * AmbientSpawnerGameTestLogic, which does all of the work.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The holder places these tests under the brecher_hyperspace_rifts namespace, and turning the
 * prefix off makes template empty resolve as written, with no class name added.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class AmbientSpawnerGameTestsNeoForge {

    /**
     * At 20 ticks per second, a 20-tick timeout gives the logic one second to call succeed or
     * fail.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void ambientSpawnerDefaultOnCadenceConfigGate(GameTestHelper h) {
        AmbientSpawnerGameTestLogic.defaultOnCadenceConfigGate(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void ambientSpawnerPoolSizePreventsPlacement(GameTestHelper h) {
        AmbientSpawnerGameTestLogic.poolSizePreventsPlacement(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void ambientSpawnerProtectionRadiusRejectsSpawn(GameTestHelper h) {
        AmbientSpawnerGameTestLogic.protectionRadiusRejectsSpawn(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void omenUsesAuthoritativeRecord(GameTestHelper h) {
        AmbientSpawnerGameTestLogic.omenUsesAuthoritativeRecord(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void omenRejectsMismatchedRecordLocation(GameTestHelper h) {
        AmbientSpawnerGameTestLogic.omenRejectsMismatchedRecordLocation(h);
    }
}
