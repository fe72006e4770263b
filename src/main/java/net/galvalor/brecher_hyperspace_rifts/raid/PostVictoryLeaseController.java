/*
 * Runs the window after a raid victory: the region stays leased for a countdown, then it is torn
 * down once. configure arms the controller, enter starts the deadline and publishes the raid as
 * post-victory, and tick is called each tick until it finalizes. Past the deadline, the region can
 * be held while a participant's Seal battle is live, but only up to a cap. finalizeNow is guarded
 * to run once. It clears Seal and weakened-entity state, can send participants home, prunes the
 * remnant and releases the region, and its finally block always unpublishes the raid, removes the
 * bar and notifies the owner.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1259;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.dimension.RegionLeaseService;
import net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData;
import net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.SealBattleRegistry;

import org.slf4j.Logger;

public final class PostVictoryLeaseController {

    private final BrecherRaidInstance owner;
    private final class_3218 raidLevel;
    private final UUID raidId;
    private final BrecherRegion region;
    private final RaidRegistry raids;
    private final RegionLeaseService regions;
    private final SealBattleRegistry<SealEventHandlers.PinnedRef> seals;
    private final Logger logger;

    /**
     * Atomic flag that lets finalizeNow run only once, whether it is called from tick or directly.
     */
    private final AtomicBoolean finalized = new AtomicBoolean(false);

    private boolean enabled;
    private long windowTicks;
    /**
     * Tick at which the window ends; it is set in enter, so tick must not run before enter.
     */
    private long deadline;
    /**
     * Extra ticks past the deadline that a live Seal battle may hold the region; 0 disables
     * holding.
     */
    private long holdCapTicks;
    /**
     * Makes sure the start of a hold, and the log when its cap runs out, are each logged once
     * rather than on every tick.
     */
    private boolean holdLogged;
    private UUID remnantId;

    private boolean showBar;
    private class_3213 bar;
    /**
     * Last whole second shown on the bar, so the bar is updated only when the displayed second
     * changes.
     */
    private long lastBarSecond = -1L;

    PostVictoryLeaseController(BrecherRaidInstance owner,
                               class_3218 raidLevel,
                               UUID raidId,
                               BrecherRegion region,
                               RaidRegistry raids,
                               RegionLeaseService regions,
                               SealBattleRegistry<SealEventHandlers.PinnedRef> seals,
                               Logger logger) {
        this.owner = owner;
        this.raidLevel = raidLevel;
        this.raidId = raidId;
        this.region = region;
        this.raids = raids;
        this.regions = regions;
        this.seals = seals;
        this.logger = logger;
    }

    /**
     * Negative durations are clamped to 0; a window of 0 means tick never finalizes, so teardown
     * must come from a direct finalizeNow call.
     */
    public void configure(long windowTicks, long holdCapTicks) {
        this.enabled = true;
        this.windowTicks = Math.max(0L, windowTicks);
        this.holdCapTicks = Math.max(0L, holdCapTicks);
    }

    public boolean enabled() {
        return this.enabled;
    }

    public void enableLobbyBar() {
        this.showBar = true;
    }

    public void bindRemnant(UUID remnantId) {
        this.remnantId = remnantId;
    }

    /**
     * With no server, now is 0 and the deadline equals windowTicks.
     */
    public void enter(MinecraftServer server) {
        long now = server == null ? 0L : server.method_3780();
        this.deadline = now + windowTicks;
        raids.publishPostVictory(owner);

        // The bar is created only if enableLobbyBar was called first, and only participants online
        // at this moment are added. Example: a window of 6000 ticks is 300 seconds and shows
        // "5:00".
        if (showBar && windowTicks > 0L && server != null) {
            long seconds = windowTicks / 20L;
            this.lastBarSecond = seconds;
            this.bar = new class_3213(
                    class_2561.method_43469("brecher_hyperspace_rifts.lobby.closing", formatMMSS(seconds)),
                    class_1259.class_1260.field_5783,
                    class_1259.class_1261.field_5795);
            this.bar.method_5408(1.0F);
            for (UUID playerId : owner.participantIdsSnapshot()) {
                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null) this.bar.method_14088(player);
            }
        }

        logger.info("[POSTVICTORY] raid {} entered POST_VICTORY (window={}t)", raidId, windowTicks);
    }

    public void tick(long now) {
        if (windowTicks <= 0L) return;

        // At or past the deadline it either holds for a live Seal battle or finalizes with
        // eviction; the bar is not updated after the deadline.
        if (now >= deadline) {
            if (!holdForLiveSeal(now)) {
                finalizeNow(true);
            }
            return;
        }
        updateBar(now);
    }

    public void removeViewer(class_3222 player) {
        if (bar != null) bar.method_14089(player);
    }

    public boolean hasBar() {
        return bar != null;
    }

    public void finalizeNow(boolean evictParticipants) {
        // Later calls return at once, so the finally block's cleanup and the owner callback happen
        // exactly once.
        if (!finalized.compareAndSet(false, true)) return;
        try {
            sweepSealAndWeakenedState();
            if (evictParticipants) evictParticipantsStillInRegion();
            pruneRemnant();
            // Release failure is logged but does not skip the finally cleanup.
            try {
                regions.release(raidId, raidLevel);
            } catch (Throwable t) {
                logger.error("releaseRegion threw during teardown of raid {}", raidId, t);
            }
        } finally {
            raids.removePostVictoryIfPresent(owner);
            if (bar != null) {
                try { bar.method_14094(); } catch (Throwable ignored) {}
                bar = null;
            }
            owner.onPostVictoryLeaseFinalized();
        }
    }

    private boolean holdForLiveSeal(long now) {
        if (holdCapTicks <= 0L) return false;
        // Example: a deadline of 1000 with a cap of 400 allows holding while now is below 1400.
        if (!withinHoldCap(now, deadline, holdCapTicks)) {
            if (holdLogged) {
                logger.warn("[POSTVICTORY] raid {} seal-grace cap ({}t) exhausted with a Seal battle still live — finalizing (battle will end as flee)",
                        raidId, holdCapTicks);
            }
            return false;
        }
        boolean live;
        try {
            Set<UUID> participants = owner.participantIdsSnapshot();
            // A failing query counts as no live battle, so teardown goes ahead instead of holding
            // forever.
            live = seals.containsAnyPlayer(participants, SealEventHandlers.PinnedRef::ownerUUID);
        } catch (Throwable t) {
            logger.error("[POSTVICTORY] Seal hold query threw for raid {} — not holding", raidId, t);
            return false;
        }
        if (live && !holdLogged) {
            holdLogged = true;
            logger.info("[POSTVICTORY] raid {} holding region past deadline for a live Seal battle (cap {}t)",
                    raidId, holdCapTicks);
        }
        return live;
    }

    static boolean withinHoldCap(long now, long deadline, long holdCapTicks) {
        if (holdCapTicks <= 0L) return false;
        // Saturates at Long.MAX_VALUE instead of overflowing when the deadline plus the cap would
        // pass it.
        long capDeadline = deadline > Long.MAX_VALUE - holdCapTicks ? Long.MAX_VALUE : deadline + holdCapTicks;
        return now < capDeadline;
    }

    /**
     * Each participant's Seal state is cleaned up, then weakened entities inside the region bound
     * are expired; one throw stops the rest of this sweep but not the teardown.
     */
    private void sweepSealAndWeakenedState() {
        MinecraftServer server = raidLevel.method_8503();
        if (server == null) return;
        try {
            for (UUID playerId : owner.participantIdsSnapshot()) {
                SealEventHandlers.cleanupByOwner(server, playerId, "region_teardown");
            }
            WeakenedEntitySavedData.get(server).expireInBounds(server, raidLevel.method_27983(), region.bound(),
                    "REGION_TEARDOWN");
        } catch (Throwable t) {
            logger.error("post-victory teardown sweep threw for raid {} (continuing)", raidId, t);
        }
    }

    private void evictParticipantsStillInRegion() {
        MinecraftServer server = raidLevel.method_8503();
        if (server == null) return;
        class_238 bound = region.bound();
        for (UUID playerId : owner.participantIdsSnapshot()) {
            class_3222 player = server.method_3760().method_14602(playerId);
            // Only players in the raid level and inside bound on both compared axes, edges
            // included, are sent home; a failed teleport is logged and the loop goes on.
            if (player == null || player.method_37908() != raidLevel) continue;
            if (player.method_23317() < bound.field_1323 || player.method_23317() > bound.field_1320) continue;
            if (player.method_23321() < bound.field_1321 || player.method_23321() > bound.field_1324) continue;
            try {
                RaidTransitService.teleportHome(player);
            } catch (Throwable t) {
                logger.error("[C1] teleport-home failed for {} in raid {}", playerId, raidId, t);
            }
        }
    }

    /**
     * Does nothing when no remnant was bound with bindRemnant.
     */
    private void pruneRemnant() {
        MinecraftServer server = raidLevel.method_8503();
        if (remnantId != null && server != null) {
            try {
                RemnantSavedData.get(server).remove(remnantId);
            } catch (Throwable t) {
                logger.error("post-victory remnant prune failed for raid {}", raidId, t);
            }
        }
    }

    private void updateBar(long now) {
        if (bar == null) return;
        long remaining = Math.max(0L, deadline - now);
        long seconds = remaining / 20L;
        if (seconds == lastBarSecond) return;
        lastBarSecond = seconds;
        // Example: 2400 ticks left of a 6000-tick window fills 0.4 of the bar and shows "2:00".
        float fraction = windowTicks > 0L ? (float) remaining / (float) windowTicks : 0f;
        bar.method_5408(Math.max(0f, Math.min(1f, fraction)));
        bar.method_5413(class_2561.method_43469("brecher_hyperspace_rifts.lobby.closing", formatMMSS(seconds)));
    }

    /**
     * Pads seconds to two digits, so 125 seconds gives "2:05"; minutes are not padded.
     */
    private static String formatMMSS(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + ":" + (seconds < 10L ? "0" + seconds : Long.toString(seconds));
    }
}
