// Stand-in for Cobblemon's com.cobblemon.mod.common.util.LocalizationUtilsKt: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.util;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class LocalizationUtilsKt {
    private LocalizationUtilsKt() {}

    /** Translatable text "cobblemon.<key>". */
    public static class_5250 lang(String key, Object... args) {
        return class_2561.method_43469("cobblemon." + key, args);
    }

    /** Translatable text "cobblemon.battle.<key>". */
    public static class_5250 battleLang(String key, Object... args) {
        return lang("battle." + key, args);
    }
}
