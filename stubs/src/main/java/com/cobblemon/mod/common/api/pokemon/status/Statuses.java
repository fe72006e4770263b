// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.status.Statuses: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokemon.status;

import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.VolatileStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;

/** Kotlin object: the known statuses, found by Showdown name ("par") or name ("paralysis", "cobblemon:paralysis"). */
public final class Statuses {
    public static final Statuses INSTANCE = new Statuses();
    private static List<Status> all;

    private Statuses() {}

    private static synchronized List<Status> all() {
        if (all == null) {
            all = new ArrayList<>();
            String[][] persistent = {{"poison", "psn"}, {"poison_badly", "tox"}, {"paralysis", "par"},
                    {"sleep", "slp"}, {"frozen", "frz"}, {"burn", "brn"}};
            for (String[] p : persistent) all.add(new PersistentStatus(class_2960.method_60655("cobblemon", p[0]), p[1]));
            String[] vol = {"confusion", "yawn", "taunt", "encore", "leechseed", "substitute", "curse",
                    "attract", "torment", "disable", "perishsong", "focusenergy", "ingrain", "aquaring"};
            for (String v : vol) all.add(new VolatileStatus(class_2960.method_60655("cobblemon", v), v));
        }
        return all;
    }

    /** The status with this Showdown name or name, or null. */
    public static Status getStatus(String name) {
        if (name == null) return null;
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.startsWith("cobblemon:")) n = n.substring("cobblemon:".length());
        for (Status s : all()) {
            if (s.getShowdownName().equals(n) || s.getName().method_12832().equals(n)) return s;
        }
        return null;
    }
}
