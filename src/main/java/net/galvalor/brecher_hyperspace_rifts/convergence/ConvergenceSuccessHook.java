package net.galvalor.brecher_hyperspace_rifts.convergence;

import java.util.HashSet;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetryEvent;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntityRecord;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidSuccessContext;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Called when a convergence raid concludes in victory. Creates a {@link WeakenedLegendaryEntity} at the defeat
 * site and persists a {@link WeakenedEntityRecord} so it survives server restart.
 *
 * ISOLATION GUARANTEE: the victory path is wrapped in try/catch, so failures are logged instead of thrown.
 */
public final class ConvergenceSuccessHook {

    private ConvergenceSuccessHook() {}

    /** Convenience overload with zero participant cap and rejected count. */
    public static void onConvergenceVictory(RaidSuccessContext ctx) {
        // Telemetry receives zero for both values. The weakened window still comes from config.
        onConvergenceVictory(ctx, 0, 0);
    }

    /**
     * Spawn the weakened entity and persist its registry record, using the configured weakened window.
     *
     * @param ctx the raid's victory context.
     * @param participantCap participant cap, passed to telemetry.
     * @param rejectedCount telemetry aggregate rejected-entry count.
     */
    public static void onConvergenceVictory(RaidSuccessContext ctx, int participantCap, int rejectedCount) {
        // The window is read from config at victory time. Callers holding an earlier snapshot
        // should use the four-argument overload.
        long weakenedWindowTicks = ServerRuntimeContexts.require(ctx.bossLevel()).config().convergence()
                .weakenedWindowTicks();
        onConvergenceVictory(ctx, participantCap, rejectedCount, weakenedWindowTicks);
    }

    /**
     * Spawn the weakened entity with an explicit weakened window length and persist its registry record.
     */
    public static void onConvergenceVictory(RaidSuccessContext ctx, int participantCap, int rejectedCount,
                                            long snapshotWeakenedWindowTicks) {
        // These are declared outside the try so the catch can tell a spawned but unrecorded entity
        // from a persisted one.
        WeakenedLegendaryEntity entity = null;
        boolean recordCreated = false;
        try {
            class_3218 level = ctx.bossLevel();
            MinecraftServer server = level.method_8503();

            // The deadline is absolute level time: time 10000 plus a 6000-tick window gives 16000.
            long deadline = level.method_8510() + snapshotWeakenedWindowTicks;

            entity = new WeakenedLegendaryEntity(
                    ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level);
            // The entity is centered on the boss block, so (10, 64, -3) places it at (10.5, 64,
            // -2.5).
            entity.method_5814(
                    ctx.bossPos().method_10263() + 0.5,
                    ctx.bossPos().method_10264(),
                    ctx.bossPos().method_10260() + 0.5
            );

            // Species, deadline and invulnerability are set before the entity is added, so it
            // enters the level already weakened.
            entity.initWeakened(ctx.bossSpecies(), deadline);
            entity.method_5684(true); // invulnerable

            // If the level rejects the entity, this returns without a record and without a
            // discard.
            boolean spawned = level.method_8649(entity);
            if (!spawned) {
                Constants.LOG.error(
                        "[S25] WeakenedLegendaryEntity addFreshEntity failed for species {} @ {} — NO record created",
                        ctx.bossSpecies(), ctx.bossPos());
                return;
            }

            // Persist the registry record keyed by entity UUID — survives server restart.
            WeakenedEntitySavedData registry = WeakenedEntitySavedData.get(server);
            // The participant ids are copied, so later changes to the context's set leave the
            // record unchanged. An empty set and a zero count start the record.
            registry.upsert(new WeakenedEntityRecord(
                    entity.method_5667(),
                    ctx.bossSpecies(),
                    ctx.bossPos(),
                    level.method_27983(),
                    deadline,
                    new HashSet<>(ctx.cumulativeParticipantIds()),
                    new HashSet<>(),
                    0,
                    ctx.maxCatches()
            ));
            // This is set only after upsert returns. From here on, a failure keeps the entity
            // because its record exists.
            recordCreated = true;

            Constants.LOG.info(
                    "[S25] WeakenedLegendaryEntity spawned: species={} @ {} participants={} maxCatches={} deadline={}",
                    ctx.bossSpecies(), ctx.bossPos(), ctx.cumulativeParticipantIds().size(),
                    ctx.maxCatches(), deadline);

            // Feed telemetry; participant count is the cumulative total at victory.
            try {
                // Telemetry has its own catch, so its failure never reaches the outer handler or
                // discards the persisted entity.
                ServerRuntimeContexts.require(server).telemetry().convergence(
                        new ConvergenceTelemetryEvent.Outcome(
                                ctx.raidId(), ctx.bossSpecies(),
                                ConvergenceTelemetryEvent.Result.VICTORY,
                                ctx.cumulativeParticipantIds().size(), participantCap,
                                rejectedCount));
            } catch (Throwable ignored) {
                // telemetry failures are ignored; NEVER rethrow
            }
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S25] ConvergenceSuccessHook.onConvergenceVictory threw — raid completion continues",
                    t);
            // If we created an entity but the registry write didn't stick, discard the half-made entity,
            // since an unpersisted weakened entity cannot be recovered after restart.
            if (entity != null && !recordCreated && !entity.method_31481()) {
                // A failure during discard is swallowed so the hook still does not throw.
                try { entity.method_31472(); } catch (Throwable ignored) {}
            }
        }
    }
}
