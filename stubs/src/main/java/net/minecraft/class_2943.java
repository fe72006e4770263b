// Stand-in for Minecraft's net.minecraft.entity.data.TrackedDataHandlerRegistry (intermediary class_2943): not the real game; only what the mod calls.
package net.minecraft;

/** The handlers of the tracked value types the mod uses. */
public final class class_2943 {
    public static final class_2941<Boolean> field_13323 = class_2941.immutable();
    public static final class_2941<Integer> field_13327 = class_2941.immutable();
    public static final class_2941<Long> field_39965 = class_2941.immutable();
    public static final class_2941<String> field_13326 = class_2941.immutable();
    /** FLOAT (used by Cobblemon's stand-in PokemonEntity). */
    public static final class_2941<Float> field_13320 = class_2941.immutable();

    private class_2943() {
    }
}
