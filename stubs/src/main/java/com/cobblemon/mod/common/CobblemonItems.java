// Stand-in for Cobblemon's com.cobblemon.mod.common.CobblemonItems: not the real mod; only what the mod needs.
// The mod looks Cobblemon's held items up by id in the item registry (boss builds and anomalies name
// "cobblemon:leftovers"); they register when this class loads (before the registries freeze).
package com.cobblemon.mod.common;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    public static final class_1792 LEFTOVERS = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "leftovers"), new class_1792(new class_1792.class_1793().method_7889(1)));

    private CobblemonItems() {}
}
