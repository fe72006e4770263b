// Stand-in for Minecraft's net.minecraft.recipe.RecipeSerializer (intermediary class_1865): not the real game; only what the mod calls.
package net.minecraft;

/** Reads a recipe of one "type" from its datapack JSON; registered in Registries.RECIPE_SERIALIZER. */
public interface class_1865<T extends class_1860<?>> extends net.minecraft.world.item.crafting.RecipeSerializer<T> { // (H10: Mojang name)
    /** codec: reads the recipe object (the "type" key is ignored). */
    com.mojang.serialization.MapCodec<T> method_53736();

    /** packetCodec: sends the recipe to clients. */
    class_9139<class_9129, T> method_56104();
}
