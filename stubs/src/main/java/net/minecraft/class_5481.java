// Stand-in for Minecraft's net.minecraft.text.OrderedText (intermediary class_5481): not the real game; only what the mod calls.
package net.minecraft;

import java.util.function.BiConsumer;

/** A text already resolved into styled runs (what a line of drawn text is). */
@FunctionalInterface
public interface class_5481 {
    /** Visits the runs in order: each with its full style and its characters. */
    void accept(BiConsumer<class_2583, String> visitor);

    /** The plain characters. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        accept((style, s) -> sb.append(s));
        return sb.toString();
    }
}
