// Stand-in for Minecraft's net.minecraft.util.Formatting (intermediary class_124): not the real game; only what the mod calls.
package net.minecraft;

/** Chat formatting codes: colours (with their RGB) and modifiers. */
public enum class_124 {
    /** GOLD */ field_1065("gold", '6', 0xFFAA00),
    /** GRAY */ field_1080("gray", '7', 0xAAAAAA),
    /** DARK_GRAY */ field_1063("dark_gray", '8', 0x555555),
    /** GREEN */ field_1060("green", 'a', 0x55FF55),
    /** AQUA */ field_1075("aqua", 'b', 0x55FFFF),
    /** RED */ field_1061("red", 'c', 0xFF5555),
    /** LIGHT_PURPLE */ field_1076("light_purple", 'd', 0xFF55FF),
    /** YELLOW */ field_1054("yellow", 'e', 0xFFFF55),
    /** WHITE */ field_1068("white", 'f', 0xFFFFFF),
    /** BOLD */ field_1067("bold", 'l', null);

    private final String name;
    private final char code;
    private final Integer color;

    class_124(String name, char code, Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public String getName() { return name; }

    public char getCode() { return code; }

    public boolean isColor() { return color != null; }

    /** The RGB colour, or null for modifiers. */
    public Integer getColorValue() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
