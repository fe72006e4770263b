// Stand-in for Minecraft's net.minecraft.resource.featuretoggle.FeatureSet (intermediary class_7699): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Set;

/** A set of feature flag names. */
public record class_7699(Set<String> flags) {
}
