/*
 * Runs before a volatile-status start instruction and, when the affected Pokémon of a raid battle
 * is on the boss side and the label resolves to a VolatileStatus, builds the start message once.
 * It then has updateBattleContext broadcast that same text in each battle it passes to the
 * callback. It only broadcasts text; no status or context is changed here.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.status.Status;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.battles.interpreter.instructions.StartInstruction;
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
 * {@link StartInstruction} fires when a volatile status ({@code |-start|}) is
 * attached to a Pokémon. When that Pokémon is the boss, the start message is
 * broadcast in each synced battle.
 */
@Mixin(value = StartInstruction.class, remap = false)
public abstract class StartInstructionMixin {

    @Shadow(remap = false)
    public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onStart(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_VOLATILE) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon affected = getMessage().battlePokemon(0, battle);
        if (!raid.isBossSideActivePokemon(battle, affected)) return;

        // Argument 1 is the status label; a null label, or one that Statuses does not resolve to a
        // VolatileStatus, ends the hook.
        final String label = getMessage().argumentAt(1);
        if (label == null) return;
        Status status = Statuses.INSTANCE.getStatus(label);
        if (!(status instanceof VolatileStatus)) return;

        // Argument 2 is optional, and when it is absent "UNKNOWN" is used as the extra text.
        Effect effect = getMessage().effectAt(2);
        class_2561 extra = class_2561.method_43470(effect == null ? "UNKNOWN" : effect.getTypelessData());
        // The text is built once from the source battle's affected Pokémon name, so every battle
        // that receives it shows the same name and extra text.
        final class_2561 lang = LocalizationUtilsKt.battleLang("start." + label, affected.getName(), extra);
        raid.updateBattleContext(battle, b -> b.broadcastChatMessage(lang));
    }
}
