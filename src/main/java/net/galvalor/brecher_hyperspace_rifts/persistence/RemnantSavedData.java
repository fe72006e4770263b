package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.dimension.ArenaProtection;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Server-scoped ledger of remnants, stored through {@link GlobalSavedDataHelper}.
 *
 * <p>Expiry is evaluated lazily from {@link #tickExpiry}: once the overworld game time reaches a
 * record's deadline, the record is removed and, if the remnant block entity is still there, a
 * particle burst and sound are played and the block is replaced with air.</p>
 */
public final class RemnantSavedData extends class_18 {

    public static final String KEY = "brecher_hyperspace_rifts_remnant";
    private static final int DATA_VERSION = 1;

    /** The ledger line. {@code (dimensionKey, blockPos)} locates the remnant block. */
    public record RemnantRecord(UUID remnantId, class_2338 blockPos, class_5321<class_1937> dimensionKey,
                                class_2960 species, long deadline, UUID riftId) {}

    /**
     * Keyed by remnantId, so an upsert with an existing id replaces that record.
     */
    private final Map<UUID, RemnantRecord> records = new HashMap<>();

    public static RemnantSavedData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(server, KEY, RemnantSavedData::new, RemnantSavedData::load);
    }

    @Override public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (RemnantRecord r : records.values()) {
            class_2487 entry = new class_2487();
            entry.method_10582("remnantId", r.remnantId().toString());
            // The position is stored as three ints that loadCurrent rebuilds. Dimension and
            // species are stored as strings.
            entry.method_10569("x", r.blockPos().method_10263());
            entry.method_10569("y", r.blockPos().method_10264());
            entry.method_10569("z", r.blockPos().method_10260());
            entry.method_10582("dim", r.dimensionKey().method_29177().toString());
            entry.method_10582("species", r.species().toString());
            entry.method_10544("deadline", r.deadline());
            entry.method_10582("riftId", r.riftId().toString());
            list.add(entry);
        }
        tag.method_10566("remnants", list);
        return tag;
    }

    public static RemnantSavedData load(class_2487 tag, class_7225.class_7874 provider) {
        int version = tag.method_10550("version");
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag);
    }

    private static RemnantSavedData loadCurrent(class_2487 tag) {
        RemnantSavedData data = new RemnantSavedData();
        class_2499 list = tag.method_10554("remnants", 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                class_2487 entry = list.method_10602(i);
                // A bad remnantId or riftId string makes UUID.fromString throw. The catch below
                // skips only that entry, so one bad record does not empty the ledger.
                UUID remnantId = UUID.fromString(entry.method_10558("remnantId"));
                class_2338 blockPos = new class_2338(
                    entry.method_10550("x"), entry.method_10550("y"), entry.method_10550("z"));
                class_5321<class_1937> dimensionKey = class_5321.method_29179(
                    class_7924.field_41223,
                    class_2960.method_60654(entry.method_10558("dim")));
                class_2960 species = class_2960.method_60654(entry.method_10558("species"));
                long deadline = entry.method_10537("deadline");
                UUID riftId = UUID.fromString(entry.method_10558("riftId"));
                data.records.put(remnantId,
                    new RemnantRecord(remnantId, blockPos, dimensionKey, species, deadline, riftId));
            } catch (RuntimeException malformed) {
                Constants.LOG.error("[S22] skipping malformed remnant record at index {}", i, malformed);
            }
        }
        return data;
    }

    private static void migrate(class_2487 tag, int fromVersion) {}

    // ---- ledger CRUD ---------------------------------------------------------------------

    public void upsert(RemnantRecord r) {
        records.put(r.remnantId(), r);
        this.method_80();
    }

    /**
     * method_80 is called even when the id was not present.
     */
    public void remove(UUID remnantId) {
        records.remove(remnantId);
        this.method_80();
    }

    public @Nullable RemnantRecord get(UUID remnantId) {
        return records.get(remnantId);
    }

    public Collection<RemnantRecord> snapshot() {
        // List.copyOf returns an unmodifiable copy. Later upserts and removals do not show in it,
        // and callers cannot change the ledger through it.
        return List.copyOf(records.values());
    }

    // ---- expiry -------------------------------------------------------------------------------

    /** Expires every record whose deadline has passed in overworld game time. */
    public void tickExpiry(MinecraftServer server) {
        long gameTime = server.method_30002().method_8510();
        // Iterates a copy of the keys because expire removes entries from records.
        for (UUID id : List.copyOf(records.keySet())) {
            RemnantRecord r = records.get(id);
            // The deadline is inclusive: with a deadline of 1200, time 1199 keeps the record and
            // 1200 expires it.
            if (r == null || gameTime < r.deadline()) continue;
            expire(server, id, "DEADLINE_PAST");
        }
    }

    /** Removes the record; if the remnant block is still loaded in place, plays the expiry
     * effects and replaces it with air. */
    private void expire(MinecraftServer server, UUID remnantId, String reason) {
        RemnantRecord r = records.get(remnantId);
        if (r == null) return;
        class_3218 level = server.method_3847(r.dimensionKey());
        if (level == null) {
            // Dimension unresolvable: drop the record without touching the world.
            remove(remnantId);
            return;
        }
        // The record is dropped before the world check, so it goes whether or not the block is
        // still there.
        remove(remnantId);
        // Only a RemnantBlockEntity at the position is replaced, and anything else now standing
        // there is left alone. Nothing in the world changes when method_22340 is false.
        if (level.method_22340(r.blockPos()) && level.method_8321(r.blockPos()) instanceof RemnantBlockEntity) {
            // Effects fire before the block is replaced with air.
            class_2338 ep = r.blockPos();
            // The burst is 25 particles, centred on the block column and one block up. A remnant
            // at (10, 64, -3) bursts around (10.5, 65.0, -2.5).
            level.method_14199(class_2398.field_11251,
                ep.method_10263() + 0.5, ep.method_10264() + 1.0, ep.method_10260() + 0.5,
                25, 0.25, 0.4, 0.25, 0.02);
            level.method_8396(null, ep, class_3417.field_15102,
                class_3419.field_15245, 0.6f, 0.7f);
            ArenaProtection.setBlockAsSystem(
                level, r.blockPos(), class_2246.field_10124.method_9564(), 3);
        }
        Constants.LOG.info("[S22] expiry: remnant {} @ {} dim={} species={} deadline={} -> REMOVED reason={}",
            remnantId, r.blockPos(), r.dimensionKey().method_29177(), r.species(), r.deadline(), reason);
    }

    // ---- reconcile — orphan sweep -------------------------------------------------------------

    /** Reconciles each record against the world: records with an unloaded dimension are dropped;
     * past-deadline records are dropped and their remnant block replaced with air; records whose
     * loaded position no longer holds a remnant block entity are dropped. Others are kept. */
    public void reconcile(class_3218 overworld) {
        MinecraftServer server = overworld.method_8503();
        for (UUID id : List.copyOf(records.keySet())) {
            RemnantRecord r = records.get(id);
            if (r == null) continue;
            class_3218 level = server.method_3847(r.dimensionKey());
            if (level == null) {
                remove(id);
                continue;
            }
            // Past-deadline records are dropped here without the particles and sound that expire
            // plays. The block is replaced only when method_22340 holds and the remnant block
            // entity is still there; otherwise just the record goes.
            if (overworld.method_8510() >= r.deadline()) {
                Constants.LOG.warn("[S22] orphan sweep: remnant {} @ {} dim={} species={} deadline={} -> REMOVED reason=DEADLINE_PAST",
                    id, r.blockPos(), r.dimensionKey().method_29177(), r.species(), r.deadline());
                remove(id);
                if (level.method_22340(r.blockPos())
                        && level.method_8321(r.blockPos()) instanceof RemnantBlockEntity) {
                    ArenaProtection.setBlockAsSystem(
                        level, r.blockPos(), class_2246.field_10124.method_9564(), 3);
                }
                continue;
            }
            // This check runs only for records that have not yet reached their deadline.
            if (level.method_22340(r.blockPos())
                    && !(level.method_8321(r.blockPos()) instanceof RemnantBlockEntity)) {
                // Chunk is loaded but the remnant block is gone: drop the record only.
                remove(id);
            }
            // Otherwise (block entity present, or chunk unloaded) the record is kept.
        }
    }
}
