/*
 * Runs before an end instruction. Under the sync and volatile-status flags, when the ended status
 * belongs to the boss-side active Pokémon of a raid battle, it builds the end message once and has
 * updateBattleContext broadcast it in each battle the raid hands to the callback.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.status.Status;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.battles.interpreter.instructions.EndInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.status.VolatileStatus;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import net.minecraft.class_2561;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Broadcasts the end of a boss volatile status to the other battles of the raid.
 */
@Mixin(value = EndInstruction.class, remap = false)
public abstract class EndInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onEnd(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_VOLATILE) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon affected = this.getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return; // boss-side only

        String label = this.getMessage().argumentAt(1);
        if (label == null) return;

        // Labels that do not resolve to a VolatileStatus are ignored, including unknown ones for
        // which getStatus gives null, since null fails the instanceof test.
        Status status = Statuses.INSTANCE.getStatus(label);
        if (!(status instanceof VolatileStatus)) return;

        class_2561 lang;
        if (label.equals("yawn")) {
            // yawn → localization key is the "applied" sleep message
            lang = LocalizationUtilsKt.lang("status.sleep.apply", affected.getName());
        } else {
            // Other labels map to the battle key end.<label>, so confusion gives end.confusion,
            // filled in with the boss's name.
            lang = LocalizationUtilsKt.battleLang(String.format("end.%s", label), affected.getName());
        }

        // The text is built once here and the same object goes to every battle passed in, so the
        // name shown is the one resolved in this battle.
        raid.updateBattleContext(battle, b -> b.broadcastChatMessage(lang));
    }
}
