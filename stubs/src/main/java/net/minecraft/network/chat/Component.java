// Stand-in for Minecraft's net.minecraft.network.chat.Component, the Mojang name of intermediary class_2561 (which extends this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.network.chat;

import net.minecraft.class_2561;

/** Every class_2561 text is a Component; a Component made here is a class_2561. */
public interface Component {
    static Component translatable(String key) {
        return class_2561.method_43471(key);
    }
}
