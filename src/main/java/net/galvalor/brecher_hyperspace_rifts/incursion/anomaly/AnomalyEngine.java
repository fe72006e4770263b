package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidParams;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageSetupContext;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossBuild;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.PlannedAnomaly;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BattleStat;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime engine: orchestrates the anomaly lifecycle across Stage boundaries.
 *
 * <p>Per-Stage flow:
 * <ol>
 *   <li>{@link #applyStage}: resolve anomaly IDs to AnomalyEntry, store pending session
 *       keyed by stageRaidId.</li>
 *   <li>{@link #attachPendingToRaid}: attach pending session to raid, return it.</li>
 *   <li>{@link #applyParams}: apply PARAM-hook effects to StageRaidParams (hp multiplier, cheers cap).</li>
 *   <li>{@link #entityCustomizer}: returns a Consumer&lt;Pokemon&gt; that mutates the boss
 *       entity (ability swap, item swap).</li>
 *   <li>{@link #applyToBattle}: applies PER_BATTLE_SETUP-hook effects to the PokemonBattle.</li>
 *   <li>{@link #onObserveTurn}: fires TURN_SCRIPT-hook effects.</li>
 *   <li>{@link #clearPending}: removes the pending session.</li>
 * </ol>
 *
 * <p>When the engine is disabled every hook returns immediately without touching state.
 */
public final class AnomalyEngine {

    /**
     * Each hook re-reads this flag, so a flip in the middle of a Stage affects only the hooks
     * called after it.
     */
    private final BooleanSupplier enabled;

    /** Pending session: stageRaidId → AnomalySession. */
    private final Map<UUID, AnomalySession> pending = new ConcurrentHashMap<>();
    /** Keys already logged once (fail-soft + unknown-id dedupe). Bounded; rolling reset at cap. */
    private final Set<String> warnedIds = ConcurrentHashMap.newKeySet();
    private static final int WARNED_IDS_CAP = 1024;

    /** Fixed-value constructor. */
    public AnomalyEngine(boolean enabled) {
        // The value is captured once, so this engine is permanently on or permanently off.
        this(() -> enabled);
    }

    /**
     * @param enabled supplier evaluated on each call.
     */
    public AnomalyEngine(BooleanSupplier enabled) {
        this.enabled = Objects.requireNonNull(enabled, "enabled");
    }

    /** Production constructor: defaults to FeatureFlags.ANOMALY_SYSTEM. */
    public AnomalyEngine() {
        this(FeatureFlags.ANOMALY_SYSTEM);
    }

    /** Whether the engine hooks above are live. Evaluates the supplier on every call. */
    public boolean enabled() {
        return enabled.getAsBoolean();
    }

    /**
     * Log once per key (e.g. "unknown:&lt;id&gt;", "entity-anomaly-fail:&lt;id&gt;") so a persistent
     * authoring error does not spam every Stage.
     */
    private boolean warnOnce(String key) {
        // At the cap the whole set is cleared, not just the oldest key. Every key may then log
        // once more.
        if (warnedIds.size() >= WARNED_IDS_CAP) warnedIds.clear();
        return warnedIds.add(key);
    }

    /**
     * Resolve the anomaly IDs from {@code ctx.stagePlan().anomalies()} into {@link AnomalyEntry}s and
     * store a pending {@link AnomalySession} keyed by {@code ctx.stageRaidId()}.
     *
     * <p>Unknown IDs:
     * <ul>
     *   <li>WARN-once if the ID string is malformed.</li>
     *   <li>DEBUG-once if it is a valid ID not found in the registry.</li>
     *   <li>No exception thrown for either case — unknown IDs must not crash the raid.</li>
     * </ul>
     *
     * <p>No-op when disabled.
     */
    public void applyStage(StageSetupContext ctx) {
        if (!enabled()) return;
        try {
            List<AnomalyEntry> collected = new ArrayList<>();
            for (PlannedAnomaly pa : ctx.stagePlan().anomalies()) {
                String rawId = pa.id();
                // A null result marks a malformed id. It is skipped under its own "malformed:"
                // key, separate from unregistered ids.
                class_2960 rl = class_2960.method_12829(rawId);
                if (rl == null) {
                    if (warnOnce("malformed:" + rawId)) {
                        Constants.LOG.warn("[S17] applyStage: malformed anomaly id '{}' in plan for stage {} — skipping",
                                rawId, ctx.stageRaidId());
                    }
                    continue;
                }
                Optional<AnomalyEntry> entryOpt = AnomalyRegistry.get(rl);
                if (entryOpt.isEmpty()) {
                    // Unregistered id: marquee stub or unknown id; not an error.
                    if (warnOnce("unknown:" + rl)) {
                        Constants.LOG.debug("[S17] applyStage: anomaly id '{}' not in registry (marquee stub or unknown) — skipping", rl);
                    }
                    continue;
                }
                AnomalyEntry entry = entryOpt.get();
                // META entries are roll-only and never executed; if one resolves into a plan,
                // drop it loudly rather than registering a no-op entry.
                if (entry.category() == AnomalyCategory.META) {
                    if (warnOnce("roller-meta:" + rl)) {
                        Constants.LOG.error("[S18] applyStage: META anomaly id '{}' resolved into a plan — "
                                + "dropping from the active set (ROLLER_META is roll-only, never executed)", rl);
                    }
                    continue;
                }
                // The plan's rank is applied per entry. The same id planned at two ranks yields
                // two entries.
                collected.add(entry.atRank(pa.rank()));
            }
            AnomalySession session = new AnomalySession(collected);
            // The session is stored even when nothing resolved. An empty session makes applyParams
            // return base unchanged. A second call for the same stageRaidId replaces the earlier
            // session.
            pending.put(ctx.stageRaidId(), session);
            if (CombatDiag.enabled()) {
                CombatDiag.log("anomaly", "stageRaid={} anomalies active this stage: {} (count {})",
                        CombatDiag.id8(ctx.stageRaidId()), session.ids(), session.active().size());
            }
        } catch (Throwable t) {
            // Defense-in-depth: nothing here may block the Stage spawn path.
            Constants.LOG.error("[S17] applyStage threw for stageRaidId {} (anomalies inert for this Stage)", ctx.stageRaidId(), t);
        }
    }

    /**
     * Attach the pending session for {@code stageRaidId} to {@code raid} and return it.
     * The first argument is unused.
     *
     * <p>The pending session remains in the map until {@link #clearPending}.
     *
     * <p>Returns {@link Optional#empty()} if the engine is disabled or no pending session exists.
     */
    public Optional<AnomalySession> attachPendingToRaid(
            class_2960 ignored,
            UUID stageRaidId,
            BrecherRaidInstance raid) {
        if (!enabled()) return Optional.empty();
        // The session stays in the map, so later calls to this method or applyParams for the same
        // id still find it.
        AnomalySession session = pending.get(stageRaidId);
        if (session == null) return Optional.empty();
        // The same session object is attached, so the raid and the pending map share it.
        raid.attachAnomalySession(session);
        return Optional.of(session);
    }

    /**
     * Apply PARAM-hook effects (hpMulti, maxCheers) to {@code base}, returning a
     * new {@link StageRaidParams} with the modified values.
     *
     * <p>Returns {@code base} unchanged when:
     * <ul>
     *   <li>Engine is disabled.</li>
     *   <li>No pending session exists for {@code stageRaidId}.</li>
     *   <li>The session has no active entries.</li>
     * </ul>
     *
     * <p>{@code effectivePlayers} is currently unused.
     */
    public StageRaidParams applyParams(UUID stageRaidId, StageRaidParams base, int effectivePlayers) {
        if (!enabled()) return base;
        AnomalySession session = pending.get(stageRaidId);
        if (session == null) return base;
        if (session.active().isEmpty()) return base;

        // Only STAGE_CONFIG_PARAMS entries are considered here. Entries on other hooks do not
        // affect params.
        List<AnomalyEntry> paramEntries = session.byHook(HookType.STAGE_CONFIG_PARAMS);
        return applyParamEffects(base, paramEntries);
    }

    /**
     * Pure helper: apply a list of already-filtered PARAM-hook entries to {@code base}.
     *
     * <p>{@code hpMulti} values multiply {@code maxHealth}. {@code maxCheers} (lowest cap wins)
     * overrides the field. When the combined HP multiplier is not 1, the bind inputs are dropped.
     */
    static StageRaidParams applyParamEffects(StageRaidParams base, List<AnomalyEntry> paramEntries) {
        float anomalyHpMulti = 1.0f;
        java.lang.Integer maxCheersOverride = null;

        for (AnomalyEntry entry : paramEntries) {
            // Entries whose spec is not a ParamEffect are skipped and leave the multiplier and cap
            // unchanged.
            if (entry.effectSpec() instanceof AnomalyEffectSpec.ParamEffect fx) {
                // The multipliers combine by product. An empty list leaves 1.0, so the result
                // copies base. A zero multiplier gives a maxHealth of 0.
                anomalyHpMulti   *= fx.hpMulti();
                if (fx.maxCheers() != null) {
                    // The lowest cap wins. For example, caps 5 and 3 give 3. Entries whose cap is
                    // null leave the running value alone. If no entry sets a cap, the base value
                    // is kept.
                    maxCheersOverride = maxCheersOverride == null
                            ? fx.maxCheers()
                            : Math.min(maxCheersOverride, fx.maxCheers()); // lower = harder
                }
            }
        }

        int finalMaxCheers = maxCheersOverride != null ? maxCheersOverride : base.maxCheers();
        float finalMaxHealth = base.maxHealth() * anomalyHpMulti;

        // The comparison is exact, so bind inputs survive only when the product is exactly 1.0.
        // For example, 1.5 and 2.0 give 3.0: a maxHealth of 1000 becomes 3000 and the bind inputs
        // are set to null. Entries of 2.0 and 0.5 multiply back to exactly 1.0, so the inputs are
        // kept.
        StageRaidParams.RecomputeBindInputs bindInputs = anomalyHpMulti == 1.0f ? base.recomputeBindInputs() : null;

        return new StageRaidParams(
                base.bossSpecies(),
                finalMaxHealth,
                base.maxCatches(),
                finalMaxCheers,
                bindInputs,
                base.shieldCount(),
                base.balanceProfile());
    }

    /**
     * Remove the pending session for {@code stageRaidId} from the internal map.
     */
    public void clearPending(UUID stageRaidId) {
        // This removes only the map entry. A session already attached to the raid stays there, and
        // the entity, battle and turn hooks read it from the raid, so they keep working after this
        // call.
        pending.remove(stageRaidId);
    }

    /**
     * Package-visible read-only access to the pending session for {@code stageRaidId}.
     */
    Optional<AnomalySession> peekPending(UUID stageRaidId) {
        return Optional.ofNullable(pending.get(stageRaidId));
    }

    /* ═══════════════════════════════════════════
       E. Entity-time customizer (ABILITY / ITEM swap)
       ═══════════════════════════════════════════ */

    /**
     * Return a Consumer that applies STAGE_CONFIG_ENTITY-hook effects (ability swap, item swap)
     * to the boss Pokemon.
     *
     * <p>The consumer reads the {@link AnomalySession} attached to {@code raid} at call time.
     * Each entity effect is skipped when the authored build already supplies that slot.
     *
     * <p>When the engine is disabled the consumer is a no-op.
     *
     * <p>Failure policy:
     * <ul>
     *   <li>Required anomaly: throws IllegalStateException.</li>
     *   <li>Optional anomaly: WARN-once + skip — raid continues with unmodified entity.</li>
     * </ul>
     */
    public Consumer<Pokemon> entityCustomizer(UUID stageRaidId, BrecherRaidInstance raid,
                                              @Nullable BossBuild build) {
        // Both the enabled flag and the raid's session are read when the consumer runs, not when
        // it is built. A session attached later, or a flag flipped in between, is seen at that
        // time.
        return pokemon -> {
            if (!enabled()) return;
            Optional<AnomalySession> sessionOpt = raid.anomalySession();
            if (sessionOpt.isEmpty()) return;
            AnomalySession session = sessionOpt.get();

            for (AnomalyEntry entry : session.byHook(HookType.STAGE_CONFIG_ENTITY)) {
                if (entry.effectSpec() instanceof AnomalyEffectSpec.EntityAbilityEffect ability) {
                    applyEntityAbility(raid, build, pokemon, entry, ability);
                } else if (entry.effectSpec() instanceof AnomalyEffectSpec.EntityItemEffect item) {
                    applyEntityItem(raid, build, pokemon, entry, item);
                }
                // Other effect types on this hook are ignored here.
            }
        };
    }

    /**
     * Apply an ability swap: snapshot the pre-swap boss ability, then look up the template via
     * {@link Abilities#get} and hand the created ability to {@code Pokemon.updateAbility}.
     * Required anomaly failure throws; optional failure logs once and skips.
     */
    private void applyEntityAbility(BrecherRaidInstance raid, @Nullable BossBuild build,
                                    Pokemon pokemon, AnomalyEntry entry,
                                    AnomalyEffectSpec.EntityAbilityEffect fx) {
        String abilityId = fx.abilityId();
        // The authored slot suppresses the anomaly. The log key includes the raid id, so each raid
        // and entry pair logs once.
        if (build != null && build.ability() != null) {
            // Authored ability wins.
            if (warnOnce("ability-suppressed:" + raid.raidId() + ":" + entry.id())) {
                Constants.LOG.info("[S17] anomaly ability '{}' suppressed for raid {} — authored ability '{}' present",
                        abilityId, raid.raidId(), build.ability());
            }
            return;
        }
        try {
            Abilities abilities = Abilities.INSTANCE;
            AbilityTemplate template = Abilities.get(abilityId);
            if (template == null) {
                // Fail loudly: an unknown ability id must not silently leave the default ability.
                throw new IllegalStateException(
                        "[S17] AnomalyEngine.entityCustomizer: ability '" + abilityId
                                + "' not found in Cobblemon ability registry (anomaly " + entry.id() + ")");
            }
            // The snapshot is taken only after the template is found. A failed lookup therefore
            // leaves no snapshot and no change.
            raid.snapshotBossEntity(pokemon.getAbility().getTemplate().getName());
            // Forced ability at lowest priority.
            pokemon.updateAbility(template.create(true, Priority.LOWEST));
        } catch (RuntimeException e) {
            // This also catches the IllegalStateException thrown above for a missing template. A
            // required entry rethrows it wrapped; an optional entry only logs it.
            if (entry.required()) {
                throw new IllegalStateException("[S17] required STAGE_CONFIG_ENTITY anomaly "
                        + entry.id() + " failed to apply ability '" + abilityId + "'", e);
            }
            if (warnOnce("entity-anomaly-fail:" + entry.id() + ":" + abilityId)) {
                Constants.LOG.warn("[S17] Optional STAGE_CONFIG_ENTITY anomaly '{}' failed to apply "
                        + "ability '{}' — skipping (raid continues)", entry.id(), abilityId, e);
            }
        }
    }

    /**
     * Apply an item swap: snapshot the pre-swap held item, then {@code swapHeldItem} with the
     * anomaly's item and both flags false.
     */
    private void applyEntityItem(BrecherRaidInstance raid, @Nullable BossBuild build,
                                 Pokemon pokemon, AnomalyEntry entry,
                                 AnomalyEffectSpec.EntityItemEffect fx) {
        String itemId = fx.itemId();
        // Same rule as for abilities: an authored held item suppresses the anomaly item, logged
        // once per raid and entry.
        if (build != null && build.heldItem() != null) {
            // Authored held item wins.
            if (warnOnce("item-suppressed:" + raid.raidId() + ":" + entry.id())) {
                Constants.LOG.info("[S17] anomaly held item '{}' suppressed for raid {} — authored held item '{}' present",
                        itemId, raid.raidId(), build.heldItem());
            }
            return;
        }
        try {
            class_2960 rl = class_2960.method_12829(itemId);
            // A malformed id and an id missing from the registry both reach the throw below. The
            // catch then applies the required or optional policy.
            class_1792 item = rl == null ? null
                    : class_7923.field_41178.method_17966(rl).orElse(null);
            if (item == null) {
                // Fail loudly: an id absent from the item registry must throw.
                throw new IllegalStateException(
                        "[S17] AnomalyEngine.entityCustomizer: item '" + itemId
                                + "' not found in the item registry (anomaly " + entry.id() + ")");
            }
            // The previous held item is recorded before the swap replaces it.
            raid.snapshotBossHeldItem(pokemon.heldItem());
            pokemon.swapHeldItem(new class_1799(item), false, false);
        } catch (RuntimeException e) {
            if (entry.required()) {
                throw new IllegalStateException("[S17] required STAGE_CONFIG_ENTITY anomaly "
                        + entry.id() + " failed to apply held item '" + itemId + "'", e);
            }
            if (warnOnce("entity-anomaly-fail:" + entry.id() + ":" + itemId)) {
                Constants.LOG.warn("[S17] Optional STAGE_CONFIG_ENTITY anomaly '{}' failed to apply "
                        + "held item '{}' — skipping (raid continues)", entry.id(), itemId, e);
            }
        }
    }

    /* ═══════════════════════════════════════════
       C. Per-battle-setup (weather / field / AI)
       ═══════════════════════════════════════════ */

    /**
     * Apply PER_BATTLE_SETUP-hook effects to the live {@link PokemonBattle}.
     *
     * <p>No-op when the engine is disabled or no {@link AnomalySession} is attached to the raid.
     *
     * <p>Required-anomaly failure → raid is completed as ABORTED.
     * Optional-anomaly failure → WARN + skip.
     */
    public void applyToBattle(BrecherRaidInstance raid, PokemonBattle battle) {
        if (!enabled()) return;
        Optional<AnomalySession> sessionOpt = raid.anomalySession();
        if (sessionOpt.isEmpty()) return;
        AnomalySession session = sessionOpt.get();

        for (AnomalyEntry entry : session.byHook(HookType.PER_BATTLE_SETUP)) {
            // This catches Throwable, not just RuntimeException, so errors from the effect calls
            // also fall under the required or optional policy.
            try {
                if (entry.effectSpec() instanceof AnomalyEffectSpec.WeatherEffect we) {
                    raid.showdownEffects().setWeatherOnBattle(
                            battle.getBattleId(), we.weatherId(), we.duration());
                } else if (entry.effectSpec() instanceof AnomalyEffectSpec.FieldEffect fe) {
                    raid.showdownEffects().setFieldOnBattle(
                            battle.getBattleId(), fe.pseudoWeatherId(), fe.duration());
                } else if (entry.effectSpec() instanceof AnomalyEffectSpec.BossAiEffect ai) {
                    TacticianApplier.apply(battle, ai.skill());
                    // The recorded label is the skill value appended to "strong". It is recorded
                    // only if TacticianApplier.apply did not throw.
                    raid.recordResolvedBossAi(battle.getBattleId(), "strong" + ai.skill());
                }
                // Other effect types on this hook are ignored here.
            } catch (Throwable t) {
                // A required failure aborts the raid and returns. Entries after it in the list are
                // not applied. An optional failure moves on to the next entry.
                if (entry.required()) {
                    Constants.LOG.error("[S17] Required anomaly '{}' failed PER_BATTLE_SETUP for raid {} — aborting raid",
                            entry.id(), raid.raidId(), t);
                    raid.completeRaid(RaidOutcome.ABORTED, "anomaly-apply-to-battle-failed");
                    return;
                } else {
                    Constants.LOG.warn("[S17] Optional anomaly '{}' failed PER_BATTLE_SETUP for raid {} — skipping",
                            entry.id(), raid.raidId(), t);
                }
            }
        }
    }

    /* ═══════════════════════════════════════════
       D. Per-turn (TURN_SCRIPT — enraged HP gate)
       ═══════════════════════════════════════════ */

    /**
     * Pure HP-ratio decision for threshold-scripted effects (Enraged/Second Wind).
     * Ratios are health fractions (current/max); the gate is inclusive.
     */
    static boolean enragedShouldFire(float ratio, float hpRatioTrigger) {
        // Example: a ratio of 0.5 with a trigger of 0.5 fires; 0.51 does not.
        return ratio <= hpRatioTrigger;
    }

    /**
     * Per-turn script ticker. Iterates {@link HookType#TURN_SCRIPT} entries, dispatches by
     * effect type, and fires each once via the raid's fired-flag set.
     *
     * <p>HP gate: {@code ratio <= trigger} via the shared health counters. A non-positive
     * trigger is inert.
     *
     * <p>Fail-soft: a Throwable while applying one entry does not crash the turn observer.
     *
     * @param originBattle the battle whose turn just fired (currently unused).
     */
    public void onObserveTurn(BrecherRaidInstance raid, PokemonBattle originBattle) {
        if (!enabled()) return;
        Optional<AnomalySession> sessionOpt = raid.anomalySession();
        if (sessionOpt.isEmpty()) return;
        AnomalySession session = sessionOpt.get();

        float maxHp = raid.sharedMaxHealth();
        // This guard also avoids dividing by zero, which would give NaN or infinite ratios.
        if (maxHp <= 0f) return; // can't evaluate HP-ratio condition with no max HP
        // Example: 250 of 1000 gives 0.25, which fires a trigger of 0.25 because the gate is
        // inclusive.
        float ratio = raid.sharedCurrentHealth() / maxHp;

        // The balance profile owns the enrage/escalation/second-wind thresholds. A non-negative
        // profile value overrides the entry's value; a negative one means "use the entry's value".
        RiftBalanceProfile.Dials balance = raid.balanceProfile().dials();
        // Each entry gets the same ratio, computed once before the loop. Heals fired earlier in
        // this loop do not change what later entries see.
        for (AnomalyEntry entry : session.byHook(HookType.TURN_SCRIPT)) {
            if (entry.effectSpec() instanceof AnomalyEffectSpec.TurnBoostEffect turnBoost) {
                fireHpThresholdBoost(raid, entry, turnBoost, ratio, balance.enrageTrigger(), balance.enrageBoost());
            } else if (entry.effectSpec() instanceof AnomalyEffectSpec.TurnLadderEffect turnLadder) {
                fireTurnLadder(raid, entry, turnLadder, balance.escalationEveryTurns(), balance.escalationMaxSteps());
            } else if (entry.effectSpec() instanceof AnomalyEffectSpec.TurnHealEffect turnHeal) {
                fireHpThresholdHeal(raid, entry, turnHeal, ratio, balance.secondWindTrigger(), balance.secondWindHealTo());
            }
            // Other effect types on this hook are ignored.
        }
    }

    /** Second Wind — heal the shared boss pool to the target ratio, once per entry. */
    private void fireHpThresholdHeal(BrecherRaidInstance raid, AnomalyEntry entry,
                                     AnomalyEffectSpec.TurnHealEffect fx, float ratio,
                                     float profileTrigger, float profileHealTo) {
        // Non-negative profile value overrides the entry.
        float trigger = profileTrigger >= 0f ? profileTrigger : fx.hpRatioTrigger();
        // A negative profile value falls back to the entry's value. Zero counts as a real
        // override.
        float healTo = profileHealTo >= 0f ? profileHealTo : fx.healToRatio();
        // A non-positive trigger is inert; a heal target at or below the trigger would not raise HP.
        if (trigger <= 0f || healTo <= trigger) return;
        if (!enragedShouldFire(ratio, trigger)) return;
        // The fired flag is set before the heal runs. A heal that throws is not retried on later
        // turns, and the failure is only logged.
        if (!raid.markAnomalyFiredOnce(entry.id())) return; // single shot

        CombatDiag.log("anomaly", "raid={} {} (Second Wind) fired @hp{} -> healing boss to {}% (delivery on next pool line)",
                CombatDiag.id8(raid.raidId()), entry.id(), String.format("%.2f", ratio), Math.round(healTo * 100));
        try {
            raid.healBossToRatio(healTo);
            raid.recordBalanceTrace("anomaly", 0f, 0f,
                    raid.sharedCurrentHealth(), raid.sharedCurrentHealth(),
                    entry.id() + ":second-wind");
            Constants.LOG.info("[S17] {} fired for raid {} at HP ratio {} — boss healed to {}%",
                    entry.id(), raid.raidId(), String.format("%.2f", ratio), Math.round(healTo * 100));
        } catch (Throwable t) {
            // This key is per raid and entry, so a repeated failure logs once.
            if (warnOnce("turn-script-fail:" + raid.raidId() + ":" + entry.id())) {
                Constants.LOG.error("[S17] TURN_SCRIPT heal '{}' threw in onObserveTurn for raid {} (fail-soft, fired-flag already set)",
                        entry.id(), raid.raidId(), t);
            }
        }
    }

    /** Enraged — at or below the HP trigger, request the boss stat boosts once per entry. */
    private void fireHpThresholdBoost(BrecherRaidInstance raid, AnomalyEntry entry,
                                      AnomalyEffectSpec.TurnBoostEffect fx, float ratio,
                                      float profileTrigger, int profileBoost) {
        // Non-negative profile value overrides the entry.
        float trigger = profileTrigger >= 0f ? profileTrigger : fx.hpRatioTrigger();
        // This runs after the profile override. A profile trigger of 0 disables the boost even if
        // the entry's trigger is positive.
        if (trigger <= 0f) return;
        if (!enragedShouldFire(ratio, trigger)) return;
        // The flag is claimed before any boost is sent. If the batch throws partway through, the
        // boosts already requested stay applied and the rest are never retried.
        if (!raid.markAnomalyFiredOnce(entry.id())) return; // single shot

        // A non-negative profile boost replaces the entry's per-stat map with atk/spa at that value.
        java.util.Map<String, Integer> boosts = profileBoost >= 0
                ? java.util.Map.of("atk", profileBoost, "spa", profileBoost)
                : fx.bossStatBoosts();
        // If a profile boost is set, only atk and spa are requested. Any other stats in the
        // entry's map are dropped.
        CombatDiag.log("anomaly", "raid={} {} (Enraged) fired @hp{} -> requesting boss {} (delivery on next boost line)",
                CombatDiag.id8(raid.raidId()), entry.id(), String.format("%.2f", ratio), boosts);
        try {
            for (java.util.Map.Entry<String, Integer> boost : boosts.entrySet()) {
                BattleStat stat = statFromShowdownId(boost.getKey());
                if (stat == null) {
                    Constants.LOG.warn("[S17] TURN_SCRIPT anomaly '{}' names unknown stat '{}' — skipping that stat",
                            entry.id(), boost.getKey());
                    continue;
                }
                // Stat stages are clamped to [-6, 6].
                raid.showdownEffects().boostBoss(stat, Math.max(-6, Math.min(6, boost.getValue())));
            }
            // One trace record for the whole batch.
            raid.recordBalanceTrace("anomaly", 0f, 0f,
                    raid.sharedCurrentHealth(), raid.sharedCurrentHealth(),
                    entry.id() + ":enrage:" + boosts);
            Constants.LOG.info("[S17] {} fired for raid {} at HP ratio {} — boss boosts {} "
                    + "(origination channel; no-op when SHOWDOWN_ORIGINATION off).",
                    entry.id(), raid.raidId(), String.format("%.2f", ratio), boosts);
        } catch (Throwable t) {
            if (warnOnce("turn-script-fail:" + raid.raidId() + ":" + entry.id())) {
                Constants.LOG.error("[S17] TURN_SCRIPT anomaly '{}' threw in onObserveTurn for raid {} (fail-soft, fired-flag already set)",
                        entry.id(), raid.raidId(), t);
            }
        }
    }

    /** Escalating — every N peak turns, +1 for the next stat in the cycle, up to maxSteps. */
    private void fireTurnLadder(BrecherRaidInstance raid, AnomalyEntry entry,
                                AnomalyEffectSpec.TurnLadderEffect fx, int profileEveryTurns, int profileMaxSteps) {
        // Non-negative profile value overrides the entry.
        int everyTurns = profileEveryTurns >= 0 ? profileEveryTurns : fx.everyNTurns();
        int maxSteps = profileMaxSteps >= 0 ? profileMaxSteps : fx.maxSteps();
        // A non-positive interval or step cap makes the ladder inert. This is checked after the
        // profile override.
        if (everyTurns <= 0 || maxSteps <= 0) return;
        // Steps are recounted from 1 on every turn, and the per-step fired keys stop repeats. If
        // several thresholds were crossed since the last call, every due step fires in this one
        // call. For example, with peakTurn 7, everyTurns 3 and maxSteps 5, two steps are due.
        int dueSteps = ladderStepsAt(raid.peakBattleTurn(), everyTurns, maxSteps);
        for (int step = 1; step <= dueSteps; step++) {
            // Each step gets its own fired key, built from the entry id's two parts with "/step"
            // plus the step number appended to the second. For example, step 2 ends in "/step2".
            // This lets one entry fire several times.
            class_2960 stepKey =
                    class_2960.method_60655(
                            entry.id().method_12836(), entry.id().method_12832() + "/step" + step);
            // The step is marked before the stat is resolved. A step naming an unknown stat is
            // still consumed, so its warning appears only once.
            if (!raid.markAnomalyFiredOnce(stepKey)) continue; // this step already escalated
            // The cycle wraps around. With the cycle [atk, def], step 3 boosts atk again.
            String statId = fx.statCycle().get((step - 1) % fx.statCycle().size());
            BattleStat stat = statFromShowdownId(statId);
            if (stat == null) {
                Constants.LOG.warn("[S17] TURN_SCRIPT ladder '{}' names unknown stat '{}' — skipping step {}",
                        entry.id(), statId, step);
                continue;
            }
            CombatDiag.log("anomaly", "raid={} {} (Escalating) ladder step {}/{} -> requesting boss {}+1 (delivery on next boost line)",
                    CombatDiag.id8(raid.raidId()), entry.id(), step, maxSteps, stat);
            try {
                raid.showdownEffects().boostBoss(stat, 1);
                // One trace record per escalation step.
                raid.recordBalanceTrace("anomaly", 0f, 0f,
                        raid.sharedCurrentHealth(), raid.sharedCurrentHealth(),
                        entry.id() + ":escalation:" + step + ":" + stat.showdownId());
                Constants.LOG.info("[S17] {} ladder step {}/{} fired for raid {} — boss {}+1 (origination channel; "
                        + "no-op when SHOWDOWN_ORIGINATION off).", entry.id(), step, maxSteps, raid.raidId(), stat);
            } catch (Throwable t) {
                // This key includes the step, so each failing step logs once.
                if (warnOnce("turn-script-fail:" + raid.raidId() + ":" + entry.id() + ":step" + step)) {
                    Constants.LOG.error("[S17] TURN_SCRIPT ladder '{}' threw at step {} for raid {} (fail-soft, step consumed)",
                            entry.id(), step, raid.raidId(), t);
                }
            }
        }
    }

    /** How many ladder steps are due at {@code peakTurn}: one step per {@code everyNTurns}
     *  peak turns, capped at {@code maxSteps}. Returns 0 for non-positive turns. */
    static int ladderStepsAt(int peakTurn, int everyNTurns, int maxSteps) {
        // A peak turn of 0 or less means no step is due.
        if (peakTurn <= 0) return 0;
        // The divisor is floored at 1 so it can never be zero. For example, peakTurn 10,
        // everyNTurns 4 and maxSteps 5 give min(2, 5) = 2.
        return Math.min(peakTurn / Math.max(1, everyNTurns), maxSteps);
    }

    /** Showdown short id ("atk") -> the matching {@link BattleStat}. Null when the id names
     *  no known stat. */
    static BattleStat statFromShowdownId(String showdownId) {
        if (showdownId == null) return null;
        // The match is an exact, case-sensitive comparison on the short id. For example, "ATK"
        // returns null.
        for (BattleStat s : BattleStat.values()) if (s.showdownId().equals(showdownId)) return s;
        return null;
    }
}
