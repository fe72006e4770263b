// Stand-in for Minecraft's net.minecraft.item.ItemConvertible (intermediary class_1935): not the real game; only what the mod calls.
package net.minecraft;

/** Anything that stands for an item: items themselves and blocks (through their block item). */
public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
