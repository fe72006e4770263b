// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags, the Mojang name of intermediary class_7701: not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.flag;

import net.minecraft.class_7699;
import net.minecraft.class_7701;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static final class_7699 DEFAULT_FLAGS = class_7701.field_40183;
}
