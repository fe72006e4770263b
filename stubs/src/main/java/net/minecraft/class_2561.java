// Stand-in for Minecraft's net.minecraft.text.Text (intermediary class_2561): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * A chat text: literal or translatable content, a style and appended siblings. Translatable texts are
 * resolved through class_2477 (the en_us lang files on the class path) when read.
 */
public interface class_2561 extends net.minecraft.network.chat.Component { // (H10: Mojang name)
    /** The text's own content, without siblings, as plain characters. */
    String contentString();

    class_2583 getStyle();

    List<class_2561> getSiblings();

    /** copy: a mutable copy (content, style, siblings). */
    class_5250 method_27661();

    /** The whole text (content then siblings) as plain characters. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, s) -> sb.append(s), class_2583.EMPTY);
        return sb.toString();
    }

    /** Walks the styled runs: this content with its style over the parent's, then each sibling. */
    default void visit(BiConsumer<class_2583, String> visitor, class_2583 parent) {
        class_2583 style = getStyle().withParent(parent);
        String own = contentString();
        if (!own.isEmpty()) visitor.accept(style, own);
        for (class_2561 sibling : getSiblings()) sibling.visit(visitor, style);
    }

    /** The styled runs, fixed now (for drawing). */
    default class_5481 asOrderedText() {
        List<java.util.Map.Entry<class_2583, String>> runs = new ArrayList<>();
        visit((style, s) -> runs.add(java.util.Map.entry(style, s)), class_2583.EMPTY);
        return visitor -> runs.forEach(r -> visitor.accept(r.getKey(), r.getValue()));
    }

    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(new class_5250.Literal(text)); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(new class_5250.Literal("")); }

    /** translatable(key) */
    static class_5250 method_43471(String key) { return new class_5250(new class_5250.Translatable(key, null, new Object[0])); }

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_5250.Translatable(key, null, args)); }

    /** translatableWithFallback(key, fallback) */
    static class_5250 method_48321(String key, String fallback) { return new class_5250(new class_5250.Translatable(key, fallback, new Object[0])); }

    /** translatableWithFallback(key, fallback, args) */
    static class_5250 method_48322(String key, String fallback, Object... args) {
        return new class_5250(new class_5250.Translatable(key, fallback, args));
    }
}
