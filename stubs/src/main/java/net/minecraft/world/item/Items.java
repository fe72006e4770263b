// Stand-in for Minecraft's net.minecraft.world.item.Items, the Mojang name of intermediary class_1802: not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/** The game's items under their Mojang names (the same objects as class_1802's). */
public final class Items {
    public static final class_1792 STICK = class_1802.field_8600;

    private Items() {
    }
}
