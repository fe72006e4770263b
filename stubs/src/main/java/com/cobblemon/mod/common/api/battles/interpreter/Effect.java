// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.interpreter.Effect: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.interpreter;

import java.util.Locale;

/**
 * An effect named in a protocol argument: "move: Electric Terrain", "ability: Drizzle", "RainDance".
 * The id is the name lower-cased without spaces or dashes ("electricterrain").
 */
public class Effect {
    private final String rawData;
    private final String typelessData;
    private final String id;

    public Effect(String rawData) {
        this.rawData = rawData;
        int colon = rawData.indexOf(':');
        this.typelessData = (colon < 0 ? rawData : rawData.substring(colon + 1)).trim();
        this.id = typelessData.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public String getRawData() { return rawData; }
    public String getTypelessData() { return typelessData; }
    public String getId() { return id; }
}
