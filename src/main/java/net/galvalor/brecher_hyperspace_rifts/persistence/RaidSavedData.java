/*
 * Persists a server-wide raid recovery ledger: one record per admitted raid with its region index,
 * epoch and last completed teardown phase, plus the highest epoch seen. addRaidRecord adds
 * records. installHooks binds onEpochAdvance and onTransition into the region registry, so epoch
 * advances raise the high-water mark and commit markers update or drop records. reconcile walks
 * the ledger after a restart: it releases each raid's region, discards tagged entities, sends home
 * players without a live epoch and empties the ledger. Every change calls method_80, and load
 * skips malformed records instead of failing.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.dimension.CommitMarker;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.dimension.TeardownPhase;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide raid ledger: crash-recovery records for admitted raids, the global epoch
 * high-water mark, and the persistence hooks installed into the region registry.
 */
public final class RaidSavedData extends class_18 {
    public static final String KEY = "brecher_hyperspace_rifts_raid";
    private static final int DATA_VERSION = 1;

    /** An admitted, not-yet-freed raid — the crash-recovery ledger entry. */
    public record RaidRecord(UUID raidId, int regionIndex, long epoch,
                             @Nullable TeardownPhase lastCompletedPhase) {}

    /**
     * Keyed by raidId; a HashMap, so save writes records in no fixed order.
     */
    private final Map<UUID, RaidRecord> activeRaids = new HashMap<>();
    /**
     * Only ever raised: addRaidRecord and onEpochAdvance ignore smaller epochs, and loadCurrent
     * restores the saved value.
     */
    private long epochHighWater = 0L;

