package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.runtime.IncursionRegistry;

/**
 * Facet effect dispatcher.
 *
 * <p>Runtime hooks call this class but do not know payload internals. It owns:
 * <ul>
 *   <li>{@link #applyBetweenStageHealing} -- HP top-up after a stage clear.</li>
 *   <li>{@link #applyResolvedFacetHeal} -- immediate heal for a newly resolved facet.</li>
 *   <li>{@link #applyToBattle} -- stamps active facet conditions onto Showdown.</li>
 * </ul>
 *
 * <p>All hooks are feature-flagged and swallow throwable, leaving the incursion
 * intact when the facet system fails.
 */
public final class FacetEngine {

    /** Incursion lookup; {@code null} when built with the no-arg constructor. */
    private final IncursionRegistry incursions;

    /**
     * Every public hook checks this flag first and returns before doing any other work.
     */
    private final boolean enabled;

    public FacetEngine(final IncursionRegistry incursions, final boolean enabled) {
        this.incursions = Objects.requireNonNull(incursions, "incursions");
        this.enabled = enabled;
    }

    /** Uses the feature flag and no incursion lookup. */
    public FacetEngine() {
        // With no registry, byId is never called, so every hook that needs the incursion returns
        // early.
        this.incursions = null;
        this.enabled = FeatureFlags.FACET_SYSTEM;
    }

    /**
     * Applies between-stage HP restoration for one player.
     *
     * @param player player receiving healing
     * @param ctx stage transition context used for incursion lookup
     */
    public void applyBetweenStageHealing(final class_3222 player,
                                         final StageSetupContext ctx) {
        if (!enabled) return;
        try {
            // A null registry or an unknown incursion id leaves the player untouched.
            Optional<BrecherIncursionInstance> instOpt =
                incursions == null ? Optional.empty() : incursions.byId(ctx.incursionId());
            if (instOpt.isEmpty()) return;
            BrecherIncursionInstance instance = instOpt.get();

            FacetSession session = FacetSession.of(instance.activeFacetIds());
            // Party-wide and lead-only heal fractions are applied separately.
            applyHealSession(player, session, instance);
            // The cure runs even when the heal budget granted nothing, because the heal helper's
            // early returns do not stop it.
            if (session.curesPersistentStatusBetweenStages()) {
                curePersistentStatuses(player);
            }
        } catch (Throwable t) {
            // Swallow if status/heal application trips.
            Constants.LOG.warn("[S22b] FacetEngine.applyBetweenStageHealing threw for player {} incursion {} (ignored)",
                player.method_5667(), ctx.incursionId(), t);
        }
    }

    /**
     * Immediately heals party HP for one resolved HEAL-hook facet.
     *
     * <p>The caller must have already written {@code instance.activeFacetIds()}
     * before this runs; only the increase over {@code previousFacetIds} is
     * applied, and only the fraction the heal budget grants. A cure is applied
     * when the resolved facet newly enables it.
     *
     * @param player receiving player
     * @param facetId id of the resolved facet, used for logs only
     * @param previousFacetIds active facet ids before the provider choice
     * @param instance live incursion instance
     */
    public void applyResolvedFacetHeal(final class_3222 player,
                                       final String facetId,
                                       final List<String> previousFacetIds,
                                       final BrecherIncursionInstance instance) {
        if (!enabled) return;
        try {
            FacetSession previous = FacetSession.of(previousFacetIds);
            FacetSession current = FacetSession.of(instance.activeFacetIds());
            // Only an increase is applied, and a lower current fraction gives 0, never a loss. For
            // example, previous 0.10 and current 0.25 give a partyDelta of 0.15.
            float partyDelta = Math.max(0.0f,
                current.effectiveBetweenStageHealFraction(false)
                    - previous.effectiveBetweenStageHealFraction(false));
            float leadDelta = Math.max(0.0f,
                current.effectiveBetweenStageHealFraction(true)
                    - previous.effectiveBetweenStageHealFraction(true));
            applyHealFractions(player, partyDelta, leadDelta, instance);
            // The cure runs only on a false-to-true change, so resolving an unrelated facet does
            // not cure again.
            if (!previous.curesPersistentStatusBetweenStages()
                    && current.curesPersistentStatusBetweenStages()) {
                curePersistentStatuses(player);
            }
        } catch (Throwable t) {
            // Swallow: a heal hook failure must not abort the run.
            Constants.LOG.warn(
                "[S22b] FacetEngine.applyResolvedFacetHeal threw for player {} facet {} (ignored)",
                player.method_5667(), facetId, t);
        }
    }

    /**
     * Applies the effective heal fractions of a facet session to the
     * party.
     */
    private void applyHealSession(final class_3222 player,
                                  final FacetSession session,
                                  final BrecherIncursionInstance instance) {
        applyHealFractions(player,
            session.effectiveBetweenStageHealFraction(false),
            session.effectiveBetweenStageHealFraction(true), instance);
    }

