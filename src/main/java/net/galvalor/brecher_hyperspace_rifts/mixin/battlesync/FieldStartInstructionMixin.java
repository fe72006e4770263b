/*
 * Hooks the start of a field-start instruction and, under the sync and field flags in a raid
 * battle that has a boss-side active Pokémon, adds a context for the started effect to each battle
 * updateBattleContext hands to its callback and posts the start message there. Before that, it
 * drops effects that consumeOriginatedEffect returns true for, effects whose scope token is not a
 * BattleContext.Type, and effects whose named source is not on the boss side.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.FieldStartInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.Locale;

import net.minecraft.class_2561;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.EffectKind;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors a started field / terrain / weather effect into the other battles of the raid.
 * The scope is parsed from the last token of the effect's raw data.
 */
@Mixin(value = FieldStartInstruction.class, remap = false)
public abstract class FieldStartInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onFieldStart(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_FIELD) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return; // boss-side only

        Effect effect = this.getMessage().effectAt(0);
        if (effect == null) return;

        String field = effect.getId();
        // A true result from consumeOriginatedEffect for this battle id, TERRAIN and the
        // lower-cased id ends the hook, so that effect is not mirrored.
        if (raid.consumeOriginatedEffect(battle.getBattleId(), EffectKind.TERRAIN, field.toLowerCase(java.util.Locale.ROOT))) return;

        // The last token of the raw data names the BattleContext.Type scope.
        String raw = effect.getRawData();
        int idx = raw.lastIndexOf(' ');
        // A lower-case trailing token such as terrain becomes TERRAIN, so valueOf can match it
        // against the enum constant names.
        String token = (idx == -1 ? raw : raw.substring(idx + 1)).toUpperCase();

        final BattleContext.Type type;
        try {
            type = BattleContext.Type.valueOf(token);
        } catch (IllegalArgumentException e) {
            return; // not a recognised context type
        }

        // The optional "of" argument names the Pokémon that started the effect; when it is absent,
        // source is null and the effect is still mirrored.
        BattlePokemon source = this.getMessage().battlePokemonFromOptional(battle, "of");
        if (source != null && !raid.isBossSideActivePokemon(battle, source)) return; // boss-side only
        // A missing source is shown as the text UNKNOWN in the start message.
        class_2561 srcName = source == null
                ? class_2561.method_43470("UNKNOWN")
                : source.getName();

        raid.updateBattleContext(battle, b -> {
            // Each battle gets its own BasicContext stamped with that battle's turn, while srcName
            // is the single name resolved in this battle.
            b.getContextManager().add(new BasicContext(field, b.getTurn(), type, null));
            b.broadcastChatMessage(LocalizationUtilsKt.battleLang(
                String.format("fieldstart.%s", field), srcName));
        });
    }
}
