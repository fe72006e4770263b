// Stand-in for Minecraft's net.minecraft.screen.NamedScreenHandlerFactory (intermediary class_3908): not the real game; only what the mod calls.
package net.minecraft;

/** A menu factory with the title shown on its screen. */
public interface class_3908 extends class_1270 {
    class_2561 method_5476();
}
