// Stand-in for Minecraft's net.minecraft.loot.context.LootContextTypes (intermediary class_173): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Set;

public final class class_173 {
    private class_173() {}

    /** CHEST */
    public static final class_176 field_1179 = new class_176("chest",
            Set.of(class_181.field_24424), Set.of(class_181.field_1226));
    /** BLOCK */
    public static final class_176 field_1172 = new class_176("block",
            Set.of(class_181.field_1224, class_181.field_24424, class_181.field_1229),
            Set.of(class_181.field_1226, class_181.field_1228));
}
