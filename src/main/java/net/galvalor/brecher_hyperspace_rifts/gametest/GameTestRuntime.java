/*
 * Static accessors that let test bodies reach the active server runtime context and its
 * registries, services, overrides and content. Nearly every accessor goes through
 * ServerRuntimeContexts.onlyActive().orElseThrow(), so when that Optional is empty the call throws
 * NoSuchElementException before touching any registry. context(helper) instead resolves the
 * context from the test's own level. The raid and incursion lookups return Optional, so an unknown
 * id gives an empty result rather than an exception.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers;
import net.galvalor.brecher_hyperspace_rifts.dimension.RegionLeaseService;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRewardService;
import net.galvalor.brecher_hyperspace_rifts.incursion.PartyRestorationService;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.runtime.IncursionRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeOverrides;
import net.galvalor.brecher_hyperspace_rifts.runtime.SealBattleRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

public final class GameTestRuntime {
    private GameTestRuntime() {
    }

    public static ServerRuntimeContext context() {
        return ServerRuntimeContexts.onlyActive().orElseThrow();
    }

    /**
     * Looks the context up through the helper's level rather than relying on a single active
     * context.
     */
    public static ServerRuntimeContext context(class_4516 helper) {
        return ServerRuntimeContexts.require(helper.method_35943());
    }

    public static EncounterContentSnapshot content() {
        return context().content().encounters();
    }

    public static void publishContent(EncounterContentSnapshot content) {
        context().publishReload(content);
    }

    public static void publishArenaCatalog(ArenaCatalog arenas) {
        // Reads the current snapshot, copies the registry, boss build catalog, stage planner,
        // stage factory and sequence planner unchanged, and replaces only the arena catalog. It
        // then publishes the new snapshot as a reload through the active context.
        EncounterContentSnapshot current = content();
        publishContent(new EncounterContentSnapshot(current.registry(),
                current.bossBuildCatalog(), arenas, current.stagePlanner(),
                current.stageFactory(), current.sequencePlanner()));
    }

    public static RaidRegistry raids() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().raids();
    }

    public static IncursionRegistry incursions() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().incursions();
    }

    public static RegionLeaseService regions() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().regions();
    }

    public static SealBattleRegistry<SealEventHandlers.PinnedRef> seals() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().sealBattles();
    }

    public static RuntimeOverrides onlyOverrides() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().overrides();
    }

    public static PartyRestorationService restoration() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().restoration();
    }

    public static IncursionRewardService rewards() {
        return ServerRuntimeContexts.onlyActive().orElseThrow().rewards();
    }

    /**
     * The registry accessor throws when no context is active; only the lookup inside the registry
     * yields an empty Optional.
     */
    public static Optional<BrecherRaidInstance> raid(UUID raidId) {
        return raids().active(raidId);
    }

    public static Optional<BrecherIncursionInstance> incursion(UUID incursionId) {
        return incursions().byId(incursionId);
    }

    public static Optional<BrecherIncursionInstance> incursionForRift(UUID riftId) {
        return incursions().byRift(riftId);
    }

    /**
     * Resolves through the incursion registry's per-player index, so it finds the incursion a
     * player belongs to without knowing its id.
     */
    public static Optional<BrecherIncursionInstance> incursionForPlayer(UUID playerId) {
        return incursions().forPlayer(playerId);
    }
}
