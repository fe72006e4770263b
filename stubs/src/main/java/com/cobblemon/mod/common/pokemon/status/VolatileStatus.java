// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.status.VolatileStatus: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon.status;

import com.cobblemon.mod.common.api.pokemon.status.Status;

import net.minecraft.class_2960;

/** A status that lasts only while the Pokémon is in battle (confusion, yawn, ...). */
public class VolatileStatus extends Status {
    public VolatileStatus(class_2960 name, String showdownName) { super(name, showdownName); }
}