    /**
     * Applies healing fractions after charging the run-scoped heal
     * budget. Party healing covers every party Pokemon; lead healing only
     * touches the selected lead.
     */
    private void applyHealFractions(final class_3222 player,
                                    final float partyFrac,
                                    final float leadFrac,
                                    final BrecherIncursionInstance instance) {
        // When both fractions are zero or less, this returns before any budget is charged.
        if (partyFrac <= 0.0f && leadFrac <= 0.0f) return;

        // Each portion is charged against the player's budget for the
        // current transition; only the granted fraction is applied.
        int key = instance.currentTransitionKey();
        UUID uuid = player.method_5667();
        // The party portion is charged first, then the lead portion, both under the same player
        // UUID and transition key.
        float grantedPartyFrac = partyFrac > 0.0f
            ? instance.grantFacetHealBudget(uuid, key, partyFrac) : 0.0f;
        float grantedLeadFrac = leadFrac > 0.0f
            ? instance.grantFacetHealBudget(uuid, key, leadFrac) : 0.0f;
        // If nothing was granted, there is no log line and the party is never read.
        if (grantedPartyFrac <= 0.0f && grantedLeadFrac <= 0.0f) return;
        CombatDiag.log("facet",
            "between-stage heal player={} party {}%(req {}%) lead +{}%(req {}%)"
                + " cap-clipped={}",
            player.method_7334().getName(),
            Math.round(grantedPartyFrac * 100f), Math.round(partyFrac * 100f),
            Math.round(grantedLeadFrac * 100f), Math.round(leadFrac * 100f),
            grantedPartyFrac < partyFrac || grantedLeadFrac < leadFrac);

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Pokemon lead = resolveLead(party, instance, player);
        // The lead is also visited as a party member. It gets the party share and then the lead
        // share, each clamped separately. For example, with max 100 and current 40, a party share
        // of 0.2 and a lead share of 0.1 give +20 to 60, then +10 to 70.
        for (Pokemon p : party) {
            if (p == null) continue;
            if (grantedPartyFrac > 0.0f) {
                // The value is floored. For example, max 45 times 0.1 gives 4.5, which becomes 4.
                // A product below 1 gives 0 and is skipped.
                int add = (int) Math.floor(p.getMaxHealth() * grantedPartyFrac);
                if (add > 0) {
                    // HP is capped at max, and a Pokemon already at full HP is not written.
                    int newHp = Math.min(p.getCurrentHealth() + add, p.getMaxHealth());
                    if (newHp != p.getCurrentHealth()) {
                        p.setCurrentHealth(newHp);
                    }
                }
            }
            if (grantedLeadFrac > 0.0f && p == lead) {
                int add = (int) Math.floor(p.getMaxHealth() * grantedLeadFrac);
                if (add > 0) {
                    int newHp = Math.min(p.getCurrentHealth() + add, p.getMaxHealth());
                    if (newHp != p.getCurrentHealth()) {
                        p.setCurrentHealth(newHp);
                    }
                }
            }
        }
    }

    /** Resolves the selected battle lead, falling back to the first party member. */
    private static Pokemon resolveLead(final Iterable<Pokemon> party,
                                       final BrecherIncursionInstance instance,
                                       final class_3222 player) {
        UUID selectedId = instance.selectedBattlePokemonId(player.method_5667());
        Pokemon fallback = null;
        // The fallback is the first non-null member. It is returned when selectedId is null or
        // matches nobody. With no non-null members the result is null, so the lead share goes to
        // no one.
        for (Pokemon p : party) {
            if (p == null) continue;
            if (fallback == null) fallback = p;
            if (selectedId != null && selectedId.equals(p.getUuid())) return p;
        }
        return fallback;
    }

    /**
     * Cleanses persistent status conditions from every party member.
     */
    private static void curePersistentStatuses(final class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (Pokemon pokemon : party) {
            // Status is cleared only where one is set.
            if (pokemon != null && pokemon.getStatus() != null) {
                pokemon.setStatus(null);
            }
        }
    }

    /**
     * Stamps per-player active facet conditions onto a battle's Showdown runtime.
     *
     * @param raid raid owning the battle
     * @param battle Cobblemon battle receiving the condition
     */
    public void applyToBattle(final BrecherRaidInstance raid,
                              final PokemonBattle battle) {
        if (!enabled) return;
        try {
            UUID incursionId = raid.incursionId();
            // A raid with no incursion id gets no facet conditions.
            if (incursionId == null) return;
            Optional<BrecherIncursionInstance> instOpt =
                incursions == null ? Optional.empty() : incursions.byId(incursionId);
            if (instOpt.isEmpty()) return;
            BrecherIncursionInstance instance = instOpt.get();

            FacetSession session = FacetSession.of(instance.activeFacetIds());
            FacetSession.CombatProfile profile = session.combatProfile();
            // Uses exact float equality with 1.0 and 0. A profile with no effect at all skips the
            // Showdown call entirely.
            boolean inert = profile.statBoosts().isEmpty()
                && profile.unconditionalDamageMultiplier() == 1.0f
                && profile.superEffectiveDamageMultiplier() == 1.0f
                && profile.criticalRatioBonus() == 0
                && profile.hostileStatusBlocks() == 0;
            if (inert) return;
            // Stash on the raid's Showdown effects for this battle.
            raid.showdownEffects().setPlayerFacetConditionOnBattle(battle.getBattleId(), profile);
        } catch (Throwable t) {
            // Facet effects are simply not applied to this battle.
            Constants.LOG.warn("[S22b] FacetEngine.applyToBattle threw for raid {} (ignored — anomaly branch unaffected)",
                raid.raidId(), t);
        }
    }
}
