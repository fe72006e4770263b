// Stand-in for Minecraft's net.minecraft.inventory.InventoryChangedListener (intermediary class_1265): not the real game; only what the mod calls.
package net.minecraft;

/** Told when a SimpleInventory is marked dirty. */
@FunctionalInterface
public interface class_1265 {
    /** onInventoryChanged */
    void method_5453(class_1263 sender);
}
