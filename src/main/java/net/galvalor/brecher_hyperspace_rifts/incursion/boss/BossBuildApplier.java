/*
 * Copies a BossBuild's IVs, EVs, nature, ability, held item, moves and tera type onto a Cobblemon
 * Pokemon in eight fixed steps. Each write sits in its own try block that catches Throwable, so a
 * bad id or a rejected value costs only that one stat, move or field while the rest still apply. A
 * lookup that returns null goes to logRejectedId and a thrown error goes to logRejected; both only
 * log a warning.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Applies a {@link BossBuild} to a Cobblemon {@link Pokemon}.
 *
 * <p>Best-effort and per-field fail-soft: a resolution failure logs a warning and skips only
 * that field.
 */
public final class BossBuildApplier {

    /**
     * Holds only static methods and is never instantiated.
     */
    private BossBuildApplier() {}

    public static void apply(Pokemon pokemon, BossBuild build) {
        // 1) Baseline 31 IVs on every stat first; the build's explicit IVs below override it.
        for (String statId : BossBuild.CANONICAL_STATS) {
            try {
                // Stats the build leaves out keep this 31; with ivs {speed: 0}, speed ends at 0
                // and the other five stats at 31.
                pokemon.getIvs().set(stat(statId), 31);
            } catch (Throwable t) {
                logRejected("iv-baseline", statId, t);
            }
        }
        // 2) Explicit per-stat IVs (override the 31 baseline on the stats the build specifies).
        for (Map.Entry<String, Integer> e : build.ivs().perStat().entrySet()) {
            try {
                // Runs after the baseline loop so these values win; the map holds only the stats
                // the build listed, already range-checked to 0..31 by IvSpec.
                pokemon.getIvs().set(stat(e.getKey()), e.getValue());
            } catch (Throwable t) {
                logRejected("iv", e.getKey(), t);
            }
        }
        // 3) EVs.
        for (Map.Entry<String, Integer> e : build.evs().perStat().entrySet()) {
            try {
                // Only listed stats are set; EVs on stats the build omits stay as the Pokemon
                // already had them.
                pokemon.getEvs().set(stat(e.getKey()), e.getValue());
            } catch (Throwable t) {
                logRejected("ev", e.getKey(), t);
            }
        }
        // 4) Nature.
        if (build.nature() != null) {
            try {
                Nature n = Natures.INSTANCE.getNature(build.nature());
                // A null lookup result is logged as an unresolved id rather than as an error.
                if (n != null) pokemon.setNature(n);
                else logRejectedId("nature", build.nature());
            } catch (Throwable t) {
                logRejected("nature", build.nature(), t);
            }
        }
        // 5) Ability, created with LOWEST priority.
        if (build.ability() != null) {
            try {
                AbilityTemplate tmpl = Abilities.INSTANCE.get(build.ability());
                if (tmpl != null) pokemon.updateAbility(tmpl.create(false, Priority.LOWEST));
                else logRejectedId("ability", build.ability());
            } catch (Throwable t) {
                logRejected("ability", build.ability(), t);
            }
        }
        // 6) Held item.
        if (build.heldItem() != null) {
            try {
                class_2960 rl = class_2960.method_60654(build.heldItem());
                class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
                // An id that fails to parse throws and lands in the catch; a well-formed id that
                // is absent from the item registry gives null and is logged as unresolved.
                if (item != null) pokemon.swapHeldItem(new class_1799(item), false, true);
                else logRejectedId("heldItem", build.heldItem());
            } catch (Throwable t) {
                logRejected("heldItem", build.heldItem(), t);
            }
        }
        // 7) Moveset — up to 4 moves in slot order.
        List<String> moves = build.moves();
        // The list index is the move slot; BossBuild already caps moves at 4, and slots past the
        // end of the list are not touched, so they keep any moves already there.
        for (int i = 0; i < Math.min(4, moves.size()); i++) {
            String moveId = moves.get(i);
            try {
                MoveTemplate mt = Moves.INSTANCE.getByName(moveId);
                // An unknown move name leaves this slot unchanged and the loop moves on to the
                // next index.
                if (mt != null) pokemon.getMoveSet().setMove(i, mt.create(mt.getPp(), 0));
                else logRejectedId("move", moveId);
            } catch (Throwable t) {
                logRejected("move", moveId, t);
            }
        }
        // 8) Tera type.
        if (build.teraType() != null) {
            try {
                TeraType tt = TeraTypes.INSTANCE.get(build.teraType());
                if (tt != null) pokemon.setTeraType(tt);
                else logRejectedId("teraType", build.teraType());
            } catch (Throwable t) {
                logRejected("teraType", build.teraType(), t);
            }
        }
    }

    /** Cobblemon's stat enum is keyed on the uppercased canonical id. */
    private static Stat stat(String canonicalId) {
        // Uppercasing with Locale.ROOT maps special_attack to SPECIAL_ATTACK whatever the default
        // locale is; an unknown name makes valueOf throw, and the caller's catch logs it.
        return Stats.valueOf(canonicalId.toUpperCase(Locale.ROOT));
    }

    private static void logRejectedId(String field, String id) {
        Constants.LOG.warn("[BOSS-BUILDS] rejected {} '{}' (unresolved id) — field skipped, spawn intact", field, id);
    }

    private static void logRejected(String field, String id, Throwable t) {
        Constants.LOG.warn("[BOSS-BUILDS] rejected {} '{}' ({}) — field skipped, spawn intact",
                field, id, t.toString());
    }
}
