// Stand-in for Cobblemon's com.cobblemon.mod.common.config.CobblemonConfig: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.config;

/** The config values the mod reads, with Cobblemon's defaults. */
public class CobblemonConfig {
    private float defaultFleeDistance = 16.0F;
    private float battleWildMaxDistance = 12.0F;

    /** Blocks a player may go from a wild Pokémon before the battle counts as fled. */
    public float getDefaultFleeDistance() { return defaultFleeDistance; }
    /** Blocks from which a player may start a battle with a wild Pokémon. */
    public float getBattleWildMaxDistance() { return battleWildMaxDistance; }
}
