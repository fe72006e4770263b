package net.galvalor.brecher_hyperspace_rifts.mixin.battlesync;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.interpreter.instructions.WinInstruction;

import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherRaidBattle;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Signals raid victory resolution when the engine emits {@code |win|} naming a player.
 *
 * <p><b>HEAD</b> notifies the raid that the player victory instruction fired.
 *
 * <p><b>RETURN</b> queues victory resolution after the instruction has run.
 */
@Mixin(value = WinInstruction.class, remap = false)
public abstract class WinInstructionMixin {

    /** HEAD: {@code |win|} arrived on this battle. */
    @Inject(
            method = "invoke",
            at = @At("HEAD"),
            remap = false
    )
    private void bhr$onWin(PokemonBattle battle, CallbackInfo ci) {
        // HEAD runs before the original invoke, so the raid hears of the win before the
        // instruction takes effect.
        BrecherRaidInstance raid = bhr$playerVictoryRaid(battle);
        if (raid == null) return;
        CombatDiag.log("terminal",
                "WinInstruction HEAD raid={} battle={}", raid.raidId(), battle.getBattleId());
        raid.onPlayerVictoryInstructionFired(battle);
    }

    /** RETURN: the {@code |win|} instruction has been processed. */
    @Inject(
            method = "invoke",
            at = @At("RETURN"),
            remap = false
    )
    private void bhr$afterWinQueued(PokemonBattle battle, CallbackInfo ci) {
        // The raid is resolved again rather than carried over from HEAD, so both hooks apply the
        // same flag and winner checks.
        BrecherRaidInstance raid = bhr$playerVictoryRaid(battle);
        if (raid == null) return;
        CombatDiag.log("terminal",
                "WinInstruction RETURN raid={} battle={}", raid.raidId(), battle.getBattleId());
        // Queued at RETURN so resolution follows the instruction's own processing.
        raid.queueVictoryResolutionAfterBattleEnd(battle);
    }

    /**
     * Returns the raid of this battle, or {@code null} unless this {@code |win|}
     * names at least one player actor among the winners.
     */
    @Unique
    private BrecherRaidInstance bhr$playerVictoryRaid(PokemonBattle battle) {
        // With win propagation off, both hooks do nothing.
        if (!FeatureFlags.BATTLE_WIN_PROPAGATION) return null;
        BrecherRaidInstance raid = ((IBrecherRaidBattle) battle).bhr_getRaidInstance();
        if (raid == null || !raid.isRaidBattle(battle)) return null;

        // Read the winner spec; abort cleanly if the message can't be read.
        WinInstruction self = (WinInstruction) (Object) this;
        String user;
        try {
            // Any failure reading the winner argument, including non-exception throwables, makes
            // both hooks skip silently.
            user = self.getMessage().argumentAt(0);
        } catch (Throwable t) {
            return null;
        }
        if (user == null) return null;

        // The winner spec holds actor UUID strings joined by '&'.
        boolean playerWon = false;
        // For example, "uuidA&uuidB" where only uuidB is a player still returns the raid; one
        // player winner is enough.
        for (String idStr : user.split("&")) {
            try {
                // Segments are trimmed before parsing, so "a & b" still parses. Unknown or
                // non-player actors are ignored.
                BattleActor actor = battle.getActor(UUID.fromString(idStr.trim()));
                if (actor != null && actor.getType() == ActorType.PLAYER) {
                    playerWon = true;
                    break;
                }
            } catch (IllegalArgumentException ignore) {
                // malformed segment — skip
            }
        }
        return playerWon ? raid : null;
    }
}
