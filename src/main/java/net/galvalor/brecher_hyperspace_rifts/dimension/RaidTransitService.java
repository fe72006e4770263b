package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaLayout;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherHomeTracker;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Moves players between the raid dimension and their saved home, and stamps
 * the {@code region_id} / {@code region_epoch} entity tags used for region
 * ownership lookups.
 *
 * <p>The epoch is stamped at teleport-in time and compared against the live
 * {@link BrecherRegion#epoch()} by {@link #validateEpoch}. A mismatch means
 * the entity carries a stale tag.
 */
public final class RaidTransitService {

    /**
     * Ownership tags are these prefixes followed by the raid id or the epoch in decimal. The
     * readers below match on the prefix alone.
     */
    private static final String TAG_ID = "brecher_hyperspace_rifts:region_id=";
    private static final String TAG_EPOCH = "brecher_hyperspace_rifts:region_epoch=";

    /**
     * Camera yaw/pitch applied to a teleporting player.
     */
    public record TeleportRotation(float yaw, float pitch) {}

    /**
     * Entry rotation for a region: the layout's player facing, or 180deg
     * yaw when the layout has no facing. Pitch is always {@code 0}.
     */
    public static TeleportRotation entryRotation(ArenaLayout layout) {
        float yaw = layout.playerFacing() == null
                ? 180f
                : layout.playerFacing().method_10144();
        return new TeleportRotation(yaw, 0f);
    }

    /**
     * With no layout facing, the player's own yaw and pitch are kept, unlike entryRotation, which
     * falls back to 180deg. With a facing, yaw snaps to it and pitch resets to 0.
     */
    public static TeleportRotation recoveryRotation(ArenaLayout layout,
            float currentYaw, float currentPitch) {
        return layout.playerFacing() == null
                ? new TeleportRotation(currentYaw, currentPitch)
                : new TeleportRotation(layout.playerFacing().method_10144(), 0f);
    }

    /**
     * Capture the player's current position as their home, stamp the region
     * ownership tags on them, and teleport into the region's spawn using
     * {@link #entryRotation}. Returns {@code true} on success; {@code false}
     * if the raid id is not an active lease on this server or the raid level
     * is unavailable.
     *
     * <p>The home is only written when the player is NOT already in the raid
     * dimension, so moving between leases keeps the original return anchor.
     */
    public static boolean teleportToRegion(class_3222 player, UUID raidId) {
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(player.method_5682());
        return teleportToRegion(player, raidId, raidLevel);
    }

    public static boolean teleportToRegion(class_3222 player, UUID raidId,
            class_3218 raidLevel) {
        var opt = ServerRuntimeContexts.require(player).regions().get(raidId);
        // Both failure returns happen before the home, tags or position are touched, so a false
        // result leaves the player unchanged.
        if (opt.isEmpty()) return false;
        BrecherRegion region = opt.get();

        if (raidLevel == null) {
            return false;
        }

        // Stash the home position ONLY when the player is not already in
        // the raid dimension. Re-teleporting between leases must not
        // overwrite the true return anchor with a within-raid position.
        if (!BrecherDimensions.isRaidWorld(player.method_37908())) {
            // Must run before the teleport, because it reads the level the player is leaving.
            IBrecherHomeTracker tracker = (IBrecherHomeTracker) player;
            tracker.bhr_setHomePos(player.method_19538());
            tracker.bhr_setHomeDim(player.method_37908().method_27983().method_29177());
        }

        // Replace any previous ownership tags with exactly one id and one
        // epoch tag.
        clearOwnershipTags(player);
        player.method_5780(TAG_ID + raidId);
        player.method_5780(TAG_EPOCH + region.epoch());

        // Teleport into the raid dimension at the region's spawn pose.
        class_243 spawn = region.spawnPos();
        TeleportRotation rot = entryRotation(region.layout());
        Services.platform().teleportPlayer(
            player,
            raidLevel,
            spawn.field_1352, spawn.field_1351, spawn.field_1350,
            rot.yaw(),
            rot.pitch()
        );
        return true;
    }

    /**
     * Stamp region ownership tags on an entity. Returns false if the entity
     * is not on a server level or the lease is unknown on this server.
     */
    public static boolean tagEntityToRegion(class_1297 entity, UUID raidId) {
        // Like teleportToRegion, earlier ownership tags are removed here, so a re-tagged
        // entity carries exactly one id and one epoch tag.
        if (!(entity.method_37908() instanceof class_3218 level)) return false;
        var opt = ServerRuntimeContexts.require(level).regions().get(raidId);
        if (opt.isEmpty()) return false;
        BrecherRegion region = opt.get();
        clearOwnershipTags(entity);
        entity.method_5780(TAG_ID + raidId);
        entity.method_5780(TAG_EPOCH + region.epoch());
        return true;
    }

    /** Teleport the player back to their pre-raid position and clear tags. */
    public static void teleportHome(class_3222 player) {
        IBrecherHomeTracker tracker = (IBrecherHomeTracker) player;
        tracker.bhr_returnHome();
        // Tags are cleared only after the return call completes; if it throws they stay on the
        // player.
        clearOwnershipTags(player);
    }

    /**
     * Compare the player's stamped epoch with the live lease's epoch.
     * Returns {@code false} if the lease is missing, the epoch tag is
     * absent or malformed, or the epoch does not match.
     */
    public static boolean validateEpoch(class_3222 player, UUID raidId) {
        var opt = ServerRuntimeContexts.require(player).regions().get(raidId);
        if (opt.isEmpty()) return false;
        long live = opt.get().epoch();
        // The first tag with the epoch prefix decides.
        for (String tag : player.method_5752()) {
            if (tag.startsWith(TAG_EPOCH)) {
                try {
                    // A malformed first epoch tag fails validation without looking at any later
                    // epoch tags.
                    long stamped = Long.parseLong(tag.substring(TAG_EPOCH.length()));
                    return stamped == live;
                } catch (NumberFormatException invalid) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when an entity carries a {@code region_id} tag.
     */
    public static boolean hasRegionOwnershipTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(TAG_ID)) return true;
        }
        return false;
    }

    /**
     * The {@code region_epoch} tag on an entity, or {@code -1} if the
     * tag is absent or malformed.
     */
    public static long getRegionEpochTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(TAG_EPOCH)) {
                try {
                    return Long.parseLong(tag.substring(TAG_EPOCH.length()));
                } catch (NumberFormatException malformed) {
                    // Epochs allocated by RegionLeaseService are at least 1, so -1 never matches
                    // one.
                    return -1L;
                }
            }
        }
        return -1L;
    }

    private static void clearOwnershipTags(class_1297 entity) {
        // Collect first, then remove, so the tag set is not modified while
        // it is being streamed.
        java.util.List<String> stale = entity.method_5752().stream()
                .filter(t -> t.startsWith(TAG_ID) || t.startsWith(TAG_EPOCH))
                .toList();
        stale.forEach(entity::method_5738);
    }

    private RaidTransitService() {}
}
