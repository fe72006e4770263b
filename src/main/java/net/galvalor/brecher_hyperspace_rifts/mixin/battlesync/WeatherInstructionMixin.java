package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.interpreter.instructions.WeatherInstruction;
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
 * Fidelity sync: weather application on the field.
 *
 * <p>{@code |-weather|<id>} mutates the field-level {@link BattleContext.Type#WEATHER} context.
 * A non-{@code none} weather is added to the context, {@code none} clears it; both paths
 * broadcast a localized "weather.&lt;id&gt;.start" / "end" message through
 * {@code updateBattleContext}.
 */
@Mixin(value = WeatherInstruction.class, remap = false)
public abstract class WeatherInstructionMixin {

    @Shadow(remap = false) public abstract BattleMessage getMessage();

    /**
     * HEAD injection without cancelling, so the original weather handling still runs after this
     * sync.
     */
    @Inject(
            method = "invoke",
            at = @At("HEAD"),
            remap = false
    )
    private void bhr$onWeather(PokemonBattle battle, CallbackInfo ci) {
        // The master sync flag and the weather flag must both be on.
        if (!FeatureFlags.BATTLE_FIDELITY_SYNC) return;
        if (!FeatureFlags.BATTLE_FIDELITY_WEATHER) return;
        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return;
        // Only act when the boss side has an active Pokémon; other battles fall through.
        BattlePokemon boss = raid.bossSideActiveBattlePokemon(battle);
        if (!raid.isBossSideActivePokemon(battle, boss)) return;

        // Upkeep messages report ongoing weather; nothing to sync.
        if (getMessage().hasOptionalArgument("upkeep")) return;
        BattlePokemon source = getMessage().battlePokemonFromOptional(battle, "of");
        if (source != null && !raid.isBossSideActivePokemon(battle, source)) return; // boss-side only

        // Only the first effect is read; a message with no effect syncs nothing.
        Effect effect = getMessage().effectAt(0);
        if (effect == null) return;
        String weather = effect.getId();

        // Skip weather the raid itself originated.
        if (raid.consumeOriginatedEffect(battle.getBattleId(),
                EffectKind.WEATHER,
                weather.toLowerCase(Locale.ROOT))) return;

        // Any casing of "none" means the weather ended; every other id is treated as new weather.
        if (!weather.equalsIgnoreCase("none")) {
            raid.updateBattleContext(battle, b -> {
                // The context records the turn it was added on, taken from the raid battle's own
                // turn counter.
                b.getContextManager().add(new BasicContext(weather, b.getTurn(), BattleContext.Type.WEATHER, null));
                b.broadcastChatMessage(LocalizationUtilsKt.battleLang("weather." + weather + ".start"));
            });
        } else {
            // Weather that a Pokémon off the boss side started was never mirrored, so its end is
            // not either.
            Collection<BattleContext> current = battle.getContextManager().get(BattleContext.Type.WEATHER);
            BattlePokemon origin = current == null ? null : current.iterator().next().getOrigin();
            if (origin != null && !raid.isBossSideActivePokemon(battle, origin)) return; // boss-side only
            raid.updateBattleContext(battle, b -> {
                // With no weather context present, nothing is cleared and no end message is sent.
                Collection<BattleContext> ctx = b.getContextManager().get(BattleContext.Type.WEATHER);
                if (ctx != null && !ctx.isEmpty()) {
                    // Only the first weather context's id names the end message, but the clear
                    // below removes all of them.
                    String oldWeather = ctx.stream().findFirst().get().getId();
                    b.getContextManager().clear(BattleContext.Type.WEATHER);
                    b.broadcastChatMessage(LocalizationUtilsKt.battleLang("weather." + oldWeather + ".end"));
                }
            });
        }
    }
}
