/*
 * Runs before a side-end instruction and, in a raid battle, reads which side the message names and
 * which condition ended. It maps that condition through BrecherConditions to a SCREEN, HAZARD or
 * TAILWIND context type. Through updateBattleContext, it then removes the context with the
 * effect's id from side 1 or side 2 of a given battle and broadcasts the matching localized
 * message there. Conditions in none of the three sets are ignored.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.SideEndInstruction;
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
 * Removes the matching screen / hazard / tailwind context from the affected
 * side in each synced battle and broadcasts the side-end message.
 */
@Mixin(value = SideEndInstruction.class, remap = false)
public abstract class SideEndInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onSideEnd(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_SIDE_CONDITIONS) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        // Side messages name a side, not a Pokémon, so the raid's own boss lookup is passed back
        // through isBossSideActivePokemon; the hook goes on only when that check accepts it.
        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return;

        // Argument 0 is the side token and its second character is the side number, so "p1" gives
        // '1'; tokens shorter than two characters are rejected before charAt could throw.
        String sideStr = getMessage().argumentAt(0);
        if (sideStr == null || sideStr.length() < 2) return;
        char side = sideStr.charAt(1);
        Effect effect = getMessage().effectAt(1);
        if (effect == null) return;

        // The condition name is the last space-separated word of the raw effect data, lowercased.
        // For example, "move: Light Screen" gives "screen", and text with no space is used whole.
        String raw = effect.getRawData();
        int lastSpace = raw.lastIndexOf(' ');
        String sideCondition = (lastSpace == -1 ? raw : raw.substring(lastSpace + 1)).toLowerCase();

        BattleContext.Type type;
        // The sets are tested in the order SCREENS, HAZARDS, TAILWIND and the first match wins.
        if (BrecherConditions.SCREENS.contains(sideCondition)) type = BattleContext.Type.SCREEN;
        else if (BrecherConditions.HAZARDS.contains(sideCondition)) type = BattleContext.Type.HAZARD;
        else if (BrecherConditions.TAILWIND.contains(sideCondition)) type = BattleContext.Type.TAILWIND;
        else return;

        final char finalSide = side;
        String effId = effect.getId();
        // Side '1' maps to side1 with the "ally" message; every other character, not only '2',
        // maps to side2 with the "opponent" message.
        if (finalSide == '1') {
            raid.updateBattleContext(battle, b -> {
                // Removal is keyed by both the effect id and the matched type, so a context with
                // the same id under another type stays in place.
                b.getSide1().getContextManager().remove(effId, type);
                b.broadcastChatMessage(LocalizationUtilsKt.battleLang("sideend.ally." + effId));
            });
        } else {
            raid.updateBattleContext(battle, b -> {
                b.getSide2().getContextManager().remove(effId, type);
                b.broadcastChatMessage(LocalizationUtilsKt.battleLang("sideend.opponent." + effId));
            });
        }
    }
}
