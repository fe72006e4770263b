package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One atomic modifier an anomaly applies to a battle. Pure data: each spec
 * names the {@link HookType} it is delivered through.
 *
 * <h3>Scaling</h3>
 * {@link #atRank} produces the rank-scaled variant of a spec; specs default
 * to rank-invariant.
 */
public sealed interface AnomalyEffectSpec
        permits AnomalyEffectSpec.ParamEffect, AnomalyEffectSpec.EntityAbilityEffect,
                AnomalyEffectSpec.EntityItemEffect, AnomalyEffectSpec.WeatherEffect,
                AnomalyEffectSpec.FieldEffect, AnomalyEffectSpec.TurnBoostEffect,
                AnomalyEffectSpec.TurnLadderEffect, AnomalyEffectSpec.TurnHealEffect,
                AnomalyEffectSpec.LivesEffect, AnomalyEffectSpec.TimeLimitEffect,
                AnomalyEffectSpec.BossAiEffect {

    /**
     * Each record returns a fixed hook; several share one, so the hook alone does not identify the
     * record type.
     */
    HookType hookType();

    /** True if this effect must be delivered through origination. */
    default boolean requiresOrigination() { return false; }

    /**
     * The rank-scaled variant. Default: rank-invariant.
     */
    default AnomalyEffectSpec atRank(int rank) { return this; }

    // --- Rule & magnitude effects (stage-config hooks) ---

    /** Opponent HP multiplier and cheer cap; {@code maxCheers} may be null. */
    record ParamEffect(float hpMulti, Integer maxCheers) implements AnomalyEffectSpec {
        @Override public HookType hookType() { return HookType.STAGE_CONFIG_PARAMS; }
    }

    /** Give rift opponents an ability. */
    record EntityAbilityEffect(String abilityId) implements AnomalyEffectSpec {
        @Override public HookType hookType() { return HookType.STAGE_CONFIG_ENTITY; }
    }

    /** Give rift opponents a held item. */
    record EntityItemEffect(String itemId) implements AnomalyEffectSpec {
        @Override public HookType hookType() { return HookType.STAGE_CONFIG_ENTITY; }
    }

    // --- Per-battle applications (PER_BATTLE_SETUP hooks) ---

    /**
     * Weather applied via origination. Each extra rank adds one turn of
     * {@code duration}.
     */
    record WeatherEffect(String weatherId, int duration) implements AnomalyEffectSpec {
        /**
         * Rank scaling only adds turns, so a valid base duration stays valid at every rank.
         */
        public WeatherEffect {
            if (duration < 1) throw new IllegalArgumentException("duration must be >= 1");
        }
        @Override public HookType hookType() { return HookType.PER_BATTLE_SETUP; }
        @Override public boolean requiresOrigination() { return true; }
        @Override public AnomalyEffectSpec atRank(int rank) {
            // Any rank of 1 or less, including zero or negative, returns this unchanged. Example:
            // duration 3 at rank 2 gives 4.
            return rank <= 1 ? this : new WeatherEffect(weatherId, duration + (rank - 1));
        }
    }

    /** Pseudo-weather applied via origination. Each extra rank adds one turn of {@code duration}. */
    record FieldEffect(String pseudoWeatherId, int duration) implements AnomalyEffectSpec {
        public FieldEffect {
            if (duration < 1) throw new IllegalArgumentException("duration must be >= 1");
        }
        @Override public HookType hookType() { return HookType.PER_BATTLE_SETUP; }
        @Override public boolean requiresOrigination() { return true; }
        @Override public AnomalyEffectSpec atRank(int rank) {
            return rank <= 1 ? this : new FieldEffect(pseudoWeatherId, duration + (rank - 1));
        }
    }

    /**
     * Boss stat boosts triggered at {@code hpRatioTrigger}.
     */
    record TurnBoostEffect(float hpRatioTrigger, Map<String, Integer> bossStatBoosts)
            implements AnomalyEffectSpec {
        public TurnBoostEffect {
            // Map.copyOf makes the record immutable and throws on a null map, key or value.
            bossStatBoosts = Map.copyOf(bossStatBoosts);
        }
        @Override public HookType hookType() { return HookType.TURN_SCRIPT; }
        @Override public boolean requiresOrigination() { return true; }
        /** Each extra rank moves every boost one stage further away from zero. */
        @Override public AnomalyEffectSpec atRank(int rank) {
            if (rank <= 1) return this;
            // A mutable map is fine here because the constructor copies it again.
            Map<String, Integer> scaled = new HashMap<>(bossStatBoosts.size());
            for (Map.Entry<String, Integer> e : bossStatBoosts.entrySet()) {
                int v = e.getValue();
                // Zero boosts stay zero because signum(0) is 0. Example: {atk=2, def=-1} at rank 3
                // gives {atk=4, def=-3}.
                scaled.put(e.getKey(), v + Integer.signum(v) * (rank - 1));
            }
            return new TurnBoostEffect(hpRatioTrigger, scaled);
        }
    }

    /**
     * Escalating boost: every {@code everyNTurns} turns the boss gains a stage
     * of the next stat in {@code statCycle}, up to {@code maxSteps} steps.
     */
    record TurnLadderEffect(int everyNTurns, int maxSteps, List<String> statCycle)
            implements AnomalyEffectSpec {
        public TurnLadderEffect {
            if (everyNTurns < 1) throw new IllegalArgumentException("everyNTurns must be >= 1");
            if (maxSteps < 1) throw new IllegalArgumentException("maxSteps must be >= 1");
            if (statCycle == null || statCycle.isEmpty()) {
                throw new IllegalArgumentException("statCycle must be non-empty");
            }
            // List.copyOf also throws on null elements, so nulls are rejected along with empty
            // lists.
            statCycle = List.copyOf(statCycle); // immutable copy
        }
        @Override public HookType hookType() { return HookType.TURN_SCRIPT; }
        @Override public boolean requiresOrigination() { return true; }
        /** Each extra rank adds two steps to {@code maxSteps}. */
        @Override public AnomalyEffectSpec atRank(int rank) {
            // everyNTurns and statCycle carry over unchanged. Example: maxSteps 3 at rank 4 gives
            // 9.
            return rank <= 1 ? this : new TurnLadderEffect(everyNTurns, maxSteps + 2 * (rank - 1), statCycle);
        }
    }

    /**
     * Boss heal to {@code healToRatio} triggered at {@code hpRatioTrigger};
     * the heal target must exceed the trigger.
     */
    record TurnHealEffect(float hpRatioTrigger, float healToRatio) implements AnomalyEffectSpec {
        public TurnHealEffect {
            // Equal ratios are rejected too, so the heal target must be strictly above the
            // trigger.
            if (healToRatio <= hpRatioTrigger) {
                throw new IllegalArgumentException("healToRatio must exceed hpRatioTrigger (a heal must heal)");
            }
        }
        @Override public HookType hookType() { return HookType.TURN_SCRIPT; }
        /** Each extra rank raises the heal target by 0.08, capped at 0.99; a higher base is kept. */
        @Override public AnomalyEffectSpec atRank(int rank) {
            // The scaled value goes back through the constructor check against the same trigger.
            // Example: 0.5 at rank 3 gives 0.66.
            return rank <= 1 ? this : new TurnHealEffect(hpRatioTrigger, Math.max(healToRatio, Math.min(0.99f, healToRatio + 0.08f * (rank - 1))));
        }
    }

    /** Number of lives. */
    record LivesEffect(int lives) implements AnomalyEffectSpec {
        public LivesEffect {
            if (lives < 1) throw new IllegalArgumentException("lives must be >= 1");
        }
        @Override public HookType hookType() { return HookType.STAGE_CONFIG_PARAMS; }
    }

    /**
     * Time limit in ticks, at least 200. Rank scaling tightens it by 1200
     * ticks per extra rank, down to that floor.
     */
    record TimeLimitEffect(int timeLimitTicks) implements AnomalyEffectSpec {
        public TimeLimitEffect {
            // Scaling in atRank clamps to this same floor, so rescaled limits pass this check.
            if (timeLimitTicks < 200) throw new IllegalArgumentException("timeLimitTicks must be >= 200");
        }
        @Override public HookType hookType() { return HookType.STAGE_CONFIG_PARAMS; }
        @Override public AnomalyEffectSpec atRank(int rank) {
            // Example: 6000 ticks at rank 3 gives 6000 - 2400 = 3600; 1000 ticks at rank 2 clamps
            // to 200.
            return rank <= 1 ? this : new TimeLimitEffect(Math.max(200, timeLimitTicks - 1200 * (rank - 1)));
        }
    }

    /**
     * Boss AI skill level, in [0,5].
     */
    record BossAiEffect(int skill) implements AnomalyEffectSpec {
        public BossAiEffect {
            // Both bounds are inclusive, so 0 and 5 are accepted. This effect does not scale with
            // rank.
            if (skill < 0 || skill > 5) throw new IllegalArgumentException("skill must be in [0,5]");
        }
        @Override public HookType hookType() { return HookType.PER_BATTLE_SETUP; }
    }
}
