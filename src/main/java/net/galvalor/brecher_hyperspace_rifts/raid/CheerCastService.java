/*
 * Handles a player using a cheer item inside a raid battle. attemptCheer runs a chain of checks:
 * the player's battle, the raid bound to it, the gate on raid state and per-player budget, the
 * battle actor and its first active Pokémon, and finally the bag item's own canUse. The first
 * failing check sends a translated deny message and returns its verdict. On success it forces the
 * bag-item action into the battle, then commitCheer spends one unit of cheer budget and takes
 * items scaled by the facet cost factor. Any throwable is logged and reported as CANNOT_ACT_NOW
 * instead of being thrown on.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BagItemActionResponse;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItem;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.item.CheerItem;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CheerCastService {

    private static final Logger LOGGER = LoggerFactory.getLogger("BrecherHyperspaceRifts/CheerCast");

    private CheerCastService() {}

    /**
     * Outcome of a cheer attempt; every value except SUCCESS maps to a deny message key in
     * denyKey.
     */
    public enum CheerVerdict {
        SUCCESS,
        NOT_IN_BATTLE,
        NOT_RAID_BATTLE,
        RAID_NOT_ACTIVE,
        CHEERS_BLOCKED,
        NO_CHEERS_REMAINING,
        CANNOT_ACT_NOW
    }

    /**
     * Checks run from cheapest to most specific, so a player outside any battle is told
     * NOT_IN_BATTLE before any raid lookup happens.
     */
    public static CheerVerdict attemptCheer(class_3222 player, class_1799 stack, CheerItem.CheerType type) {
        try {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            if (battle == null) return deny(player, CheerVerdict.NOT_IN_BATTLE);

            // A battle that has no raid bound to it is an ordinary battle, and cheers are refused
            // there.
            var raid = BrecherRaidInstance.forBattle(battle).orElse(null);
            if (raid == null) return deny(player, CheerVerdict.NOT_RAID_BATTLE);

            // Budget is only read here; it is spent later in commitCheer, after the battle has
            // accepted the action.
            CheerVerdict g = gate(raid.state(), raid.maxCheers(),
                    raid.cheersRemainingFor(player.method_5667()));
            if (g != CheerVerdict.SUCCESS) return deny(player, g);

            BattleActor actor = battle.getActor(player.method_5667());
            if (actor == null) return deny(player, CheerVerdict.CANNOT_ACT_NOW);

            // Only the first active Pokémon is targeted; an actor with no active Pokémon cannot
            // cheer.
            BattlePokemon active = actor.getActivePokemon().isEmpty()
                    ? null : actor.getActivePokemon().get(0).getBattlePokemon();
            if (active == null) return deny(player, CheerVerdict.CANNOT_ACT_NOW);

            // The cast assumes the stack's item is a CheerItem, so callers must pass a cheer
            // stack; anything else throws and ends in the fail-soft catch.
            BagItem bagItem = ((CheerItem) stack.method_7909()).getBagItem();
            if (!actor.canFitForcedAction() || !bagItem.canUse(stack, battle, active)) {
                return deny(player, CheerVerdict.CANNOT_ACT_NOW);
            }

            // The action is forced before any budget or items are spent, so a throw here leaves
            // the cheer budget and the stack untouched.
            ForceChoose.submit(actor, bagItem, active, player.method_5477().getString());

            // The factor is resolved once and shared by the item cost and the log line, so both
            // report the same value.
            float costFactor = resolveCheerCostFactor(raid);
            commitCheer(raid, player, stack, costFactor, type.name().toLowerCase(Locale.ROOT));
            CombatDiag.log("cheer", "raid={} player={} cast type={} cost x{} items={} budget {}/{}",
                    CombatDiag.id8(raid.raidId()), player.method_7334().getName(), type,
                    String.format("%.2f", costFactor), itemsToConsume(costFactor),
                    raid.maxCheers() - raid.cheersRemainingFor(player.method_5667()), raid.maxCheers());

            player.method_7353(class_2561.method_43471("brecher_hyperspace_rifts.cheer.success"), true);
            return CheerVerdict.SUCCESS;
        } catch (Throwable t) {
            LOGGER.warn("[cheer] attemptCheer failed for {} (fail-soft)", player.method_7334().getName(), t);
            try {
                player.method_7353(class_2561.method_43471("brecher_hyperspace_rifts.cheer.deny.cannot_act"), true);
            } catch (Throwable ignored) {
            }
            return CheerVerdict.CANNOT_ACT_NOW;
        }
    }

    /**
     * Pure check with a fixed order: state first, then the raid-wide cap, then the player's own
     * remainder. Example: an ACTIVE raid with maxCheers 0 gives CHEERS_BLOCKED even when
     * remainingForPlayer is positive.
     */
    public static CheerVerdict gate(RaidLifecycleState state, int maxCheers, int remainingForPlayer) {
        if (state != RaidLifecycleState.ACTIVE) return CheerVerdict.RAID_NOT_ACTIVE;
        if (maxCheers <= 0) return CheerVerdict.CHEERS_BLOCKED;
        if (remainingForPlayer <= 0) return CheerVerdict.NO_CHEERS_REMAINING;
        return CheerVerdict.SUCCESS;
    }

    /**
     * Turns a cost factor into a whole item count. Non-finite input costs 1. Other values are
     * clamped to [0,1] and rounded up: 0.25 gives 1, 0 gives 0, 1.8 gives 1, and -3 gives 0. The
     * count therefore never exceeds one item.
     */
    public static int itemsToConsume(float costFactor) {
        if (!Float.isFinite(costFactor)) return 1;
        float f = Math.max(0f, Math.min(1f, costFactor));
        return (int) Math.ceil(f);
    }

    /**
     * Overload for callers with no cheer type; it records the cheer as "unknown".
     */
    public static boolean commitCheer(net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance raid,
                                      class_3222 player,
                                      class_1799 stack,
                                      float costFactor) {
        return commitCheer(raid, player, stack, costFactor, "unknown");
    }

    public static boolean commitCheer(net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance raid,
                                      class_3222 player,
                                      class_1799 stack,
                                      float costFactor,
                                      String cheerType) {
        // The budget is spent first; if tryConsumeCheer refuses, no items are taken and false is
        // returned.
        boolean consumed = raid.tryConsumeCheer(player.method_5667(), cheerType);
        if (!consumed) {
            LOGGER.warn("[cheer] budget commit failed post-gate for {} in raid {} (single-server-thread invariant violated?)",
                    player.method_5667(), raid.raidId());
            return false;
        }
        // A zero count, from a factor of 0 or below, spends budget but leaves the stack alone; no
        // items are removed when player.method_56992() is true.
        int n = itemsToConsume(costFactor);
        if (n > 0 && !player.method_56992()) {
            stack.method_7934(n);
        }
        return true;
    }

    /**
     * Reads the facetSystem feature flag from the raid's runtime config and delegates to the
     * testable overload.
     */
    public static float resolveCheerCostFactor(net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance raid) {
        return resolveCheerCostFactor(raid.runtimeConfig().features().facetSystem(), raid);
    }

    /**
     * Falls back to 1.0, the full cost, whenever facets are disabled, the raid has no incursion,
     * the incursion is not found, or the lookup throws. Otherwise it uses the "cheers" factor of
     * the incursion's active facets.
     */
    static float resolveCheerCostFactor(boolean facetSystem,
                                         net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance raid) {
        if (!facetSystem) return 1.0f;
        try {
            UUID incursionId = raid.incursionId();
            if (incursionId == null) return 1.0f;
            var inst = ServerRuntimeContexts.require(raid.raidLevel())
                    .incursions().byId(incursionId).orElse(null);
            if (inst == null) return 1.0f;
            return FacetSession
                    .of(inst.activeFacetIds()).costFactor("cheers");
        } catch (Throwable t) {
            LOGGER.warn("[cheer] costFactor resolution failed for raid {} — defaulting 1.0",
                    raid.raidId(), t);
            return 1.0f;
        }
    }

    /**
     * Sends the deny message for v and returns v unchanged, so checks can write "return
     * deny(...)".
     */
    static CheerVerdict deny(class_3222 player, CheerVerdict v) {
        player.method_7353(class_2561.method_43471(denyKey(v)), true);
        return v;
    }

    /**
     * SUCCESS has no entry of its own and falls into the default cannot_act key together with
     * CANNOT_ACT_NOW.
     */
    static String denyKey(CheerVerdict v) {
        return switch (v) {
            case NOT_IN_BATTLE -> "brecher_hyperspace_rifts.cheer.deny.not_in_battle";
            case NOT_RAID_BATTLE -> "brecher_hyperspace_rifts.cheer.deny.not_raid";
            case RAID_NOT_ACTIVE -> "brecher_hyperspace_rifts.cheer.deny.not_active";
            case CHEERS_BLOCKED -> "brecher_hyperspace_rifts.cheer.deny.blocked";
            case NO_CHEERS_REMAINING -> "brecher_hyperspace_rifts.cheer.deny.exhausted";
            default -> "brecher_hyperspace_rifts.cheer.deny.cannot_act";
        };
    }

    /**
     * Wraps the forced bag-item response; the player's name string is passed as the action's
     * origin.
     */
    private static final class ForceChoose {
        static void submit(BattleActor actor, BagItem bagItem, BattlePokemon target, String origin) {
            actor.forceChoose(new BagItemActionResponse(bagItem, target, origin));
        }
    }
}
