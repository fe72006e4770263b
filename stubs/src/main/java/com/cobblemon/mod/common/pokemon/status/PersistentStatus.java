// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.status.PersistentStatus: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon.status;

import com.cobblemon.mod.common.api.pokemon.status.Status;

import net.minecraft.class_2960;

/** A status that stays on the Pokémon after battle (burn, paralysis, ...). */
public class PersistentStatus extends Status {
    public PersistentStatus(class_2960 name, String showdownName) { super(name, showdownName); }
}
