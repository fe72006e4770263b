// Stand-in for Minecraft's net.minecraft.text.MutableText (intermediary class_5250): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A text whose style and siblings can be changed. */
public class class_5250 implements class_2561 {
    /** What a text says before style and siblings. */
    public sealed interface Content permits Literal, Translatable {
        String resolve();
    }

    public record Literal(String text) implements Content {
        @Override public String resolve() { return text; }
    }

    /** A translation key with optional fallback and arguments ("%s", "%d", "%1$s" and "%%" are filled in). */
    public record Translatable(String key, String fallback, Object[] args) implements Content {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

        @Override public String resolve() {
            String pattern = class_2477.getInstance().get(key, fallback != null ? fallback : key);
            StringBuilder sb = new StringBuilder();
            Matcher m = ARG.matcher(pattern);
            int next = 0, last = 0;
            while (m.find()) {
                sb.append(pattern, last, m.start());
                last = m.end();
                if ("%".equals(m.group(2))) { sb.append('%'); continue; }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    Object a = args[index];
                    // A text argument is flattened to its plain string, so its style and siblings
                    // are lost, whereas the game keeps argument texts with their own style.
                    sb.append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
                } else {
                    // An out-of-range placeholder stays as written here, whereas the game treats
                    // it as a format error and shows the whole unfilled pattern.
                    sb.append(m.group());
                }
            }
            return sb.append(pattern.substring(last)).toString();
        }

        @Override public boolean equals(Object o) {
            return o instanceof Translatable t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
        }
        @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
        @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
    }

    private final Content content;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(Content content) { this.content = content; }

    @Override public String contentString() { return content.resolve(); }

    @Override public class_2583 getStyle() { return style; }

    /**
     * The list returned here cannot be modified, unlike the game's, which hands back the live
     * sibling list.
     */
    @Override public List<class_2561> getSiblings() { return Collections.unmodifiableList(siblings); }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 f) {
        style = style.withFormatting(f);
        return this;
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... fs) {
        for (class_124 f : fs) method_27692(f);
        return this;
    }

    /** styled(op) */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        style = op.apply(style);
        return this;
    }

    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(content);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(content, style, siblings); }

    /** The plain string (what a player reads). */
    @Override public String toString() { return getString(); }
}
