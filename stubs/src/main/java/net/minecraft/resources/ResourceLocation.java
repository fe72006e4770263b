// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, the Mojang name of intermediary class_2960 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.resources;

import net.minecraft.class_2960;

/** Every class_2960 is a ResourceLocation; a ResourceLocation made here is a class_2960. */
public interface ResourceLocation {
    static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }
}
