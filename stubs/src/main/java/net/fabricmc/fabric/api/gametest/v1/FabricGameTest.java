// Stand-in for Fabric API's net.fabricmc.fabric.api.gametest.v1.FabricGameTest: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.gametest.v1;

/**
 * Marks a class of game tests named by a {@code fabric-gametest} entry point; its
 * {@code @class_6302} methods are the tests the host's game-test runner runs.
 */
public interface FabricGameTest {
}
