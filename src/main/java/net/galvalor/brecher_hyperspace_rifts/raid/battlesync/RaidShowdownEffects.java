package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import com.cobblemon.mod.common.battles.runner.ShowdownService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;

/**
 * The {@code >eval} effects a raid sends into its live Showdown battle sims.
 * The live battle ids come from {@link BrecherRaidInstance#activeBattleIds()},
 * and originated effects are registered with the raid's
 * {@code registerOrigination} window. The only per-instance state kept here is
 * the diagnostic memory in {@link #diagLastPlayerBoost}.
 */
public final class RaidShowdownEffects {

    /** Default event-effect token lifetime, in server ticks. */
    private static final int DEFAULT_TTL_TICKS = 4;
    /**
     * Supplies the active battle ids, the feature switches, the origination window and the
     * boss-boost snapshot.
     */
    private final BrecherRaidInstance raid;

    public RaidShowdownEffects(BrecherRaidInstance raid) { this.raid = raid; }

    /**
     * Apply a {@link RiftBalanceProfile} to one battle: stores the cheer dials on
     * the battle and scales the boss side's ({@code battle.sides[1]}) stored
     * stats by the profile's multipliers. A send failure is logged, not thrown.
     */
    public void applyBalanceProfileOnBattle(java.util.UUID battleId, RiftBalanceProfile profile) {
        // A null profile sends nothing.
        if (profile == null) return;
        RiftBalanceProfile.Dials d = profile.dials();
        // Each call multiplies the current stored stats, so applying a 1.5 multiplier twice gives
        // 2.25. Results are rounded and floored at 1: 200 × 1.25 is 250, and 3 × 0.1 rounds to 0,
        // which becomes 1. p.speed is reassigned from the scaled spe.
        String body = "(function(){battle.bhrBalance={cheerHealFraction:" + d.cheerHealFraction()
                + ",cheerBoostStages:" + d.cheerBoostStages() + "};"
                + "var ps=battle.sides[1].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(!p)continue;"
                + "function s(k,m){p.storedStats[k]=Math.max(1,Math.round(p.storedStats[k]*m));"
                // keep baseStoredStats in step with the scaled storedStats
                + "if(p.baseStoredStats)p.baseStoredStats[k]=p.storedStats[k];}"
                + "s('atk'," + d.bossOffenseMultiplier() + ");s('spa'," + d.bossOffenseMultiplier() + ");"
                + "s('def'," + d.bossDefenseMultiplier() + ");s('spd'," + d.bossDefenseMultiplier() + ");"
                + "s('spe'," + d.bossSpeedMultiplier() + ");p.speed=p.storedStats.spe;}})();";
        try {
            // This send is not gated by the origination switch and registers no origination token.
            ShowdownService.Companion.getService().send(battleId,
                    new String[]{">eval " + body});
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[RIFT-BALANCE] profile {} sim apply failed for battle {}: {}",
                    profile.id(), battleId, t.toString());
        }
    }

    /**
     * Apply a stat boost to the boss in every active battle of the raid and
     * record the delta in the raid's boss-boost snapshot.
     */
    public void boostBoss(BattleStat stat, int stages) {
        boostBoss(stat, stages, false);
    }

    /**
     * @param shieldBreak {@code true} when the boost comes from a broken shield;
     * such boosts are sent even when Showdown origination is switched off.
     */
    private void boostBoss(BattleStat stat, int stages, boolean shieldBreak) {
        // Shield-break boosts bypass the origination switch. Every other caller is suppressed
        // while it is off, and the snapshot is left unchanged.
        if (!bossBoostAllowed(shieldBreak, raid.runtimeConfig().features().showdownOrigination())) {
            net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("boost",
                    "raid={} boostBoss {}{} SUPPRESSED (SHOWDOWN_ORIGINATION=off — computed, NOT sent to sim)",
                    net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                    stat.showdownId(), net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.sgn(stages));
            return;
        }
        String id = stat.showdownId();
        String body = buildBossBoostEvalBody(stat, stages);
        // Boss boosts go out directly, with no origination token registered, unlike the other
        // fan-out effects.
        Enqueue e = sendDirectEvalToAllBattles(EffectKind.BOSS_BOOST, body);
        // Record the applied delta so later-attached battles can replay it.
        raid.applyBossBoostStageDelta(id, stages);
        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("boost",
                "raid={} boostBoss {}{} {} ({}/{} sims; snapshot now {})",
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                id, net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.sgn(stages),
                e.verdict(), e.ok(), e.total(), raid.bossBoostStagesView());
    }

    /**
     * Whether a boss boost may be sent: always for a shield break, otherwise
     * only when Showdown origination is enabled.
     */
    static boolean bossBoostAllowed(boolean shieldBreak, boolean showdownOrigination) {
        return shieldBreak || showdownOrigination;
    }

    /**
     * The {@code >eval} body for one boss-boost raise/lower, shared by
     * {@link #boostBoss}, {@link #boostBossOnBattle} and the snapshot replay.
     */
    static String buildBossBoostEvalBody(BattleStat stat, int stages) {
        String id = stat.showdownId();
        // Every mon on side 1 is changed, and the result is clamped to ±6. For example, +5 raised
        // by 3 ends at +6, and -4 lowered by 4 ends at -6.
        return "(function(){var ps=battle.sides[1].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(!p)continue;"
                + "p.boosts['" + id + "']=Math.max(-6,Math.min(6,(p.boosts['" + id + "']||0)+(" + stages + ")));}})();";
    }

    /** Set the weather, with the given duration, in every active battle of the raid. */
    public void setWeather(String weatherId, int duration) {
        // The boss's first mon is the weather source. With no first mon nothing changes in the
        // sim, yet the origination is still registered. The duration is set only when a
        // weatherState exists.
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk){battle.field.setWeather('"
                + weatherId + "',pk);if(battle.field.weatherState)battle.field.weatherState.duration="
                + duration + ";}})();";
        // The origination gate and the lowercasing of the key happen inside the helper.
        originateToAllBattles(EffectKind.WEATHER, weatherId, body, DEFAULT_TTL_TICKS);
    }

    /** Set the weather on a single battle. */
    public void setWeatherOnBattle(java.util.UUID battleId, String weatherId, int duration) {
        // The origination is registered before the send, so it stays registered even when the send
        // throws.
        if (!raid.runtimeConfig().features().showdownOrigination()) return;
        raid.registerOrigination(EffectKind.WEATHER, weatherId.toLowerCase(java.util.Locale.ROOT),
                Set.of(battleId), DEFAULT_TTL_TICKS);
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk){battle.field.setWeather('"
                + weatherId + "',pk);if(battle.field.weatherState)battle.field.weatherState.duration="
                + duration + ";}})();";
        try {
            ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[bhr-origination] WEATHER (single-battle) send failed for battle {} (token self-expires via TTL): {}",
                    battleId, t.toString());
        }
    }

    /**
     * Apply one boss boost to a single battle. Unlike {@link #boostBoss}, this
     * does not touch the raid's boss-boost snapshot.
     */
    public void boostBossOnBattle(java.util.UUID battleId, BattleStat stat, int stages) {
        // Unlike boostBoss, there is no shield-break bypass here.
        if (!raid.runtimeConfig().features().showdownOrigination()) {
            net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("boost",
                    "raid={} b={} push-tax boostBossOnBattle {}{} SUPPRESSED (SHOWDOWN_ORIGINATION=off)",
                    net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                    net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(battleId),
                    stat.showdownId(), net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.sgn(stages));
            return;
        }
        String id = stat.showdownId();
        String body = buildBossBoostEvalBody(stat, stages);
        boolean ok = false;
        try {
            ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
            ok = true;
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[bhr-origination] BOSS_BOOST (single-battle) send failed for battle {}: {}",
                    battleId, t.toString());
        }
        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("boost",
                "raid={} b={} push-tax boostBossOnBattle {}{} {} (single battle, first turn)",
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(battleId),
                id, net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.sgn(stages),
                ok ? "enqueue-ok" : "enqueue-failed");
    }

    /**
     * Replay the raid's accumulated boss boosts onto one newly attached battle.
     * No-op when there are no boosts.
     */
    public void replayBossBoostSnapshotOnBattle(java.util.UUID battleId) {
        java.util.Map<String, Integer> snapshot = raid.bossBoostStagesView(); // showdown stat id → stages
        if (snapshot.isEmpty()) return;
        for (java.util.Map.Entry<String, Integer> entry : snapshot.entrySet()) {
            int stages = entry.getValue();
            // Zero and unknown entries are skipped. Each stat goes out as its own eval, and a
            // failure on one stat does not stop the rest. Replay is not gated by the origination
            // switch.
            if (stages == 0) continue;
            java.util.Optional<BattleStat> stat = BattleStat.fromShowdownId(entry.getKey());
            if (stat.isEmpty()) continue; // not a known stat id — skip
            String body = buildBossBoostEvalBody(stat.get(), stages);
            try {
                ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
            } catch (Throwable t) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                        "[bhr-origination] BOSS_BOOST snapshot replay failed for battle {} stat {}: {}",
                        battleId, stat.get().showdownId(), t.toString());
            }
        }
        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("boost",
                "raid={} b={} replayed boss-boost snapshot {} onto new battle",
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(battleId), snapshot);
    }

    /** Last logged player-boost state per battle, so diag lines are only written
     * when it changes. Cleared by {@link #forgetBattle}. */
    private final java.util.Map<java.util.UUID, String> diagLastPlayerBoost = new java.util.HashMap<>();

    /**
     * Apply facet-derived stat stages to the player's side (side 0) of one
     * battle. Values are clamped to ±6 and unknown stat ids are dropped; a null
     * or empty map is a no-op.
     */
    public void setPlayerStatStagesOnBattle(UUID battleId,
                                            java.util.Map<String, Integer> aggregateStages) {
        // The gate is checked before the null/empty check, so suppression is recorded even when
        // there is nothing to apply.
        if (!playerBoostsAllowed(raid.runtimeConfig().features().facetPlayerBoosts())) {
            // Log only when the battle first switches into the suppressed state.
            if (net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.enabled()
                    && !"SUPPRESSED".equals(diagLastPlayerBoost.put(battleId, "SUPPRESSED"))) {
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("facet",
                        "raid={} b={} player-boost SUPPRESSED (FACET_PLAYER_BOOSTS=off — facets recorded but not applied)",
                        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(battleId));
            }
            return;
        }
        if (aggregateStages == null || aggregateStages.isEmpty()) return;
        // The eval adds these values onto the current boosts, so clamp them to the ±6 band first.
        Map<String, Integer> validated = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : aggregateStages.entrySet()) {
            // Null values and ids BattleStat does not know are dropped, and the rest are clamped;
            // {atk=9} becomes {atk=6}. LinkedHashMap keeps the input order, which keeps the diag
            // key stable.
            if (e.getValue() == null || BattleStat.fromShowdownId(e.getKey()).isEmpty()) continue;
            validated.put(e.getKey(), Math.max(-6, Math.min(6, e.getValue())));
        }
        if (validated.isEmpty()) return;
        String body = buildPlayerBoostEvalBody(validated);
        boolean ok = false;
        try {
            ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
            ok = true;
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[S22b] setPlayerStatStagesOnBattle send failed for battle {} (facet boost skipped): {}",
                    battleId, t.toString());
        }
        // Log only when the applied stage set for this battle changes.
        if (net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.enabled()) {
            String key = validated.toString();
            // The new key is stored even after a failed send. A repeat of the same stage set is
            // then not logged again.
            if (!key.equals(diagLastPlayerBoost.put(battleId, key))) {
                net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.log("facet",
                        "raid={} b={} player-boost {} {} (FACET_PLAYER_BOOSTS=on; re-asserted each turn, once-per-stint in sim)",
                        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(raid.raidId()),
                        net.galvalor.brecher_hyperspace_rifts.config.CombatDiag.id8(battleId),
                        validated, ok ? "enqueue-ok" : "enqueue-failed");
            }
        }
    }

    /** Drop {@code battleId}'s diag entry so the map doesn't grow. */
    public void forgetBattle(UUID battleId) {
        // This also clears a SUPPRESSED marker, so suppression would be logged afresh for the same
        // id.
        diagLastPlayerBoost.remove(battleId);
    }

    /** The gate of {@link #setPlayerStatStagesOnBattle}, as a pure function. */
    static boolean playerBoostsAllowed(boolean facetPlayerBoosts) {
        return facetPlayerBoosts;
    }

    /**
     * The ADD-style boost body for the player's side (side 0): each stage is
     * added onto the current boost and clamped to ±6. The {@code bhrfacetboost}
     * volatile marks a mon once it has been boosted, so each mon is stamped
     * only once while the volatile lasts.
     */
    static String buildPlayerBoostEvalBody(Map<String, Integer> stages) {
        StringBuilder sets = new StringBuilder();
        // The loop walks BattleStat.values(), so keys outside the enum are ignored and the emitted
        // order is fixed regardless of map order. Values are clamped again here for callers that
        // pass raw maps.
        for (BattleStat stat : BattleStat.values()) {
            Integer v = stages.get(stat.showdownId());
            if (v != null) {
                int clamped = Math.max(-6, Math.min(6, v));
                sets.append("p.boosts['").append(stat.showdownId()).append("']=")
                        .append("Math.max(-6,Math.min(6,(p.boosts['").append(stat.showdownId()).append("']||0)+(")
                        .append(clamped).append(")));");
            }
        }
        // When no key matches a known stat, an empty function is sent and no mon is marked.
        if (sets.length() == 0) return "(function(){})();";
        return "(function(){var ps=battle.sides[0].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(!p||p.volatiles['bhrfacetboost'])continue;"
                + "p.volatiles['bhrfacetboost']={id:'bhrfacetboost'};"
                + sets
                + "}})();";
    }

    // ---- Facet push -------------------------------------------------------------

    /** Lazily loaded, minified body of the {@code bhr_playerfacet.js} condition. */
    private static volatile String BHR_PLAYER_FACET_BODY_JS;

    /** Register the {@code bhrplayerfacet} condition on one battle and attach it to the player's side. */
    public void setPlayerFacetConditionOnBattle(UUID battleId,
            FacetSession.CombatProfile profile) {
        // This path is gated by the facet-boost switch, not by Showdown origination. A null
        // profile sends nothing.
        if (!raid.runtimeConfig().features().facetPlayerBoosts() || profile == null) return;
        String eval = buildPlayerFacetEvalBody(profile);
        try {
            // The message already carries the ">eval " prefix, unlike the bodies sent elsewhere in
            // this class.
            ShowdownService.Companion.getService().send(battleId, new String[]{eval});
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[facet] player condition send failed for battle {}: {}", battleId, t.toString());
        }
    }

    /**
     * The full {@code >eval} message: defines the {@code bhrplayerfacet}
     * condition from the loaded JS body, stores the profile as
     * {@code battle.bhrFacetConfig}, adds the volatile to every mon on side 0
     * that lacks it and points each volatile at the fresh config.
     */
    static String buildPlayerFacetEvalBody(FacetSession.CombatProfile profile) {
        // Only non-zero stat boosts are serialized, clamped to ±6, in BattleStat order.
        StringBuilder statBoosts = new StringBuilder("{");
        boolean first = true;
        for (BattleStat stat : BattleStat.values()) {
            Integer v = profile.statBoosts().get(stat.showdownId());
            // Null and zero entries are skipped; {atk=2, def=0, spe=-1} becomes {atk:2,spe:-1}. A
            // profile with no boosts gives "{}".
            if (v == null || v == 0) continue;
            if (!first) statBoosts.append(',');
            first = false;
            statBoosts.append(stat.showdownId()).append(':')
                    .append(Math.max(-6, Math.min(6, v)));
        }
        statBoosts.append('}');
        String config = "{statBoosts:" + statBoosts
                + ",unconditionalDamage:" + profile.unconditionalDamageMultiplier()
                + ",superEffectiveDamage:" + profile.superEffectiveDamageMultiplier()
                + ",criticalRatioBonus:" + profile.criticalRatioBonus()
                + ",hostileStatusBlocks:" + profile.hostileStatusBlocks() + "}";
        // The condition is cached under the same id that addVolatile is then called with. The
        // config is replaced on every call, and mons that already hold the volatile are pointed at
        // the new object.
        return ">eval (function(){var cond=" + bhrPlayerFacetBodyJs()
                + ";cond.id='bhrplayerfacet';cond.name='bhrplayerfacet';cond.fullname='bhrplayerfacet';"
                + "cond.exists=true;cond.effectType='Condition';cond.num=0;cond.gen=(battle.gen||9);"
                + "if(battle.dex&&battle.dex.conditions&&battle.dex.conditions.conditionCache)"
                + "battle.dex.conditions.conditionCache.set('bhrplayerfacet',cond);"
                + "battle.bhrFacetConfig=" + config + ";"
                + "var ps=battle.sides[0].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(!p)continue;"
                + "if(!p.volatiles['bhrplayerfacet'])p.addVolatile('bhrplayerfacet');"
                + "if(p.volatiles['bhrplayerfacet'])p.volatiles['bhrplayerfacet'].config=battle.bhrFacetConfig;"
                + "}})();";
    }

    /**
     * Load {@code bhr_playerfacet.js} from the classpath, strip line comments and
     * collapse whitespace, and cache the result. Falls back to a bare
     * {@code {name:'bhr_playerfacet'}} body when the resource is missing or
     * cannot be read.
     */
    private static String bhrPlayerFacetBodyJs() {
        String cached = BHR_PLAYER_FACET_BODY_JS;
        if (cached != null) {
            return cached;
        }
        // The fallback is cached too, so a missing or unreadable resource is not retried once this
        // field is set.
        String minified = "{name:'bhr_playerfacet'}";
        try (InputStream in = RaidShowdownEffects.class
                .getResourceAsStream("/data/brecher_hyperspace_rifts/brecher_hyperspace_rifts/showdown/conditions/bhr_playerfacet.js")) {
            if (in != null) {
                String raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The first pattern removes everything after "//" on each line, including inside
                // string literals. Line breaks are removed so the whole condition stays inside one
                // >eval message.
                minified = raw.replaceAll("(?m)//[^\\n]*", "")
                        .replaceAll("[\\r\\n]+", " ")
                        .replaceAll("\\s{2,}", " ")
                        .trim();
            } else {
                Constants.LOG.error("[facet] bhr_playerfacet.js resource missing from classpath");
            }
        } catch (Throwable t) {
            Constants.LOG.error("[facet] failed to load bhr_playerfacet.js: {}", t.getMessage());
        }
        BHR_PLAYER_FACET_BODY_JS = minified;
        return minified;
    }

    // ---- Field, status and misc boss effects ------------------------------------

    /** Add a pseudo-weather, with the given duration, to a single battle. */
    public void setFieldOnBattle(UUID battleId, String pseudoWeatherId, int duration) {
        // Pseudo-weathers are registered under the TERRAIN kind.
        if (!raid.runtimeConfig().features().showdownOrigination()) return;
        raid.registerOrigination(EffectKind.TERRAIN, pseudoWeatherId.toLowerCase(Locale.ROOT),
                Set.of(battleId), DEFAULT_TTL_TICKS);
        // The duration is overwritten only when the pseudo-weather entry exists after the add.
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk){battle.field.addPseudoWeather('"
                + pseudoWeatherId + "',pk);var s=battle.field.pseudoWeather&&battle.field.pseudoWeather['"
                + pseudoWeatherId + "'];if(s)s.duration=" + duration + ";}})();";
        try {
            ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
        } catch (Throwable t) {
            Constants.LOG.warn(
                    "[bhr-origination] FIELD (single-battle) send failed for battle {} (token self-expires via TTL): {}",
                    battleId, t.toString());
        }
    }

    /** Set the terrain in every active battle of the raid. */
    public void setTerrain(String terrainId, int duration) {
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk)battle.field.setTerrain('"
                + terrainId + "',pk);})();";
        originateToAllBattles(EffectKind.TERRAIN, terrainId, body, DEFAULT_TTL_TICKS);
    }

    /** Mirror a boss status onto every active battle except the one it came from. */
    public void setBossStatusOnSiblingBattles(UUID originBattleId, String statusId) {
        // When the origin is the only active battle, nothing is registered or sent.
        Set<UUID> ids = raid.activeBattleIds();
        ids.remove(originBattleId);
        originateToBattleIdsEnabled(EffectKind.PERSISTENT_STATUS, statusId, buildBossStatusEvalBody(statusId),
                DEFAULT_TTL_TICKS, ids);
    }

    /** Mirror a boss status cure onto every active battle except the one it came from. */
    public void cureBossStatusOnSiblingBattles(UUID originBattleId, String statusId) {
        Set<UUID> ids = raid.activeBattleIds();
        ids.remove(originBattleId);
        originateToBattleIdsEnabled(EffectKind.PERSISTENT_STATUS_CURE, statusId, buildBossStatusCureEvalBody(),
                DEFAULT_TTL_TICKS, ids);
    }

    static String buildBossStatusEvalBody(String statusId) {
        return "(function(){var p=battle.sides[1].pokemon[0];var s='" + statusId
                + "';if(p)p.setStatus(s,p,null,true);})();";
    }

    static String buildBossStatusCureEvalBody() {
        // The cure is sent only when the boss's first mon has a status.
        return "(function(){var p=battle.sides[1].pokemon[0];if(p&&p.status)p.cureStatus(true);})();";
    }

    /** Clear the boss's boosts in every battle and reset the raid's boost snapshot. */
    public void clearBossBoosts() {
        // The snapshot is reset only when the gate is on, and only after the sends, so later
        // replays start from zero.
        if (!raid.runtimeConfig().features().showdownOrigination()) return;
        String body = "(function(){var ps=battle.sides[1].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(p)p.clearBoosts();}})();";
        originateToAllBattles(EffectKind.CLEAR_BOOSTS, "all", body, DEFAULT_TTL_TICKS);
        raid.clearBossBoostStages();
    }

    /** Cure the boss's status and clear its negative boosts in every battle. */
    public void cleanseBoss() {
        // clearNegativeBoosts is called only when the sim object provides it.
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk){pk.cureStatus();"
                + "if(pk.clearNegativeBoosts)pk.clearNegativeBoosts();}})();";
        originateToAllBattles(EffectKind.CLEANSE, "cleanse", body, DEFAULT_TTL_TICKS);
    }

    /** Add a volatile to the boss in every battle. */
    public void addBossVolatile(String volatileId) {
        String body = "(function(){var pk=battle.sides[1].pokemon[0];if(pk)pk.addVolatile('" + volatileId + "');})();";
        originateToAllBattles(EffectKind.VOLATILE, volatileId, body, DEFAULT_TTL_TICKS);
    }

    /** +1 to a randomly picked boss stat after a shield break. */
    public void applyShieldBreakBoost(SplitMix64 rng) {
        BattleStat[] pool = {BattleStat.ATK, BattleStat.DEF, BattleStat.SPA, BattleStat.SPD, BattleStat.SPE};
        // floorMod keeps the index in 0..4 even for negative values; -7 maps to 3.
        BattleStat stat = pool[Math.floorMod(rng.nextLong(), pool.length)];
        boostBoss(stat, 1, true);
    }

    // ---- Diagnostics probe -------------------------------------------------------

    /** Ask every active battle sim to report its state with a {@code bhr_probe} line. */
    public void probeSim(String nonce) {
        // Probes are not gated by any feature switch.
        for (UUID id : raid.activeBattleIds()) {
            probeBattle(id, nonce);
        }
    }

    public void probeBattle(UUID battleId, String nonce) {
        String body = buildProbeEvalBody(nonce, CombatDiag.id8(raid.raidId()));
        try {
            ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
        } catch (Throwable t) {
            Constants.LOG.warn("[bhr-probe] siminspect send failed for battle {} (nonce {}): {}",
                    battleId, nonce, t.toString());
        }
    }

    /**
     * Emits one {@code bhr_probe} line per mon (side, slot, active flag,
     * species, boosts, facet marker, hp, status, facet config, ward counter)
     * and one for the field (weather, pseudo-weathers, turn).
     */
    static String buildProbeEvalBody(String nonce, String raid8) {
        // The nonce and short raid id are echoed on every line so replies can be matched to their
        // request. bs lists only non-zero boosts and prints "-" when there are none.
        return "(function(){var N='" + nonce + "';var R='" + raid8
                + "';function bs(b){var o='';for(var k in b){if(b[k]){if(o)o+=',';o+=k+':'+b[k];}}return o||'-';}"
                + "for(var s=0;s<battle.sides.length;s++){var ps=battle.sides[s].pokemon;"
                + "for(var i=0;i<ps.length;i++){var p=ps[i];if(!p)continue;"
                + "var sp=(p.species&&p.species.name)?p.species.name:(p.name||'?');"
                + "var mk=(p.volatiles&&p.volatiles['bhrfacetboost'])?1:0;"
                + "var fc=(p.volatiles&&p.volatiles['bhrplayerfacet'])?p.volatiles['bhrplayerfacet'].config:null;"
                + "var fd=fc?((fc.unconditionalDamage||1)+','+(fc.superEffectiveDamage||1)+','+(fc.criticalRatioBonus||0)):'-';"
                + "var fw=(p.side&&p.side.bhrFacetWardConsumed)||0;"
                + "battle.add('bhr_probe',N,R,'mon',s,i,(p.isActive?1:0),sp,bs(p.boosts||{}),mk,p.hp,p.maxhp,(p.status||'-'),fd,fw);}}"
                + "var w=(battle.field&&battle.field.weather)?battle.field.weather:'-';var pw='';"
                + "if(battle.field&&battle.field.pseudoWeather){for(var k in battle.field.pseudoWeather){if(pw)pw+=',';pw+=k;}}"
                + "battle.add('bhr_probe',N,R,'field',w,(pw||'-'),(battle.turn||0));})();";
    }

    // ---- Send helpers ------------------------------------------------------------

    /** Count of successful and failed sends for one fan-out. */
    private record Enqueue(int ok, int failed) {
        int total() {
            return ok + failed;
        }

        String verdict() {
            // The verdict is "enqueue-ok" when nothing failed, which includes 0 of 0,
            // "enqueue-failed" when nothing succeeded, and "enqueue-partial" otherwise; 2 ok and 1
            // failed is partial.
            return failed == 0 ? "enqueue-ok" : ok == 0 ? "enqueue-failed" : "enqueue-partial";
        }
    }

    private Enqueue originateToAllBattles(EffectKind kind, String payloadKey, String evalBody, int ttlTicks) {
        if (!raid.runtimeConfig().features().showdownOrigination()) {
            // With origination off, nothing is registered or sent and the count is 0 of 0.
            return new Enqueue(0, 0);
        }
        return originateToAllBattlesEnabled(kind, payloadKey, evalBody, ttlTicks);
    }

    private Enqueue originateToAllBattlesEnabled(EffectKind kind, String payloadKey, String evalBody, int ttlTicks) {
        return originateToBattleIdsEnabled(kind, payloadKey, evalBody, ttlTicks, raid.activeBattleIds());
    }

    /** Register the origination for {@code ids}, then send the eval to each of them. */
    private Enqueue originateToBattleIdsEnabled(EffectKind kind, String payloadKey, String evalBody, int ttlTicks,
            Set<UUID> ids) {
        if (ids.isEmpty()) {
            return new Enqueue(0, 0);
        }
        // Registration covers every id before any send, so battles whose send fails are still
        // registered. Payload keys are stored lowercased.
        raid.registerOrigination(kind, payloadKey.toLowerCase(Locale.ROOT), ids, ttlTicks);
        return sendEval(ids, kind, evalBody);
    }

    /** Send an eval to every active battle without registering an origination. */
    private Enqueue sendDirectEvalToAllBattles(EffectKind kind, String evalBody) {
        Set<UUID> ids = raid.activeBattleIds();
        if (ids.isEmpty()) {
            return new Enqueue(0, 0);
        }
        return sendEval(ids, kind, evalBody);
    }

    private Enqueue sendEval(Set<UUID> ids, EffectKind kind, String evalBody) {
        // Every battle receives the same message, and one failed send does not stop the others.
        String eval = ">eval " + evalBody;
        int ok = 0;
        int failed = 0;
        for (UUID id : ids) {
            try {
                ShowdownService.Companion.getService().send(id, new String[]{eval});
                ok++;
            } catch (Throwable t) {
                failed++;
                Constants.LOG.warn("[bhr-origination] {} send failed for battle {}: {}",
                        kind, id, t.toString());
            }
        }
        return new Enqueue(ok, failed);
    }
}
