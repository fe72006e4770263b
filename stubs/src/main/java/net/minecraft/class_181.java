// Stand-in for Minecraft's net.minecraft.loot.context.LootContextParameters (intermediary class_181): not the real game; only what the mod calls.
package net.minecraft;

public final class class_181 {
    private class_181() {}

    /** THIS_ENTITY */
    public static final class_169<class_1297> field_1226 = new class_169<>("this_entity");
    /** ORIGIN */
    public static final class_169<class_243> field_24424 = new class_169<>("origin");
    /** BLOCK_STATE */
    public static final class_169<class_2680> field_1224 = new class_169<>("block_state");
    /** BLOCK_ENTITY */
    public static final class_169<class_2586> field_1228 = new class_169<>("block_entity");
    /** TOOL */
    public static final class_169<class_1799> field_1229 = new class_169<>("tool");
}
