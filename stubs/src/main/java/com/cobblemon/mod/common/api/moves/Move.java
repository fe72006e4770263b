// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.Move: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final MoveTemplate template;
    private int currentPp;
    private final int raisedPpStages;

    public Move(MoveTemplate template, int currentPp, int raisedPpStages) {
        this.template = template;
        this.currentPp = currentPp;
        this.raisedPpStages = raisedPpStages;
    }

    public MoveTemplate getTemplate() { return template; }
    public int getCurrentPp() { return currentPp; }
    /** Base PP raised by 20% per PP-up stage. */
    public int getMaxPp() { return template.getPp() + template.getPp() * raisedPpStages / 5; }
    public void setCurrentPp(int pp) { this.currentPp = Math.max(0, Math.min(getMaxPp(), pp)); }
}
