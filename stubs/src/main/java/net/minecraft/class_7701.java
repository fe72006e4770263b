// Stand-in for Minecraft's net.minecraft.resource.featuretoggle.FeatureFlags (intermediary class_7701): not the real game; only what the mod calls.
package net.minecraft;

/** The feature flags. */
public final class class_7701 {
    private class_7701() {}

    /** DEFAULT_ENABLED_FEATURES: vanilla only. */
    public static final class_7699 field_40183 = new class_7699(java.util.Set.of("minecraft:vanilla"));
}
