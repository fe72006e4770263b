// Stand-in for Minecraft's net.minecraft.recipe.CraftingRecipe (intermediary class_3955): not the real game; only what the mod calls.
package net.minecraft;

/** A recipe made in a crafting grid. */
public interface class_3955 extends class_1860<class_9694> {
    /** getCategory */
    class_7710 method_45441();
}
