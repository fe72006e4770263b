// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ErroredBattleStart: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import java.util.List;

import kotlin.jvm.functions.Function1;

import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class ErroredBattleStart extends BattleStartResult {
    private final List<BattleStartError> errors;

    public ErroredBattleStart(List<BattleStartError> errors) { this.errors = List.copyOf(errors); }

    public List<BattleStartError> getErrors() { return errors; }

    /** Sends each error's message, passed through {@code transformer}, to the player. */
    public void sendTo(class_3222 player, Function1<class_5250, class_5250> transformer) {
        for (BattleStartError e : errors) player.method_7353(transformer.invoke(e.getMessage()), false);
    }
}
