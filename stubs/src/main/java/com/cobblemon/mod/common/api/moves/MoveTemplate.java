// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.MoveTemplate: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    private final String name;
    private final int pp;

    public MoveTemplate(String name, int pp) {
        this.name = name;
        this.pp = pp;
    }

    /** Base PP. */
    public int getPp() { return pp; }

    /** A move instance with this much current PP and this many PP-up stages. */
    public Move create(int currentPp, int raisedPpStages) {
        return new Move(this, currentPp, raisedPpStages);
    }

    @Override public String toString() { return name; }
}
