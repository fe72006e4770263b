// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.Moves: not the real mod; only what the mod calls.
// The known moves are the "moves" object of the stand-in data file.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.standin.StandInData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Kotlin object. */
public final class Moves {
    public static final Moves INSTANCE = new Moves();
    private static Map<String, MoveTemplate> byName;

    private Moves() {}

    private static synchronized Map<String, MoveTemplate> all() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : StandInData.object("moves").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                String n = e.getKey().toLowerCase(Locale.ROOT);
                byName.put(n, new MoveTemplate(n, o.get("pp").getAsInt()));
            }
        }
        return byName;
    }

    /** The move with this Showdown-style name ("flamethrower"; case, spaces and dashes ignored), or null. */
    public static MoveTemplate getByName(String name) {
        if (name == null) return null;
        return all().get(name.toLowerCase(Locale.ROOT).replace(" ", "").replace("-", "").replace("_", ""));
    }
}
