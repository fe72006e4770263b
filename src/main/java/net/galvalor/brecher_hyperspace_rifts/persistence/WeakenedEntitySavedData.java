package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

import org.jetbrains.annotations.Nullable;

/**
 * SavedData for all currently-weakened entities across dimensions. Game-time deadlines.
 */
public final class WeakenedEntitySavedData extends class_18 {
    /**
     * Lookup key passed to GlobalSavedDataHelper together with the factory and loader for this
     * data.
     */
    public static final String KEY = "brecher_hyperspace_rifts_weakened";
    /**
     * Written into every save. On load, any tag with a lower version goes through migrate() first,
     * so raise this whenever the stored layout changes.
     */
    private static final int DATA_VERSION = 1;

    /**
     * Keyed by entity UUID, so there is at most one record per entity. A second upsert or a
     * duplicate entry on load replaces the first.
     */
    private final Map<UUID, WeakenedEntityRecord> records = new HashMap<>();

    public static WeakenedEntitySavedData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(server, KEY, WeakenedEntitySavedData::new,
                WeakenedEntitySavedData::load);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (WeakenedEntityRecord r : records.values()) {
            class_2487 entry = new class_2487();
            entry.method_10582("entityId", r.entityId().toString());
            entry.method_10582("bossSpecies", r.bossSpecies().toString());
            entry.method_10569("x", r.bossPos().method_10263());
            entry.method_10569("y", r.bossPos().method_10264());
            entry.method_10569("z", r.bossPos().method_10260());
            // The dimension is stored as its resource location string, and load rebuilds the key
            // in the dimension registry from it.
            entry.method_10582("dim", r.dimensionKey().method_29177().toString());
            entry.method_10544("deadline", r.deadline());
            entry.method_10569("catchCount", r.catchCount());
            entry.method_10569("maxCatches", r.maxCatches());
            entry.method_10566("participants", uuidsToListTag(r.participantIds()));
            entry.method_10566("sealed", uuidsToListTag(r.sealedPlayerIds()));
            list.add(entry);
        }
        tag.method_10566("records", list);
        return tag;
    }

    public static WeakenedEntitySavedData load(class_2487 tag, class_7225.class_7874 registries) {
        // A tag with no "version" field counts as version 0, so data saved before versioning still
        // passes through migrate().
        int version = tag.method_10545("version") ? tag.method_10550("version") : 0;
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag);
    }

    private static WeakenedEntitySavedData loadCurrent(class_2487 tag) {
        WeakenedEntitySavedData data = new WeakenedEntitySavedData();
        // 10 is the compound tag type. A missing "records" key reads as an empty list, giving
        // empty data.
        class_2499 list = tag.method_10554("records", 10);
        // Per-entry isolation — one malformed record (corrupt UUID string, missing field, bad
        // resource location) must not throw out of load().
        for (int i = 0; i < list.size(); i++) {
            try {
                class_2487 entry = list.method_10602(i);
                UUID entityId = UUID.fromString(entry.method_10558("entityId"));
                class_2960 bossSpecies = class_2960.method_60654(entry.method_10558("bossSpecies"));
                class_2338 bossPos = new class_2338(entry.method_10550("x"), entry.method_10550("y"), entry.method_10550("z"));
                class_5321<class_1937> dimensionKey = class_5321.method_29179(class_7924.field_41223,
                        class_2960.method_60654(entry.method_10558("dim")));
                long deadline = entry.method_10537("deadline");
                int catchCount = Math.max(0, entry.method_10550("catchCount"));   // guard negative counts
                int maxCatches = Math.max(0, entry.method_10550("maxCatches"));
                // 8 is the string tag type. Each UUID is stored as its string form by
                // uuidsToListTag.
                Set<UUID> participantIds = listTagToUuids(entry.method_10554("participants", 8));
                Set<UUID> sealedPlayerIds = listTagToUuids(entry.method_10554("sealed", 8));
                data.records.put(entityId, new WeakenedEntityRecord(entityId, bossSpecies, bossPos,
                        dimensionKey, deadline, participantIds, sealedPlayerIds, catchCount, maxCatches));
            } catch (RuntimeException malformed) {
                // Skip the malformed entry and keep going.
                Constants.LOG.error("[S25] skipping malformed weakened record at index {}", i, malformed);
            }
        }
        return data;
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // Explicit migration entry point. No transform exists yet; future format changes
        // transform `tag` here, before loadCurrent reads it.
    }

    private static class_2499 uuidsToListTag(Set<UUID> uuids) {
        class_2499 list = new class_2499();
        for (UUID id : uuids) {
            list.add(class_2519.method_23256(id.toString()));
        }
        return list;
    }

    private static Set<UUID> listTagToUuids(class_2499 list) {
        Set<UUID> result = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            // One corrupt UUID string must not take down load().
            try {
                // A string that does not parse as a UUID is logged and dropped, and the rest of
                // the set is kept.
                result.add(UUID.fromString(list.method_10608(i)));
            } catch (IllegalArgumentException malformed) {
                Constants.LOG.warn("[S25] skipping malformed player UUID in weakened record: {}", list.method_10608(i));
            }
        }
        return result;
    }

    /**
     * Replaces any record with the same entity id and flags the data for saving.
     */
    public void upsert(WeakenedEntityRecord r) {
        records.put(r.entityId(), r);
        method_80();
    }

    public void remove(UUID entityId) {
        records.remove(entityId);
        method_80();
    }

    public @Nullable WeakenedEntityRecord get(UUID entityId) {
        return records.get(entityId);
    }

    /**
     * Immutable copy, so callers can iterate it while expire() or remove() changes the map.
     */
    public Collection<WeakenedEntityRecord> snapshot() {
        return List.copyOf(records.values());
    }

    public void markDirty() {
        method_80();
    }

    // =========================================================================
    // Expiry lifecycle
    // =========================================================================

    /**
     * Expires every record whose game-time deadline (measured on the overworld) has passed.
     */
    public void tickExpiry(MinecraftServer server) {
        // Deadlines are measured on the overworld clock for records in every dimension. A record
        // expires once game time reaches its deadline, not only after passing it.
        long gameTime = server.method_30002().method_8510();
        // Iterates a copy of the keys because expire() removes entries. Removing while iterating
        // the live key set would throw ConcurrentModificationException.
        for (UUID id : List.copyOf(records.keySet())) {
            WeakenedEntityRecord r = records.get(id);
            if (r == null) continue;
            if (gameTime < r.deadline()) continue;
            expire(server, id, "DEADLINE_PAST");
        }
    }

    /**
     * Expires a single weakened entity: removes the record and, if its position is loaded,
     * despawns the live entity. No-op if the record is absent.
     */
    public void expire(MinecraftServer server, UUID entityId, String reason) {
        WeakenedEntityRecord r = records.get(entityId);
        if (r == null) return;
        // If the level for the record's dimension is absent, the record is dropped and there is no
        // entity to despawn.
        class_3218 level = server.method_3847(r.dimensionKey());
        if (level == null) {
            remove(entityId);
            return;
        }
        // Remove the record before despawning the entity.
        remove(entityId);
        // The entity is only looked up when the chunk at the recorded position is loaded.
        // Otherwise the record is still removed, but any live entity is left in place.
        if (level.method_22340(r.bossPos())) {
            class_1297 e = level.method_14190(entityId);
            // Only live WeakenedLegendaryEntity instances are discarded. Another entity type with
            // that UUID, or an already removed entity, is left alone.
            if (e instanceof WeakenedLegendaryEntity wle && !wle.method_31481()) {
                wle.method_31472();
            }
        }
        Constants.LOG.info("[S25] expiry: weakened entity {} species={} @ {} dim={} deadline={} reason={}",
                entityId, r.bossSpecies(), r.bossPos(), r.dimensionKey().method_29177(), r.deadline(), reason);
    }

    /**
     * Expires all active weakened entities whose boss position falls within {@code bound} in {@code dimension}.
     */
    public void expireInBounds(MinecraftServer server, class_5321<class_1937> dimension,
                                class_238 bound, String reason) {
        for (UUID id : List.copyOf(records.keySet())) {
            WeakenedEntityRecord r = records.get(id);
            if (r == null || !r.dimensionKey().equals(dimension)) continue;
            class_2338 p = r.bossPos();
            // Tests the block centre against the box. For example, position (3, 64, -2) is checked
            // at (3.5, 64.5, -1.5), with the min edge inclusive and the max edge exclusive.
            if (bound.method_1008(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5)) {
                expire(server, id, reason);
            }
        }
    }

    // =========================================================================
    // Reconcile
    // =========================================================================

    /**
     * Reconciles all tracked weakened records against the world state.
     * - For each record: obtain the target dimension; remove the record if the dimension is unknown.
     * - If past deadline: remove the record and despawn the entity (log WARN).
     * - If the live entity is missing at a loaded recorded position: prune the stale record.
     *
     * <p>Each record's level is looked up fresh from {@code server}.
     */
    public void reconcile(class_3218 overworld) {
        MinecraftServer server = overworld.method_8503();
        for (UUID id : List.copyOf(records.keySet())) {
            WeakenedEntityRecord r = records.get(id);
            if (r == null) continue;
            // Resolve level fresh.
            class_3218 level = server.method_3847(r.dimensionKey());
            if (level == null) {
                // Dimension unknown — drop the record.
                remove(id);
                continue;
            }
            // Same overworld clock and same "reached or passed" rule as tickExpiry.
            long gameTime = overworld.method_8510();
            if (gameTime >= r.deadline()) {
                Constants.LOG.warn("[S25] orphan sweep: weakened entity {} species={} @ {} dim={} deadline={} -> REMOVED reason={}",
                        id, r.bossSpecies(), r.bossPos(), r.dimensionKey().method_29177(), r.deadline(), "DEADLINE_PAST");
                remove(id);
                // Record removal comes first, and the despawn only happens if the position's chunk
                // is loaded, matching expire().
                if (level.method_22340(r.bossPos())) {
                    class_1297 e = level.method_14190(id);
                    if (e instanceof WeakenedLegendaryEntity wle && !wle.method_31481()) wle.method_31472();
                }
                continue;
            }
            // Check if the live entity is missing at the recorded position.
            if (level.method_22340(r.bossPos())) {
                class_1297 found = level.method_14190(id);
                if (found == null) {
                    remove(id);
                }
            }
        }
    }
}
