/*
 * Keeps a saved set of player ids waiting to be restored, written as a list of UUID strings under
 * "pendingRestores" next to a version number. load reads the version, passes older tags through
 * the empty migrate hook, then parses each string into the set. queueRestore and clearRestore call
 * method_80 only when the set actually changes, so repeated calls for the same player add no extra
 * work.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

/**
 * Persistent queue of players awaiting restoration; survives server
 * restarts.
 */
public final class IncursionRestoreData extends class_18 {

    public static final String KEY = "brecher_hyperspace_rifts_incursion_restore";
    private static final int DATA_VERSION = 1;

    /**
     * Being a set, queuing one player twice keeps a single entry, and the order ids are written in
     * on save is unspecified.
     */
    private final Set<UUID> pending = new HashSet<>();

    public static IncursionRestoreData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(
            server, KEY, IncursionRestoreData::new, IncursionRestoreData::load);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (UUID id : pending) {
            list.add(class_2519.method_23256(id.toString()));
        }
        tag.method_10566("pendingRestores", list);
        return tag;
    }

    public static IncursionRestoreData load(class_2487 tag, class_7225.class_7874 provider) {
        // A tag with no version entry reads as 0, which is below DATA_VERSION, so it still goes
        // through migrate before loading.
        int version = tag.method_10550("version");
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag, provider);
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // No prior versions; reserved.
    }

    private static IncursionRestoreData loadCurrent(class_2487 tag, class_7225.class_7874 provider) {
        IncursionRestoreData data = new IncursionRestoreData();
        // Type 8 asks for string elements; a missing key or a list of another element type comes
        // back empty, so nothing is loaded.
        class_2499 list = tag.method_10554("pendingRestores", 8);
        for (int i = 0; i < list.size(); i++) {
            // Per-id isolation: one malformed UUID string must NOT
            // abort the loop and orphan every following pending restore -
            // skip + log so the well-formed ids still load.
            try {
                data.pending.add(UUID.fromString(list.method_10608(i)));
            } catch (IllegalArgumentException malformed) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                    "[S13] skipping malformed pending restore UUID at index {}", i, malformed);
            }
        }
        return data;
    }

    public void queueRestore(UUID playerId) {
        // add returns false for a player already queued, so a duplicate call leaves the data
        // untouched.
        if (pending.add(playerId)) method_80();
    }

    public boolean isQueued(UUID playerId) {
        return pending.contains(playerId);
    }

    public void clearRestore(UUID playerId) {
        if (pending.remove(playerId)) method_80();
    }

    /**
     * Counts distinct queued players, since duplicates never enter the set.
     */
    public int pendingCount() { return pending.size(); }
}
