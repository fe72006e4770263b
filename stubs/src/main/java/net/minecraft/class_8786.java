// Stand-in for Minecraft's net.minecraft.recipe.RecipeEntry (intermediary class_8786): not the real game; only what the mod calls.
package net.minecraft;

/** A loaded recipe and its id (comp_1932 id, comp_1933 value). */
public record class_8786<T extends class_1860<?>>(class_2960 comp_1932, T comp_1933) {
}
