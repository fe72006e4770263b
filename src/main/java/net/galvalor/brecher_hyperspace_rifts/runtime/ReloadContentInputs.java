/*
 * Bundles the roster overrides, duplicate-roster messages, boss builds, arenas and balance profile
 * gathered during a reload into one value. Each with-method returns a new record that replaces one
 * part and carries the others over. The compact constructor copies every collection, so later
 * changes to a caller's maps or lists do not leak in.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaDefinition;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfiles;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossBuild;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRosterOverride;

/**
 * Immutable content inputs collected during a reload. Duplicate roster
 * errors are raised only when one of the requested implemented species
 * has a recorded duplicate-entry failure.
 */
public record ReloadContentInputs(
        Map<class_2960, BossRosterOverride> rosterOverrides,
        Map<class_2960, String> rosterDuplicateErrors,
        List<BossBuild> bossBuilds,
        List<ArenaDefinition> arenas,
        RiftBalanceProfile balanceProfile) {

    public ReloadContentInputs {
        // Map.copyOf and List.copyOf throw NullPointerException on a null collection or on null
        // keys, values or elements, so nulls are rejected here. balanceProfile is not copied, so
        // it is checked explicitly.
        rosterOverrides = Map.copyOf(rosterOverrides);
        rosterDuplicateErrors = Map.copyOf(rosterDuplicateErrors);
        bossBuilds = List.copyOf(bossBuilds);
        arenas = List.copyOf(arenas);
        Objects.requireNonNull(balanceProfile, "balanceProfile");
    }

    public static ReloadContentInputs empty() {
        return new ReloadContentInputs(
                Map.of(), Map.of(), List.of(), List.of(), RiftBalanceProfiles.baseline());
    }

    public Map<class_2960, BossRosterOverride> rosterOverrides(Set<class_2960> implementedSpecies) {
        // Only the species passed in are checked. For example, with an error recorded for A,
        // asking with {B} returns the overrides, while {A, B} throws A's message. An empty set
        // never throws.
        for (class_2960 species : implementedSpecies) {
            String error = rosterDuplicateErrors.get(species);
            if (error != null) {
                throw new IllegalStateException(error);
            }
        }
        // The returned map holds overrides for every species, not just the requested ones.
        return rosterOverrides;
    }

    public ReloadContentInputs withRoster(
            Map<class_2960, BossRosterOverride> overrides,
            Map<class_2960, String> duplicateErrors) {
        // Overrides and duplicate errors are replaced together, so errors from an earlier roster
        // load cannot outlive it.
        return new ReloadContentInputs(
                overrides, duplicateErrors, bossBuilds, arenas, balanceProfile);
    }

    public ReloadContentInputs withBossBuilds(List<BossBuild> replacement) {
        return new ReloadContentInputs(
                rosterOverrides, rosterDuplicateErrors, replacement, arenas, balanceProfile);
    }

    public ReloadContentInputs withArenas(List<ArenaDefinition> replacement) {
        return new ReloadContentInputs(
                rosterOverrides, rosterDuplicateErrors, bossBuilds, replacement, balanceProfile);
    }

    public ReloadContentInputs withBalance(RiftBalanceProfile replacement) {
        return new ReloadContentInputs(
                rosterOverrides, rosterDuplicateErrors, bossBuilds, arenas, replacement);
    }
}
