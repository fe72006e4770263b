// Stand-in for Cobblemon's com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.net.messages.client.battle;

/** Tells a client the new health (absolute or ratio) of the Pokémon at a position ("p2a"). */
public class BattleHealthChangePacket {
    private final String pnx;
    private final float newHealth;
    private final Float newMaxHealth;

    public BattleHealthChangePacket(String pnx, float newHealth, Float newMaxHealth) {
        this.pnx = pnx;
        this.newHealth = newHealth;
        this.newMaxHealth = newMaxHealth;
    }

    @Override public String toString() { return "BattleHealthChange[" + pnx + " " + newHealth + "]"; }
}
