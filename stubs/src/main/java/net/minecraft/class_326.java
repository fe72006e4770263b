// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColorProvider (intermediary class_326): not the real game; only what the mod calls.
package net.minecraft;

/** The tint (ARGB) of an item stack's tint layer. */
@FunctionalInterface
public interface class_326 {
    int getColor(class_1799 stack, int tintIndex);
}
