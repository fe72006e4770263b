package net.galvalor.brecher_hyperspace_rifts.spawner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.runtime.OnboardingTracker;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Hyperspace Rifts - Proximity Onboarding. Shows a localized action-bar message to a
 * player when the tracker reports that they entered range of a SPAWNED rift.
 * The pure core ({@link #newlyNearbyRiftIds}) performs no entity access.
 * All per-player tracker state flows through the resolved {@link OnboardingTracker}
 * (obtained via {@link ServerRuntimeContexts#require}); the in-world entry
 * point is {@link #tick}.
 */
public final class RiftProximityOnboardingService {

    private RiftProximityOnboardingService() {}

    // =========================================================================
    // PURE CORE
    // =========================================================================

    /**
     * Returns rift ids (nearest-first) for SPAWNED rifts in {@code dim} that lie within
     * {@code notifyRadius} of {@code playerPos} and are not in {@code excludeIds}.
     *
     * <p>Pure function: no entity access; uses only
     * {@link RiftSavedData.RiftRecord} and block positions.
     *
     * @param playerPos    the player's current block position
     * @param dim          the dimension the player is in
     * @param snapshot     full rift world snapshot
     * @param excludeIds   rift ids to skip
     * @param notifyRadius horizontal (X/Z) distance threshold (blocks)
     * @return rift ids within radius, sorted nearest-first
     */
    public static List<UUID> newlyNearbyRiftIds(
            class_2338 playerPos,
            class_5321<class_1937> dim,
            Collection<RiftSavedData.RiftRecord> snapshot,
            Set<UUID> excludeIds,
            int notifyRadius) {
        // Widened to long before squaring so a large radius cannot overflow int. Squared distances
        // are compared directly, so no square root is taken. For example, a radius of 48 gives a
        // limit of 2304.
        final long r2 = (long) notifyRadius * notifyRadius;
        final List<RiftSavedData.RiftRecord> qualifying = new ArrayList<>();

        for (RiftSavedData.RiftRecord r : snapshot) {
            // Only SPAWNED rifts count. Rifts in any other state are skipped even when they are
            // within range.
            if (r.state() != RiftLifecycleState.SPAWNED) continue;
            if (!r.dimensionKey().equals(dim)) continue;
            if (excludeIds.contains(r.riftId())) continue;
            // Coordinates are cast to long before subtracting, so neither the difference nor its
            // square can overflow int at far world coordinates.
            long dx = (long) r.blockPos().method_10263() - playerPos.method_10263();
            long dz = (long) r.blockPos().method_10260() - playerPos.method_10260();
            long distSq = dx * dx + dz * dz;
            if (distSq <= r2) qualifying.add(r);
        }

        // The squared distance is recomputed here instead of being stored. List.sort is stable, so
        // rifts at equal distance keep their snapshot order.
        qualifying.sort(Comparator.comparingLong(r -> {
            long dx = (long) r.blockPos().method_10263() - playerPos.method_10263();
            long dz = (long) r.blockPos().method_10260() - playerPos.method_10260();
            return dx * dx + dz * dz;
        }));

        List<UUID> ids = new ArrayList<>(qualifying.size());
        for (RiftSavedData.RiftRecord r : qualifying) ids.add(r.riftId());
        return ids;
    }

    // =========================================================================
    // IN-WORLD PASS
    // =========================================================================

    /**
     * One onboarding scan pass: for every online player in the Overworld, compute nearby rifts,
     * update the tracker, and show the localized action-bar message on entry.
     */
    public static void tick(MinecraftServer server) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        OnboardingTracker tracker = runtime.onboarding();

        // The snapshot is read once per pass and shared by every player scanned in that pass.
        class_5321<class_1937> overworld = class_1937.field_25179;
        Collection<RiftSavedData.RiftRecord> snap =
                RiftSavedData.get(server).snapshot();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_37908().method_27983().equals(overworld)) {
                // Drop state for players outside the Overworld.
                tracker.remove(p.method_5667());
                continue;
            }
            // No ids are excluded here. Whether a rift is new to the player is decided by the
            // tracker against its stored list.
            List<UUID> nowInRange = newlyNearbyRiftIds(
                    p.method_24515(),
                    p.method_37908().method_27983(),
                    snap,
                    Set.of(),
                    runtime.config().spawner().onboardNotifyRadius());
            // The message depends only on the tracker's result, not on the list being non-empty.
            boolean entered = tracker.replaceAndDetectEntry(p.method_5667(), nowInRange);
            if (entered) {
                // The true flag sends the text to the action bar instead of chat.
                p.method_7353(class_2561.method_43471(
                        "brecher_hyperspace_rifts.rift.onboard.nearby"), true);
            }
        }
    }

    /** Force-clears a player's state (call on logout). */
    public static void onPlayerLogout(MinecraftServer server, UUID playerId) {
        ServerRuntimeContexts.require(server).onboarding().remove(playerId);
    }

    /** Clears all state. */
    public static void reset(MinecraftServer server) {
        ServerRuntimeContexts.require(server).onboarding().clear();
    }
}
