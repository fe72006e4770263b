// Stand-in for Minecraft's net.minecraft.text.Style (intermediary class_2583): not the real game; only what the mod calls.
package net.minecraft;

/** An immutable text style: colour and bold/italic/underline/strikethrough/obfuscated (null = inherit). */
public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public class_5251 getColor() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public boolean isStrikethrough() { return Boolean.TRUE.equals(strikethrough); }
    public boolean isObfuscated() { return Boolean.TRUE.equals(obfuscated); }

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated); }

    /** withColor(int rgb) */
    public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }

    /** withBold */
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, underlined, strikethrough, obfuscated); }

    /** withFormatting: a colour replaces the colour, a modifier turns it on. */
    public class_2583 withFormatting(class_124 f) {
        if (f.isColor()) return method_27703(class_5251.fromFormatting(f));
        return switch (f) {
            case field_1067 -> method_10982(true);
            default -> this;
        };
    }

    /** This style with unset values taken from a parent style. */
    public class_2583 withParent(class_2583 parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }

    public boolean isEmpty() { return this.equals(EMPTY); }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(s.color, color) && java.util.Objects.equals(s.bold, bold)
                && java.util.Objects.equals(s.italic, italic) && java.util.Objects.equals(s.underlined, underlined)
                && java.util.Objects.equals(s.strikethrough, strikethrough) && java.util.Objects.equals(s.obfuscated, obfuscated);
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
