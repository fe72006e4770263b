// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleStartError: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_5250;

/** Why a battle could not start, as text for the players. */
public class BattleStartError {
    private final class_5250 message;

    public BattleStartError(class_5250 message) { this.message = message; }

    public class_5250 getMessage() { return message; }
}
