// Stand-in for Cobblemon's com.cobblemon.mod.common.api.types.ElementalType: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalType {
    private static final Map<String, ElementalType> BY_NAME = new LinkedHashMap<>();

    private final String name;

    private ElementalType(String name) { this.name = name; }

    /** The type's colour as 0xRRGGBB. */
    public int getHue() {
        return switch (name) {
            case "normal" -> 0xDDCCAA; case "fire" -> 0xFF6633; case "water" -> 0x4499FF; case "grass" -> 0x77CC55;
            case "electric" -> 0xFFCC33; case "ice" -> 0x66CCFF; case "fighting" -> 0xBB5544; case "poison" -> 0xAA5599;
            case "ground" -> 0xDDBB55; case "flying" -> 0x8899FF; case "psychic" -> 0xFF5599; case "bug" -> 0xAABB22;
            case "rock" -> 0xBBAA66; case "ghost" -> 0x6666BB; case "dragon" -> 0x7766EE; case "dark" -> 0x775544;
            case "steel" -> 0xAAAABB; case "fairy" -> 0xEE99EE; default -> 0xFFFFFF;
        };
    }

    /** The type's name, e.g. "fire". */
    public String getName() { return name; }

    /** The one instance per type name (used by the stand-in species loader and tera types). */
    public static synchronized ElementalType of(String name) {
        return BY_NAME.computeIfAbsent(name.toLowerCase(Locale.ROOT), ElementalType::new);
    }

    @Override public String toString() { return name; }
}
