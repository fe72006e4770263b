/*
 * Pairs each battle stat with its Showdown id and looks a constant up from an id by scanning all
 * values, giving empty for null or unknown ids.
 */
package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import java.util.Optional;

/** Battle stats keyed by their Showdown ids (atk/def/spa/spd/spe/accuracy/evasion). */
public enum BattleStat {
    ATK("atk"), DEF("def"), SPA("spa"), SPD("spd"), SPE("spe"),
    ACC("accuracy"), EVA("evasion");

    private final String showdownId;

    BattleStat(String showdownId) { this.showdownId = showdownId; }

    public String showdownId() { return showdownId; }

    public static Optional<BattleStat> fromShowdownId(String id) {
        if (id == null) return Optional.empty();
        // Matching is exact and case-sensitive, so "ATK" or "acc" find nothing.
        for (BattleStat s : values()) if (s.showdownId.equals(id)) return Optional.of(s);
        return Optional.empty();
    }
}