    public static RaidSavedData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(server, KEY, RaidSavedData::new, RaidSavedData::load);
    }

    /**
     * lastCompletedPhase is written by enum name and left out when null; loadCurrent reads an
     * absent key back as null.
     */
    @Override public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        tag.method_10544("epochHighWater", epochHighWater);
        class_2499 list = new class_2499();
        for (RaidRecord r : activeRaids.values()) {
            class_2487 rt = new class_2487();
            rt.method_10582("raidId", r.raidId().toString());
            rt.method_10569("regionIndex", r.regionIndex());
            rt.method_10544("epoch", r.epoch());
            if (r.lastCompletedPhase() != null)
                rt.method_10582("lastCompletedPhase", r.lastCompletedPhase().name());
            list.add(rt);
        }
        tag.method_10566("activeRaids", list);
        return tag;
    }

    public static RaidSavedData load(class_2487 tag, class_7225.class_7874 provider) {
        // The version check runs migrate on older data before loadCurrent reads any field.
        int version = tag.method_10550("version");
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag, provider);
    }

    private static void migrate(class_2487 tag, int fromVersion) {}

    private static RaidSavedData loadCurrent(class_2487 tag, class_7225.class_7874 provider) {
        RaidSavedData data = new RaidSavedData();
        data.epochHighWater = tag.method_10537("epochHighWater");
        class_2499 list = tag.method_10554("activeRaids", 10);
        for (int i = 0; i < list.size(); i++) {
            // A record with an unparsable raidId or an unknown phase name throws from
            // UUID.fromString or valueOf and is logged and skipped, and the remaining records
            // still load.
            try {
                class_2487 rt = list.method_10602(i);
                UUID raidId = UUID.fromString(rt.method_10558("raidId"));
                int regionIndex = rt.method_10550("regionIndex");
                long epoch = rt.method_10537("epoch");
                TeardownPhase phase = rt.method_10545("lastCompletedPhase")
                    ? TeardownPhase.valueOf(rt.method_10558("lastCompletedPhase")) : null;
                data.activeRaids.put(raidId,
                    new RaidRecord(raidId, regionIndex, epoch, phase));
            } catch (RuntimeException malformed) {
                Constants.LOG.error("[S5] skipping malformed raid recovery record at index {}", i,
                    malformed);
            }
        }
        return data;
    }

    // ---- ledger lifecycle -------------------------------------------------------------------

    public void addRaidRecord(UUID raidId, int regionIndex, long epoch) {
        // Adding an existing raidId again replaces its record and resets lastCompletedPhase to
        // null.
        activeRaids.put(raidId, new RaidRecord(raidId, regionIndex, epoch, null));
        // Example: with a high-water mark of 7, epoch 9 raises it to 9, while epoch 5 leaves it at
        // 7.
        if (epoch > epochHighWater) epochHighWater = epoch;
        this.method_80();
    }

    // ---- registry persistence HOOKS ----------------------------------------------------------

    /** Epoch-advance hook: raises the stored high-water mark. */
    public void onEpochAdvance(long epoch) {
        // method_80 is called only when the mark actually moves; an equal or lower epoch is a
        // no-op.
        if (epoch > epochHighWater) {
            epochHighWater = epoch;
            this.method_80();
        }
    }

    /** Commit-marker hook: records the last completed teardown phase of a tracked raid. */
    private void onTransition(CommitMarker marker) {
        // Markers for raids not in the ledger are ignored, and method_80 is not called for them.
        RaidRecord r = activeRaids.get(marker.raidId());
        if (r == null) return;
        if (marker.phase() == TeardownPhase.INDEX_FREED) {
            // freed → drop from the recovery ledger
            activeRaids.remove(marker.raidId());
        } else {
            // Region index and epoch carry over unchanged; only the phase is replaced.
            activeRaids.put(marker.raidId(), new RaidRecord(r.raidId(), r.regionIndex(), r.epoch(), marker.phase()));
        }
        this.method_80();
    }

    public static void installHooks(MinecraftServer server) {
        // Hands the registry the stored high-water mark together with the two callbacks bound to
        // this ledger instance; the debug log prints the instance's identity hash so separate
        // instances can be told apart.
        RaidSavedData data = get(server);
        ServerRuntimeContexts.require(server).regions().installPersistence(
            data.epochHighWater, data::onEpochAdvance, data::onTransition);
        Constants.LOG.debug("[S5] installHooks bound ledger@{} (epochHighWater={})",
            System.identityHashCode(data), data.epochHighWater);
    }

    public static void uninstallHooks(MinecraftServer server) {
        // Clears the registry's ports and leaves the ledger data untouched.
        ServerRuntimeContexts.require(server).regions().clearPorts();
    }

    // ---- reconcile ---------------------------------------------------------------------------

    /** Releases every recorded raid's region, discards region-owned entities in the raid dimension,
     * sends home players without a live epoch tag, then clears the ledger. */
    public void reconcile(class_3218 overworld) {
        MinecraftServer server = overworld.method_8503();
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(server);
        if (raidLevel == null) {
            // Without the raid dimension there is nothing to sweep; drop the stale records.
            Constants.LOG.error("[S5] raid_world not loaded at reconcile — clearing {} stale raid record(s) without dimension sweep (regions are invalid post-restart regardless).",
                activeRaids.size());
            activeRaids.clear();
            this.method_80();
            return;
        }
        // Iterate a snapshot, since release() may mutate the ledger through the transition hook.
        for (UUID raidId : List.copyOf(activeRaids.keySet())) {
            RaidRecord r = activeRaids.get(raidId);
            // Skips ids that have left the ledger since the snapshot was taken.
            if (r == null) continue;
            Constants.LOG.info(
                "[S5] reconcile: closing INTERRUPTED raid {} (regionIndex {}, epoch {}, lastPhase {})",
                raidId, r.regionIndex(), r.epoch(), r.lastCompletedPhase());
            ServerRuntimeContexts.require(server).regions().release(raidId, raidLevel);
        }
        // Purge region-owned non-player entities, then relocate players whose epoch tag is
        // missing or no longer matches a live region.
        List<class_1297> entities = new ArrayList<>();
        // Entities are collected into a list first, so none is discarded while method_27909 is
        // still being iterated.
        raidLevel.method_27909().forEach(entities::add);
        for (class_1297 e : entities) {
            // Only non-player entities that are not already flagged by method_31481 and that carry
            // the region ownership tag are discarded.
            if (!(e instanceof class_1657) && !e.method_31481()
                    && RaidTransitService.hasRegionOwnershipTag(e)) e.method_31472();
        }
        for (class_3222 player : List.copyOf(raidLevel.method_18456())) {
            long taggedEpoch = RaidTransitService.getRegionEpochTag(player);
            // A negative tag counts as no tag. Example: a player tagged 12 stays if the registry
            // reports epoch 12 as live, while a player tagged -1, or tagged 12 when epoch 12 is
            // not live, is sent home.
            if (taggedEpoch >= 0 && ServerRuntimeContexts.require(server).regions().hasLiveEpoch(taggedEpoch)) continue;
            Constants.LOG.warn("[S5] reconcile: relocating stranded player {} out of raid_world",
                player.method_7334().getName());
            RaidTransitService.teleportHome(player);
        }
        // The ledger is cleared whatever the releases above left in it, so the next reconcile
        // starts from an empty ledger.
        activeRaids.clear();
        this.method_80();
    }

    public int activeRaidCount() { return activeRaids.size(); }
    public long epochHighWater() { return epochHighWater; }
}
