// Stand-in for Minecraft's net.minecraft.recipe.book.CraftingRecipeCategory (intermediary class_7710): not the real game; only what the mod calls.
package net.minecraft;

/** The recipe-book tab a crafting recipe shows under. */
public enum class_7710 {
    /** BUILDING */ field_40249,
    /** REDSTONE */ field_40250,
    /** EQUIPMENT */ field_40252,
    /** MISC */ field_40251
}
