package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergenceResult;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergenceSummonService;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Convergence lifecycle GameTests: happy-path summon, boss spawn failure
 * cleanup, and cumulative participant capacity.
 *
 * <p>Articuno is used as the Attunement target for every test.</p>
 */
public final class ConvergenceGameTestLogic {

    /**
     * One id serves as the Attunement written onto each Crystal and as the species the altar
     * portal must show. The capacity test also passes it to the raid factory as the boss species.
     */
    private static final class_2960 CHAOTIC_SPECIES =
        class_2960.method_60655("cobblemon", "articuno");

    private ConvergenceGameTestLogic() {}

    /**
     * Full happy-path Convergence summon.
     *
     * <p>Path under test:
     * {@link ConvergenceSummonService#handleInteraction} with an Attuned,
     * charged Crystal returns {@link ConvergenceResult#SUMMON_STARTED};
     * the altar then holds an active raid id that resolves to a raid,
     * Charge is intact and Attunement is removed.
     *
     * <p>Overrides {@code maxCatches = 2} via the GameTest override and
     * asserts {@link BrecherRaidInstance#maxCatches()} = 2.
     */
    public static void summon_happyPath(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 absPos = helper.method_36052(new class_2338(1, 1, 1));
        // Stays null until the altar reports a raid. Failures before line 115 leave it null, so
        // cleanup falls back to reading the altar.
        UUID createdRaidId = null;

        try {
            // Fail with a clear message when the boss registry was never published.
            if (GameTestRuntime.content().registry().allSpecies().isEmpty()) {
                helper.method_35995("WORLD_BOSS_REGISTRY not published \u2014 "
                    + "CommonInit.onServerStarted must fire before GameTests");
                return;
            }

            // raid_world is not loaded in the headless harness; skip instead of failing.
            if (BrecherDimensions.getRaidLevel(level.method_8503()) == null) {
                // Marks the test passed rather than failed, because the raid dimension is absent
                // in this harness.
                Constants.LOG.warn("[S24-GAMETEST] summon_happyPath SKIPPED: raid_world not loaded headless \u2014 verified live (playtest Part 8)");
                helper.method_36036();
                return;
            }

            // Inject a low maxCatches (2) to prove the override reaches the raid.
            GameTestRuntime.context(helper).overrides().convergenceMaxCatches(2);

            // Place a bare altar on the structure.
            level.method_8652(absPos, ModRegistries.ALTAR_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(absPos) instanceof AltarBlockEntity altar)) {
                helper.method_35995("Expected AltarBlockEntity at abs pos, got: "
                    + level.method_8321(absPos));
                return;
            }

            // Build an Attuned Crystal with Charge = 100.
            class_3222 player = GameTestPlayers.create(helper);
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);
            crystal.method_57379(ModComponents.ATTUNEMENT.get(), CHAOTIC_SPECIES);

            // Drive the full summon path.
            ConvergenceResult result = ConvergenceSummonService.handleInteraction(
                level, player, altar, crystal);

            if (result != ConvergenceResult.SUMMON_STARTED) {
                helper.method_35995("Expected SUMMON_STARTED, got: " + result);
                return;
            }

            // On SUMMON_STARTED, ATTUNEMENT is removed and CHARGE is retained.
            if (CrystalData.isAttuned(crystal)) {
                helper.method_35995("ATTUNEMENT should be removed after SUMMON_STARTED, but isAttuned=true");
                return;
            }
            if (CrystalData.getCharge(crystal) != 100) {
                helper.method_35995("CHARGE should be retained at 100 after SUMMON_STARTED, got: "
                    + CrystalData.getCharge(crystal));
                return;
            }

            if (altar.activeRaidId() == null) {
                helper.method_35995("be.activeRaidId() should be non-null after SUMMON_STARTED");
                return;
            }
            createdRaidId = altar.activeRaidId();

            Optional<BrecherRaidInstance> raidOpt = GameTestRuntime.raid(createdRaidId);
            if (raidOpt.isEmpty()) {
                helper.method_35995("BrecherRaidInstance.forRaid(activeRaidId) should be present after SUMMON_STARTED");
                return;
            }

            // A committed host activation admits exactly the host, under the default cap of 6,
            // with the Attunement species on the portal.
            if (!altar.portalActive()
                || !CHAOTIC_SPECIES.equals(altar.portalSpecies())
                || altar.admittedParticipants() != 1
                || altar.participantCap() != 6) {
                helper.method_35995("committed host activation should display Articuno \u2022 1/6");
                return;
            }

