// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleFormat: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

/** Battle rules: Showdown format id and active slots per actor. */
public class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String showdownId;
    private final int battleType;

    public BattleFormat(String showdownId, int activeSlots) {
        this.showdownId = showdownId;
        this.battleType = activeSlots;
    }

    public String getShowdownId() { return showdownId; }
    /** Active Pokémon per actor (1 for singles). */
    public int getActiveSlots() { return battleType; }

    public static final class Companion {
        private static final BattleFormat GEN_9_SINGLES = new BattleFormat("gen9customgame", 1);
        private Companion() {}
        public BattleFormat getGEN_9_SINGLES() { return GEN_9_SINGLES; }
    }
}
