// Stand-in for Minecraft's net.minecraft.nbt.NbtElement (intermediary class_2520): not the real game; only what the mod calls.
package net.minecraft;

/** An NBT value. Type ids as in the game. */
public interface class_2520 {
    byte END_TYPE = 0, BYTE_TYPE = 1, SHORT_TYPE = 2, INT_TYPE = 3, LONG_TYPE = 4, FLOAT_TYPE = 5, DOUBLE_TYPE = 6,
            BYTE_ARRAY_TYPE = 7, STRING_TYPE = 8, LIST_TYPE = 9, COMPOUND_TYPE = 10, INT_ARRAY_TYPE = 11,
            LONG_ARRAY_TYPE = 12;
    /** Matches any numeric type in contains(key, type). */
    int NUMBER_TYPE = 99;

    byte getType();

    /** A deep copy (immutable values return themselves). */
    class_2520 copy();

    /** The value as a string: plain text for strings, SNBT otherwise. */
    default String asString() { return toString(); }
}