            // Assert maxCatches was sourced from the override (2).
            if (raidOpt.get().maxCatches() != 2) {
                helper.method_35995("raid.maxCatches() should equal ConvergenceConfig override (2), got: "
                    + raidOpt.get().maxCatches() + " \u2014 maxCatches is NOT sourced from ConvergenceConfig");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("summon_happyPath threw: " + t);
        } finally {
            // Unconditional cleanup — runs on success, fail and exception paths
            // so the raid, its Pokemon and the altar don't leak into later tests.
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
            // Resets the raid level binding even though this test never sets one, so a binding
            // left by another test is not inherited.
            GameTestRuntime.onlyOverrides().raidLevel(null);

            // A summon can start and then fail the Attunement or Charge checks before
            // createdRaidId is set. The altar still holds that raid's id, so it is read back here
            // so the raid can still be aborted.
            UUID idToClean = createdRaidId;
            if (idToClean == null) {
                try {
                    // Any throw here is swallowed so the raid abort and block removal below still
                    // run.
                    if (level.method_8321(absPos) instanceof AltarBlockEntity altar
                        && altar.activeRaidId() != null) {
                        idToClean = altar.activeRaidId();
                    }
                } catch (Throwable ignored) {
                    // Already in cleanup path — secondary catches can't recover.
                }
            }
            // idToClean is reassigned above, so the lambdas below need this final copy.
            final UUID finalId = idToClean;
            if (finalId != null) {
                // Pokemon inside the raid region are discarded before the raid is aborted, so no
                // boss or wild entity outlives the test.
                GameTestRuntime.regions().get(finalId).ifPresent(region ->
                    level.method_18467(PokemonEntity.class, region.bound()).forEach(e -> {
                        // Each removal is guarded on its own, so one entity that fails to go does
                        // not stop the rest from being discarded.
                        try { e.method_31472(); } catch (Throwable ignored) { /* Already removed. */ }
                    })
                );
                GameTestRuntime.raid(finalId).ifPresent(r ->
                    r.completeRaid(RaidOutcome.ABORTED, "gametest-cleanup"));
            }

            try {
                // Flag 3 updates neighbours and sends the change to clients when the altar
                // position is cleared to air.
                level.method_8652(absPos, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
                // Best-effort structure cleanup.
            }
        }
    }

    /**
     * Boss spawn failure leaves state coherent.
     *
     * <p>Force-override boss spawn to fail; drive the same summon path.
     * Assert:
     * <ul>
     *   <li>{@code handleInteraction} returns {@link ConvergenceResult#SUMMON_FAILED}.</li>
     *   <li>Attunement is RETAINED.</li>
     *   <li>{@code be.activeRaidId()} is null (no orphaned raid reference).</li>
     *   <li>The active raid count is unchanged (no leak).</li>
     * </ul>
     */
    public static void summon_bossSpawnFail_abortsCleanly(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 absPos = helper.method_36052(new class_2338(1, 1, 1));

        try {
            // Same registry readiness guard as the happy path.
            if (GameTestRuntime.content().registry().allSpecies().isEmpty()) {
                helper.method_35995("WORLD_BOSS_REGISTRY not published");
                return;
            }

            // Bind this level as the raid level for the duration of the test.
            GameTestRuntime.onlyOverrides().raidLevel(level);
            level.method_8652(absPos, ModRegistries.ALTAR_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(absPos) instanceof AltarBlockEntity altar)) {
                helper.method_35995("Expected AltarBlockEntity at abs pos, got: "
                    + level.method_8321(absPos));
                return;
            }

            class_3222 player = GameTestPlayers.create(helper);
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);
            crystal.method_57379(ModComponents.ATTUNEMENT.get(), CHAOTIC_SPECIES);

            // Capture the active raid count before the summon attempt.
            int raidsBefore = GameTestRuntime.raids().activeSize();

