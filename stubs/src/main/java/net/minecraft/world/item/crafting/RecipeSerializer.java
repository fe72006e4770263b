// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer, the Mojang name of intermediary class_1865 (which extends this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item.crafting;

/** Every class_1865 serializer is a RecipeSerializer. */
public interface RecipeSerializer<T> {
}
