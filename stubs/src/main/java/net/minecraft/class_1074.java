// Stand-in for Minecraft's net.minecraft.client.resource.language.I18n (intermediary class_1074): not the real game; only what the mod calls.
package net.minecraft;

import java.util.IllegalFormatException;

/** Client-side translation through the language store. */
public final class class_1074 {
    private class_1074() {
    }

    /** translate: the key's translation with the arguments formatted in (the key itself when unknown). */
    public static String method_4662(String key, Object... args) {
        String pattern = class_2477.getInstance().get(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /** hasTranslation */
    public static boolean method_4663(String key) {
        return class_2477.getInstance().hasTranslation(key);
    }
}
