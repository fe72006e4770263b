// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper, the Mojang name of intermediary class_4516 (this is a class_4516): not the real game; only what the mod's NeoForge files call.
package net.minecraft.gametest.framework;

import net.minecraft.class_2338;
import net.minecraft.class_4516;
import net.minecraft.server.level.ServerLevel;

/** The NeoForge start's game-test runner hands each test one of these. */
public class GameTestHelper extends class_4516 {
    public GameTestHelper(ServerLevel level, class_2338 origin, int timeoutTicks) {
        super(level, origin, timeoutTicks);
    }

    /** Fails the test: throws its failure (method_35995). */
    public void fail(String message) {
        method_35995(message);
    }

    public void succeed() {
        method_36036();
    }

    public ServerLevel getLevel() {
        return (ServerLevel) method_35943();
    }
}
