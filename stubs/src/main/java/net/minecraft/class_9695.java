// Stand-in for Minecraft's net.minecraft.recipe.input.RecipeInput (intermediary class_9695): not the real game; only what the mod calls.
package net.minecraft;

/** The stacks a recipe is matched against. */
public interface class_9695 {
    /** getStackInSlot */
    class_1799 method_59984(int slot);

    /** getSize */
    int method_59983();
}
