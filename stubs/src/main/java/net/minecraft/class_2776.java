// Stand-in for Minecraft's net.minecraft.block.enums.StructureBlockMode (intermediary class_2776): not the real game; only what the mod calls.
package net.minecraft;

public enum class_2776 {
    /** SAVE */ field_12695("SAVE"),
    /** LOAD */ field_12697("LOAD"),
    /** CORNER */ field_12699("CORNER"),
    /** DATA */ field_12696("DATA");

    private final String name;

    class_2776(String name) { this.name = name; }

    /** The mode from its saved name ("SAVE", "LOAD", "CORNER", "DATA"); LOAD when unknown. */
    public static class_2776 byName(String name) {
        for (class_2776 m : values()) if (m.name.equals(name)) return m;
        return field_12697;
    }

    /** The saved name, as a structure block's NBT "mode" holds it; the block-state value is its lower case. */
    @Override
    public String toString() { return name; }
}
