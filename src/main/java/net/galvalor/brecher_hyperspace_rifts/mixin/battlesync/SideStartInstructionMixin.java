/*
 * Runs before a side-start instruction and, in a raid battle, takes the side number and condition
 * name from the message. It keeps only conditions found in BrecherConditions' screen, hazard or
 * tailwind sets. For each battle the raid hands to the callback, it adds a context of the matching
 * type with the effect's id to side 1 or side 2 and broadcasts the start text. This is the adding
 * counterpart of the side-end hook, and both use the same side and condition parsing.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.SideStartInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BrecherConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors {@code |-sidestart|} onto the matching SCREEN/HAZARD/TAILWIND
 * context of the affected side in each synced battle, if the condition is one
 * of the tracked ones, and broadcasts the side-start message.
 */
@Mixin(value = SideStartInstruction.class, remap = false)
public abstract class SideStartInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onSideStart(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_SIDE_CONDITIONS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // The hook needs the battle to pass the raid's boss check even though the message targets
        // a side rather than the boss itself.
        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return;

        String sideStr = getMessage().argumentAt(0);
        // Fewer than two characters would make charAt(1) throw, so such tokens end the hook; for
        // "p2" the side read is '2'.
        if (sideStr == null || sideStr.length() < 2) return;
        char side = sideStr.charAt(1);
        Effect effect = getMessage().effectAt(1);
        if (effect == null) return;

        // Only the text after the last space counts, lowercased. For example, "move: Stealth Rock"
        // becomes "rock" before it is looked up in the condition sets.
        String raw = effect.getRawData();
        int lastSpace = raw.lastIndexOf(' ');
        String sideCondition = (lastSpace == -1 ? raw : raw.substring(lastSpace + 1)).toLowerCase();

        BattleContext.Type type;
        // The first set that contains the name decides the context type; the order is SCREENS,
        // then HAZARDS, then TAILWIND.
        if (BrecherConditions.SCREENS.contains(sideCondition)) type = BattleContext.Type.SCREEN;
        else if (BrecherConditions.HAZARDS.contains(sideCondition)) type = BattleContext.Type.HAZARD;
        else if (BrecherConditions.TAILWIND.contains(sideCondition)) type = BattleContext.Type.TAILWIND;
        else return; // not a tracked side condition

        final char finalSide = side;
        String effId = effect.getId();
        // Only '1' selects side1; any other character falls through to side2.
        if (finalSide == '1') {
            raid.updateBattleContext(battle, b -> {
                // Each battle stamps the new context with its own current turn, so the same
                // condition can carry different turn numbers across battles.
                b.getSide1().getContextManager().add(new BasicContext(effId, b.getTurn(), type, null));
                // The language key joins a fixed prefix with the effect id, such as
                // "sidestart.ally." followed by the id.
                b.broadcastChatMessage(LocalizationUtilsKt.battleLang("sidestart.ally." + effId));
            });
        } else {
            raid.updateBattleContext(battle, b -> {
                b.getSide2().getContextManager().add(new BasicContext(effId, b.getTurn(), type, null));
                b.broadcastChatMessage(LocalizationUtilsKt.battleLang("sidestart.opponent." + effId));
            });
        }
    }
}