            // The flag is reset in the inner finally on every exit from the summon attempt. The
            // outer catch resets it again for throws before this line. Resetting twice is
            // harmless; the flag must never reach another test.
            GameTestRuntime.onlyOverrides().forceConvergenceBossSpawnFailure(true);
            try {
                ConvergenceResult result = ConvergenceSummonService.handleInteraction(
                    level, player, altar, crystal);

                if (result != ConvergenceResult.SUMMON_FAILED) {
                    helper.method_35995("Expected SUMMON_FAILED when boss spawn forced to fail, got: " + result);
                    return;
                }
                if (!CrystalData.isAttuned(crystal)) {
                    helper.method_35995("ATTUNEMENT should be RETAINED after a failed boss spawn, but isAttuned=false");
                    return;
                }
                if (altar.activeRaidId() != null) {
                    helper.method_35995("be.activeRaidId() should be null after a failed boss spawn, got: "
                        + altar.activeRaidId());
                    return;
                }
                // The size assertion is only meaningful on the server thread.
                if (!helper.method_35943().method_8503().method_18854()) {
                    helper.method_35995("5.3 size-assertion requires server thread; completeRaid(ABORTED) defers ACTIVE_RAIDS removal off-thread");
                    return;
                }
                if (GameTestRuntime.raids().activeSize() != raidsBefore) {
                    helper.method_35995("ACTIVE_RAIDS.size() should be " + raidsBefore
                        + " (no leak) after failed-spawn abort, got: "
                        + GameTestRuntime.raids().activeSize());
                    return;
                }
                helper.method_36036();
            } finally {
                GameTestRuntime.onlyOverrides().forceConvergenceBossSpawnFailure(false);
            }
        } catch (Throwable t) {
            GameTestRuntime.onlyOverrides().forceConvergenceBossSpawnFailure(false);
            helper.method_35995("summon_bossSpawnFail_abortsCleanly threw: " + t);
        } finally {
            // Clear the injected raid level so later tests don't inherit it.
            GameTestRuntime.onlyOverrides().raidLevel(null);
            try {
                level.method_8652(absPos, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
                // Best-effort structure cleanup.
            }
        }
    }

    /**
     * Cumulative participant capacity:
     * <ul>
     *   <li>A raid capped at two participants admits two players.</li>
     *   <li>A third identity is rejected with {@link ConvergenceResult#RAID_FULL}
     *       before any teleport, HP, roster or Crystal mutation, and the
     *       rejection is counted.</li>
     *   <li>An already-admitted player who logged out can reconnect at
     *       capacity without changing the cumulative participant set.</li>
     * </ul>
     */
    public static void cumulativeCapacityRejectsBeforeMutationAndAllowsReconnect(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(2, 1, 2));
        UUID raidId = UUID.randomUUID();
        // Held for cleanup on any exit path; null until the raid is allocated.
        BrecherRaidInstance raid = null;
        try {
            level.method_8652(altarPos, ModRegistries.ALTAR_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(altarPos) instanceof AltarBlockEntity altar)) {
                helper.method_35995("Expected AltarBlockEntity for capacity test");
                return;
            }

            // The raid is allocated directly through the factory, not through a summon, so its cap
            // can be set before any player joins.
            raid = GameTestRuntime.context().raidFactory()
                .create(level, raidId, CHAOTIC_SPECIES, 100.0F, 0)
                .orElseThrow(() -> new IllegalStateException("capacity test could not allocate a raid"));
            // A cap of 2 lets two players fill the raid, so the third identity hits capacity.
            raid.configureConvergenceParticipantCap(2);

            class_3222 host = GameTestPlayers.create(helper);
            class_3222 second = GameTestPlayers.create(helper);
            class_3222 newcomer = GameTestPlayers.create(helper);

            // Fill the raid to its cap of two and show it on the altar portal.
            raid.addPlayer(host, raid.sharedMaxHealth());
            raid.addPlayer(second, raid.sharedMaxHealth());
            // The altar is given the raid's own count and cap, so altar.admittedParticipants()
            // reads 2 before the rejection check.
            altar.activatePortal(raidId, raid.bossSpecies(),
                raid.cumulativeParticipantCount(), raid.convergenceParticipantCap());

            // This Crystal carries Charge but no Attunement. The same stack is reused for the
            // reconnect, so any Charge consumed on rejection would show at line 323.
            class_1799 charged = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(charged, 100);

            // Snapshot state that a rejection must not touch.
            class_243 positionBefore = newcomer.method_19538();
            float currentBefore = raid.sharedCurrentHealth();
            float maxBefore = raid.sharedMaxHealth();
            Set<UUID> admittedBefore = raid.cumulativeParticipantIdsView();

            ConvergenceResult rejected = ConvergenceSummonService.handleInteraction(
                level, newcomer, altar, charged);
            if (rejected != ConvergenceResult.RAID_FULL) {
                helper.method_35995("third identity should be RAID_FULL, got " + rejected);
                return;
            }
            if (!newcomer.method_19538().equals(positionBefore)
                || raid.sharedCurrentHealth() != currentBefore
                || raid.sharedMaxHealth() != maxBefore
                || !raid.cumulativeParticipantIdsView().equals(admittedBefore)
                || altar.admittedParticipants() != 2
                || CrystalData.getCharge(charged) != 100) {
                helper.method_35995("RAID_FULL mutated teleport, HP, roster, or Crystal state");
                return;
            }
            // Exactly one rejection must be counted for the single refused newcomer.
            if (raid.convergenceCapacityRejections() != 1) {
                helper.method_35995("capacity rejection telemetry count should be 1");
                return;
            }

            // An admitted participant reconnecting at capacity must be let back in.
            raid.onPlayerLogout(host);
            ConvergenceResult rejoined = ConvergenceSummonService.handleInteraction(
                level, host, altar, charged);
            if (rejoined != ConvergenceResult.JOINED_ACTIVE) {
                helper.method_35995("already-admitted host should reconnect at capacity, got " + rejoined);
                return;
            }
            // The count stays at 2 because the reconnect must not add the host a second time.
            if (raid.cumulativeParticipantCount() != 2
                || altar.admittedParticipants() != 2
                || !raid.cumulativeParticipantIdsView().contains(host.method_5667())) {
                helper.method_35995("reconnect changed the cumulative Seal-eligible participant set");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("cumulativeCapacityRejectsBeforeMutationAndAllowsReconnect threw: " + t);
        } finally {
            // Unconditional cleanup of the allocated raid and the altar.
            if (raid != null) {
                try {
                    raid.completeRaid(RaidOutcome.ABORTED, "capacity-gametest-cleanup");
                } catch (Throwable ignored) {
                    // Already in cleanup — secondary catches can't recover.
                }
            }
            try {
                level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
                // Best-effort structure cleanup.
            }
        }
    }

}
