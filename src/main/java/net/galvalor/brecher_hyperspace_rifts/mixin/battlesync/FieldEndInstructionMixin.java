/*
 * Runs before a field-end instruction, so this battle's context manager still holds the ending
 * effect. With the sync and field flags on, in a raid battle that has a boss-side active Pokémon,
 * it parses the effect's scope and checks who started the effect. Then, through
 * updateBattleContext, it removes the context and posts the end message in each battle the
 * callback receives. The scope parsing and the consumeOriginatedEffect check match those in the
 * field-start mixin.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.FieldEndInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.Collection;
import java.util.Locale;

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
 * Removes an ended field effect and broadcasts its end to the other battles of the raid.
 */
@Mixin(value = FieldEndInstruction.class, remap = false)
public abstract class FieldEndInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    @Inject(method = "invoke", at = @At("HEAD"), remap = false)
    private void bhr$onFieldEnd(PokemonBattle battle, CallbackInfo ci) {
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_FIELD) return;

        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;

        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return; // boss-side only

        Effect effect = this.getMessage().effectAt(0);
        if (effect == null) return;

        String field = effect.getId();
        // When consumeOriginatedEffect returns true for this battle id, the TERRAIN kind and the
        // lower-cased effect id, the hook stops without mirroring.
        if (raid.consumeOriginatedEffect(battle.getBattleId(), EffectKind.TERRAIN, field.toLowerCase(java.util.Locale.ROOT))) return;

        // The last token of the raw data names the BattleContext.Type scope.
        String raw = effect.getRawData();
        int idx = raw.lastIndexOf(' ');
        // Raw data ending in " weather" gives the token WEATHER, and raw data with no space is
        // used whole.
        String token = (idx == -1 ? raw : raw.substring(idx + 1)).toUpperCase();

        final BattleContext.Type type;
        try {
            type = BattleContext.Type.valueOf(token);
        } catch (IllegalArgumentException e) {
            // A token that is not a BattleContext.Type constant makes valueOf throw, and the end
            // is not mirrored.
            return;
        }
        // This battle still holds the effect. One that a Pokémon off the boss side started was
        // never mirrored, so its end is not either.
        Collection<BattleContext> started = battle.getContextManager().get(type);
        // The first context with a matching id supplies the origin. A missing collection, no match
        // or a context without an origin leaves origin null, and the end is then still mirrored.
        BattlePokemon origin = started == null ? null : started.stream().filter(c -> c.getId().equals(field))
                .findFirst().map(BattleContext::getOrigin).orElse(null);
        if (origin != null && !raid.isBossSideActivePokemon(battle, origin)) return; // boss-side only

        raid.updateBattleContext(battle, b -> {
            // The removal runs only when the battle has a collection for this type, but the end
            // message is broadcast in every battle passed in either way.
            if (b.getContextManager().get(type) != null) b.getContextManager().remove(field, type);
            b.broadcastChatMessage(LocalizationUtilsKt.battleLang(String.format("fieldend.%s", field)));
        });
    }
}
