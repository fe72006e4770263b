// Stand-in for Minecraft's net.minecraft.screen.ScreenHandlerFactory (intermediary class_1270): not the real game; only what the mod calls.
package net.minecraft;

/** Builds the server-side menu a player opens. */
@FunctionalInterface
public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
