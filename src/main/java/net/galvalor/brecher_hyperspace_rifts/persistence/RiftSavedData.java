/*
 * Keeps a server-wide index of rifts keyed by rift id and persists it as one saved-data entry
 * under KEY. Each RiftRecord is an immutable snapshot, so every change replaces the map entry, and
 * each write path ends in a call to method_80. method_75 writes the whole map as a list of tags,
 * and load reads it back, skipping any entry that fails to parse. At runtime, tickExpiry,
 * transitionToState and decay move records between lifecycle states and forward the change to a
 * loaded RiftBlockEntity that matches the record. At startup, reconcile prunes stale records, and
 * repairBossSequences replans sequences that cannot resolve.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

import org.jetbrains.annotations.Nullable;

public final class RiftSavedData extends class_18 {
    public static final String KEY = "brecher_hyperspace_rifts_rifts";

    // Schema version written into every saved tag.
    private static final int DATA_VERSION = 3;

    /**
     * Immutable per-rift entry. lifecycleExpiry and cooldownExpiry are compared with gameTime in
     * tickExpiry, and a value of 0 disables that expiry.
     */
    public record RiftRecord(UUID riftId, class_2338 blockPos, class_5321<class_1937> dimensionKey,
                             RiftTier tier, long seed, RiftLifecycleState state,
                             long lifecycleExpiry, long cooldownExpiry,
                             RiftBossSequence bossSequence) {
        public RiftRecord {
            // Turns a null boss sequence into the empty one, so bossSequence() is never null and
            // method_75 can iterate it without a check.
            bossSequence = bossSequence == null ? RiftBossSequence.empty() : bossSequence;
        }

        /**
         * Convenience form that passes the empty boss sequence directly.
         */
        public RiftRecord(UUID riftId, class_2338 blockPos, class_5321<class_1937> dimensionKey,
                          RiftTier tier, long seed, RiftLifecycleState state,
                          long lifecycleExpiry, long cooldownExpiry) {
            this(riftId, blockPos, dimensionKey, tier, seed, state, lifecycleExpiry,
                    cooldownExpiry, RiftBossSequence.empty());
        }

        /**
         * Seedless form that uses seed 0, the same value loadCurrent gives a saved entry that has
         * no seed.
         */
        public RiftRecord(UUID riftId, class_2338 blockPos, class_5321<class_1937> dimensionKey,
                          RiftTier tier, RiftLifecycleState state,
                          long lifecycleExpiry, long cooldownExpiry) {
            this(riftId, blockPos, dimensionKey, tier, 0L, state, lifecycleExpiry,
                    cooldownExpiry, RiftBossSequence.empty());
        }

        /**
         * Each with-method copies every other component unchanged and returns a new record while
         * the original stays as it was, so the result only takes effect once it is passed to
         * upsert.
         */
        public RiftRecord withTier(RiftTier newTier) {
            return new RiftRecord(riftId, blockPos, dimensionKey, newTier, seed,
                    state, lifecycleExpiry, cooldownExpiry, bossSequence);
        }

        public RiftRecord withTierAndBossSequence(RiftTier newTier, RiftBossSequence newSequence) {
            return new RiftRecord(riftId, blockPos, dimensionKey, newTier, seed,
                    state, lifecycleExpiry, cooldownExpiry, newSequence);
        }

        public RiftRecord withBossSequence(RiftBossSequence newSequence) {
            return new RiftRecord(riftId, blockPos, dimensionKey, tier, seed, state,
                    lifecycleExpiry, cooldownExpiry, newSequence);
        }

        public RiftRecord withLifecycleExpiry(long newLifecycleExpiry) {
            return new RiftRecord(riftId, blockPos, dimensionKey, tier, seed, state,
                    newLifecycleExpiry, cooldownExpiry, bossSequence);
        }

        public RiftRecord withCooldownExpiry(long newCooldownExpiry) {
            return new RiftRecord(riftId, blockPos, dimensionKey, tier, seed, state,
                    lifecycleExpiry, newCooldownExpiry, bossSequence);
        }

        public RiftRecord withState(RiftLifecycleState newState) {
            return new RiftRecord(riftId, blockPos, dimensionKey, tier, seed, newState,
                    lifecycleExpiry, cooldownExpiry, bossSequence);
        }

        /**
         * True only when id, dimension and position all match. A null candidateId gives false
         * because equals is called on the stored id.
         */
        public boolean identifies(@Nullable UUID candidateId, class_5321<class_1937> candidateDimension, class_2338 candidatePos) {
            return riftId.equals(candidateId)
                    && dimensionKey.equals(candidateDimension)
                    && blockPos.equals(candidatePos);
        }
    }

    /**
     * Keyed by riftId, so there is at most one record per id. A HashMap keeps no order, so the
     * saved list order is arbitrary.
     */
    private final Map<UUID, RiftRecord> records = new HashMap<>();

    public static RiftSavedData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(server, KEY, RiftSavedData::new, RiftSavedData::load);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        // The version lets load decide whether migrate must run before parsing.
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (RiftRecord r : records.values()) {
            class_2487 rt = new class_2487();
            rt.method_10582("riftId", r.riftId().toString());
            rt.method_10569("x", r.blockPos().method_10263());
            rt.method_10569("y", r.blockPos().method_10264());
            rt.method_10569("z", r.blockPos().method_10260());
            // Only the dimension's location string is stored, and loadCurrent rebuilds the key
            // from that string.
            rt.method_10582("dim", r.dimensionKey().method_29177().toString());
            rt.method_10582("tier", r.tier().id());
            rt.method_10544("seed", r.seed());
            rt.method_10582("state", r.state().id());
            rt.method_10544("lifecycleExpiry", r.lifecycleExpiry());
            rt.method_10544("cooldownExpiry", r.cooldownExpiry());
            // Species are written as strings in sequence order, and loadCurrent reads them back in
            // the same order.
            class_2499 sequence = new class_2499();
            for (class_2960 species : r.bossSequence().species()) {
                sequence.add(class_2519.method_23256(species.toString()));
            }
            rt.method_10566("bossSequence", sequence);
            list.add(rt);
        }
        tag.method_10566("rifts", list);
        return tag;
    }

    public static RiftSavedData load(class_2487 tag, class_7225.class_7874 provider) {
        int version = tag.method_10550("version");
        // Only older versions go through migrate. Equal or newer versions are parsed as the
        // current format.
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag);
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // No formats to convert. Records without a boss sequence load with an empty one.
    }

    private static RiftSavedData loadCurrent(class_2487 tag) {
        RiftSavedData data = new RiftSavedData();
        class_2499 list = tag.method_10554("rifts", 10);
        for (int i = 0; i < list.size(); i++) {
            // Each entry is parsed inside its own try, so a bad UUID or identifier string drops
            // only that entry, logged with its list index.
            try {
                class_2487 rt = list.method_10602(i);
                UUID riftId = UUID.fromString(rt.method_10558("riftId"));
                class_2338 blockPos = new class_2338(rt.method_10550("x"), rt.method_10550("y"), rt.method_10550("z"));
                class_5321<class_1937> dimensionKey = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(rt.method_10558("dim")));
                RiftTier tier = RiftTier.byId(rt.method_10558("tier"));
                // Entries saved without a seed load with 0.
                long seed = rt.method_10545("seed") ? rt.method_10537("seed") : 0L;
                RiftLifecycleState state = RiftLifecycleState.byId(rt.method_10558("state"));
                long lifecycleExpiry = rt.method_10537("lifecycleExpiry");
                long cooldownExpiry = rt.method_10537("cooldownExpiry");
                class_2499 sequenceTag = rt.method_10554("bossSequence", 8);
                List<class_2960> sequence = new ArrayList<>(sequenceTag.size());
                for (int j = 0; j < sequenceTag.size(); j++) {
                    sequence.add(class_2960.method_60654(sequenceTag.method_10608(j)));
                }
                // Because this is a put, a later entry with a duplicate riftId replaces an earlier
                // one.
                data.records.put(riftId, new RiftRecord(riftId, blockPos, dimensionKey, tier,
                        seed, state, lifecycleExpiry, cooldownExpiry, new RiftBossSequence(sequence)));
            } catch (RuntimeException malformed) {
                // One corrupt entry must not wipe the whole index; surface it for operators.
                Constants.LOG.error("[S11] skipping malformed rift record at index {}", i, malformed);
            }
        }
        return data;
    }

    /**
     * Inserts a new record or replaces the one with the same riftId, then calls method_80.
     */
    public void upsert(RiftRecord record) {
        records.put(record.riftId(), record);
        method_80();
    }

    /**
     * Removing an unknown id leaves the map unchanged but still calls method_80.
     */
    public void remove(UUID riftId) {
        records.remove(riftId);
        method_80();
    }

    @Nullable
    public RiftRecord get(UUID riftId) {
        // Null when no record has this id.
        return records.get(riftId);
    }

    public int riftCount() {
        return records.size();
    }

    /** Number of records in the SPAWNED state. */
    public int activeSpawnedRiftCount() {
        // Scans every record on each call, so the cost grows with the size of the index.
        int n = 0;
        for (RiftRecord r : records.values()) {
            if (r.state() == RiftLifecycleState.SPAWNED) n++;
        }
        return n;
    }

    /** Number of records that are not DECAYED tombstones. */
    public int poolCount() {
        // Counts every state except DECAYED, so PLANNED, COOLDOWN and ACTIVE_INCURSION records
        // count along with SPAWNED ones.
        int n = 0;
        for (RiftRecord r : records.values()) {
            if (r.state() != RiftLifecycleState.DECAYED) n++;
        }
        return n;
    }

    public Collection<RiftRecord> snapshot() {
        // Unmodifiable copy taken at call time, so callers can iterate it while the index keeps
        // changing.
        return List.copyOf(records.values());
    }

    /**
     * Re-plans the boss sequence of every record whose sequence cannot resolve for its
     * current tier. Marks the data dirty when anything changed. Returns the number of
     * repaired records.
     */
    public int repairBossSequences(EncounterContentSnapshot content) {
        // Same repair, but with no server, so no block entity is touched.
        return repairBossSequences(content, null);
    }

    /** As {@link #repairBossSequences(EncounterContentSnapshot)} but also syncs the loaded block. */
    public int repairBossSequences(EncounterContentSnapshot content, @Nullable MinecraftServer server) {
        int repaired = 0;
        // Iterates a copy so records.put can run inside the loop.
        for (RiftRecord record : List.copyOf(records.values())) {
            // Records whose sequence already resolves for their tier are left alone and not
            // counted.
            if (record.bossSequence().isResolvable(record.tier(), content.registry())) continue;

            // The replacement is planned from the record's tier and seed. Id, state and expiries
            // stay as they were.
            RiftBossSequence replacement = content.sequencePlanner().plan(record.tier(), record.seed());
            RiftRecord updated = record.withBossSequence(replacement);
            records.put(record.riftId(), updated);

            // Block sync needs a server, an existing dimension, a position that passes
            // method_22340 and a RiftBlockEntity at that position. Otherwise only the index
            // changes.
            if (server != null) {
                class_3218 level = server.method_3847(record.dimensionKey());
                if (level != null && level.method_22340(record.blockPos())
                        && level.method_8321(record.blockPos()) instanceof RiftBlockEntity be) {
                    be.syncBossSequenceFromIndex(replacement);
                }
            }
            repaired++;
            Constants.LOG.warn("[BOSS-SEQUENCE] repaired rift {} tier={} seed={} (legacy or removed species)",
                    record.riftId(), record.tier(), record.seed());
        }
        // One method_80 call covers all repairs. Nothing is called when every record already
        // resolved.
        if (repaired > 0) method_80();
        return repaired;
    }

    public void tickExpiry(MinecraftServer server) {
        // Read once, so every record in this pass is compared with the same time.
        long gameTime = server.method_30002().method_8510();
        // Iterates a copy of the ids because decay can remove or replace entries during the loop.
        // Ids already gone are skipped.
        for (UUID id : List.copyOf(records.keySet())) {
            RiftRecord r = records.get(id);
            if (r == null) continue;
            // An expiry of 0 never fires. Example: a lifecycleExpiry of 24000 decays once gameTime
            // reaches 24000, and not before.
            if (r.state() == RiftLifecycleState.SPAWNED && r.lifecycleExpiry() > 0L
                    && gameTime >= r.lifecycleExpiry()) {
                decay(server, id, "LIFECYCLE_EXPIRY");
                // continue keeps the cooldown check away from a record that was just handed to
                // decay.
                continue;
            }
            if (r.state() == RiftLifecycleState.COOLDOWN && r.cooldownExpiry() > 0L
                    && gameTime >= r.cooldownExpiry()) {
                decay(server, id, "COOLDOWN_EXPIRY");
            }
        }
    }

    /**
     * Moves a live rift to DECAYED in one of three ways: through a matching block entity if one is
     * there, by storing a tombstone otherwise, or by dropping the record when its dimension is
     * missing.
     */
    private void decay(MinecraftServer server, UUID riftId, String reason) {
        RiftRecord r = records.get(riftId);
        // Only a still-live record can decay; a repeated decay for the same rift is a no-op.
        if (!notifyRemovalIfLive(r, () -> {})) {
            return;
        }
        class_3218 level = server.method_3847(r.dimensionKey());
        // A missing dimension drops the record entirely instead of leaving a DECAYED tombstone.
        if (level == null) {
            records.remove(riftId);
            method_80();
            return;
        }
        if (level.method_22340(r.blockPos())
                && level.method_8321(r.blockPos()) instanceof RiftBlockEntity rbe
                && rbe.matchesRecordIdentity(r)) {
            // In this branch decay does not write the index itself. The state change is left to
            // the block entity's transitionTo.
            rbe.transitionTo(RiftLifecycleState.DECAYED, reason);
        } else {
            // Unloaded or foreign block: keep a DECAYED tombstone in the index.
            upsert(r.withState(RiftLifecycleState.DECAYED));
        }
    }

    /**
     * Runs {@code removalObserver} and returns {@code true} only for a non-null record
     * that is not DECAYED; otherwise returns {@code false} without running it.
     */
    static boolean notifyRemovalIfLive(RiftRecord record, Runnable removalObserver) {
        if (record == null || record.state() == RiftLifecycleState.DECAYED) {
            return false;
        }
        // A null observer throws only for a live record. For a null or DECAYED record it is never
        // checked.
        Objects.requireNonNull(removalObserver, "removalObserver").run();
        return true;
    }

    /**
     * Startup reconciliation. Records whose dimension is missing, or whose loaded block is
     * gone or foreign, are removed; an ACTIVE_INCURSION with no live incursion behind it
     * is moved to COOLDOWN.
     */
    public void reconcile(class_3218 overworld) {
        MinecraftServer server = overworld.method_8503();
        // Iterates a copy of the ids because remove and transitionToState write the map during the
        // loop.
        for (UUID id : List.copyOf(records.keySet())) {
            RiftRecord r = records.get(id);
            if (r == null) continue;
            class_3218 level = server.method_3847(r.dimensionKey());
            // A record whose dimension no longer exists is deleted before any state check.
            if (level == null) {
                remove(id);
                continue;
            }
            // The orphan check runs before the PLANNED and block checks, so an ACTIVE_INCURSION
            // record moves to COOLDOWN even when its position fails method_22340.
            if (r.state() == RiftLifecycleState.ACTIVE_INCURSION
                    && !ServerRuntimeContexts.require(server).rifts().hasLiveIncursion(id)) {
                transitionToState(id, RiftLifecycleState.COOLDOWN, "ORPHAN_SWEEP", server);
                // r still holds the record read before the transition, so the log shows the
                // previous state.
                Constants.LOG.warn("[S11] orphan sweep: rift {} @ {} dim={} {} -> COOLDOWN reason=ORPHAN_SWEEP",
                        id, r.blockPos(), r.dimensionKey().method_29177(), r.state());
                continue;
            }
            // PLANNED records, and records whose position fails method_22340, are kept without
            // looking at the block.
            if (r.state() == RiftLifecycleState.PLANNED) continue;
            if (!level.method_22340(r.blockPos())) continue;
            class_2586 blockEntity = level.method_8321(r.blockPos());
            // Only a RiftBlockEntity that matches the record's identity keeps the record. An
            // empty, different or mismatched block removes it.
            if (blockEntity instanceof RiftBlockEntity rbe && rbe.matchesRecordIdentity(r)) {
                continue;
            }
            remove(id);
        }
    }

    /**
     * Index-side transition: validates {@link RiftLifecycleState#canTransitionTo}, refreshes
     * the cooldown expiry from the tier profile and keeps the lifecycle expiry at least
     * 1200 ticks ahead, then, when the loaded block entity matches the record, syncs it and
     * forwards the transition. DECAYED goes through {@link #decay}.
     */
    public void transitionToState(UUID riftId, RiftLifecycleState newState, String reason, MinecraftServer server) {
        RiftRecord r = records.get(riftId);
        if (r == null) return;
        // Edges that canTransitionTo rejects are logged and ignored, and neither the index nor the
        // block changes.
        if (!r.state().canTransitionTo(newState)) {
            Constants.LOG.warn("[S11] index transition rejected: illegal/redundant edge {}->{} riftId={} reason={} @ {}",
                    r.state(), newState, riftId, reason, r.blockPos());
            return;
        }
        // DECAYED passes the edge check first and then gets decay's handling: a transition through
        // the block, a tombstone, or removal.
        if (newState == RiftLifecycleState.DECAYED) {
            decay(server, riftId, reason);
            return;
        }
        long newCooldownExpiry = r.cooldownExpiry();
        // Entering COOLDOWN restarts the cooldown from now. Example: at time 10000 with a tier
        // cooldownDuration of 6000, cooldownExpiry becomes 16000. Other states keep the stored
        // value.
        if (newState == RiftLifecycleState.COOLDOWN) {
            newCooldownExpiry = server.method_30002().method_8510()
                    + RiftTierProfiles.defaultFor(r.tier()).cooldownDuration();
        }
        long newLifecycleExpiry = r.lifecycleExpiry();
        // Entering SPAWNED ensures an expiry at least 1200 ticks ahead. At time 10000, an expiry
        // of 0 or 10500 becomes 11200, while 20000 stays 20000.
        if (newState == RiftLifecycleState.SPAWNED) {
            newLifecycleExpiry = Math.max(newLifecycleExpiry, server.method_30002().method_8510() + 1200L);
        }
        RiftRecord updated = new RiftRecord(r.riftId(), r.blockPos(), r.dimensionKey(), r.tier(), r.seed(),
                newState, newLifecycleExpiry, newCooldownExpiry, r.bossSequence());
        // The index is stored before any block-side step, so it holds the new state even when no
        // block is found.
        upsert(updated);

        class_3218 level = server.method_3847(r.dimensionKey());
        if (level == null || !level.method_22340(r.blockPos())) return;
        // A missing, foreign or non-matching block leaves only the index changed.
        if (level.method_8321(r.blockPos()) instanceof RiftBlockEntity rbe && rbe.matchesRecordIdentity(r)) {
            rbe.syncRecordFromIndex(r);
            rbe.transitionTo(newState, reason);
        }
    }
}
