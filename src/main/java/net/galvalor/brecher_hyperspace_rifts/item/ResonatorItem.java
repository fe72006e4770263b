package net.galvalor.brecher_hyperspace_rifts.item;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig;

import org.jetbrains.annotations.Nullable;

/**
 * Rift resonator.
 *
 * <p>Behavior:
 * <ul>
 *   <li>Default mode is auto-track: each second we scan {@link RiftSavedData} for the nearest
 *       in-range planned/spawned rift in the same dimension that passes the filter and store
 *       its summary in {@link ResonatorTarget}.</li>
 *   <li>Right-click pins the nearest matching target, or releases an existing pin. While a
 *       pinned target stays valid, auto-track doesn't overwrite it.</li>
 *   <li>Shift-right-click cycles the filter.</li>
 *   <li>Feedback on use goes to the action bar.</li>
 * </ul></p>
 */
public class ResonatorItem extends class_1792 {

    /** Server-side tick rate of the auto-track scan, in ticks. */
    private static final int VALIDATE_INTERVAL_TICKS = 20;

    public ResonatorItem() {
        super(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // On the client the use succeeds with no state change. The filter, pin and messages are
        // handled only on the server.
        if (level.field_9236) return class_1271.method_22427(stack);
        if (!(level instanceof class_3218 sl)) return class_1271.method_22430(stack);

        MinecraftServer server = sl.method_8503();

        // Shift+right-click cycles the filter.
        if (player.method_5715()) {
            // Each shift-click advances the filter one step, wrapping from CHAOTIC_ONLY back to
            // ANY.
            ResonatorFilter nf = ResonatorData.getFilter(stack).next();
            ResonatorData.setFilter(stack, nf);
            // Drop the previous target if it no longer passes the new filter so the item state
            // doesn't keep saying "tracking X" when X is filtered out.
            ResonatorTarget cur = ResonatorData.getTarget(stack);
            if (cur != null && !nf.accepts(cur.tier())) {
                ResonatorData.clearTarget(stack);
            }
            player.method_7353(
                class_2561.method_43469("item.brecher_hyperspace_rifts.resonator.filter",
                    class_2561.method_43471(nf.labelKey())),
                true
            );
            return class_1271.method_22427(stack);
        }

        // Right-click toggles pinning.
        long now = server.method_30002().method_8510();
        class_5321<class_1937> dim = player.method_37908().method_27983();
        class_2338 pp = player.method_24515();
        ResonatorFilter filter = ResonatorData.getFilter(stack);
        ResonatorTarget cur = ResonatorData.getTarget(stack);
        // maxRange is read from the live runtime config, as method_7888 does, and a value of 0 or
        // less means no range limit.
        long maxRange = ServerRuntimeContexts.require(server).config().spawner().maxResonatorRange();

        // Only a pinned target toggles off here. An unpinned auto-track target is instead replaced
        // by a fresh pin below.
        if (cur != null && cur.pinned()) {
            // Unpin. Re-run auto-track so the next scan starts fresh.
            ResonatorData.clearTarget(stack);
            // The unpinned replacement is written at once, so the tooltip doesn't wait up to 20
            // ticks for the next method_7888 scan.
            RiftSavedData.RiftRecord nearest = selectTarget(
                RiftSavedData.get(server).snapshot(), dim, pp, filter, now, maxRange
            );
            if (nearest != null) {
                ResonatorData.setTarget(stack, targetFromRecord(nearest, /* pinned */ false));
            }
            player.method_7353(
                class_2561.method_43471("item.brecher_hyperspace_rifts.resonator.released"),
                true
            );
            return class_1271.method_22427(stack);
        }

        // Pin the nearest matching target (if any).
        RiftSavedData.RiftRecord best = selectTarget(
            RiftSavedData.get(server).snapshot(), dim, pp, filter, now, maxRange
        );
        // When nothing matches, any stored target is dropped as well. The message names the filter
        // unless the filter is ANY.
        if (best == null) {
            ResonatorData.clearTarget(stack);
            class_2561 msg = filter == ResonatorFilter.ANY
                ? class_2561.method_43471("item.brecher_hyperspace_rifts.resonator.none")
                : class_2561.method_43469("item.brecher_hyperspace_rifts.resonator.none.filtered",
                    class_2561.method_43471(filter.labelKey()));
            player.method_7353(msg, true);
            return class_1271.method_22427(stack);
        }
        // method_7888 keeps this pin while isTargetValid holds and the current filter accepts its
        // tier.
        ResonatorData.setTarget(stack, targetFromRecord(best, /* pinned */ true));
        player.method_7353(pinMessage(best, pp), true);
        return class_1271.method_22427(stack);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean isSelected) {
        // Client levels and holders that are not players return immediately, so targets are only
        // written server-side.
        if (!(level instanceof class_3218 sl) || !(entity instanceof class_1657 player)) return;

        long now = sl.method_8503().method_30002().method_8510();
        // The scan runs only on ticks divisible by 20: at now 40 it runs, and 41 through 59 return
        // here. The clock is server-wide, so all held resonators scan on the same tick.
        if (now % VALIDATE_INTERVAL_TICKS != 0) return;

        ResonatorFilter filter = ResonatorData.getFilter(stack);
        ResonatorTarget t = ResonatorData.getTarget(stack);

        // If pinned, keep the pin while the target still exists and passes the current filter.
        // Otherwise fall through to auto-track, which replaces the stale pin.
        if (t != null && t.pinned()) {
            // The pin is looked up by riftId, so a rift whose position or tier changed is still
            // followed.
            RiftSavedData.RiftRecord rec = RiftSavedData.get(sl.method_8503()).get(t.riftId());
            boolean stillValid = isTargetValid(rec, t.dimension(), now);
            // rec is null for a removed rift. isTargetValid checks that first, so rec.tier() is
            // reached only with a non-null record.
            if (stillValid && filter.accepts(rec.tier())) {
                // Still valid — refresh pos/tier in case the rift updated. No-op when unchanged.
                if (!rec.blockPos().equals(t.pos()) || !rec.dimensionKey().equals(t.dimension())
                    || rec.tier() != t.tier()) {
                    // The pin is rewritten only when a field differs, and it keeps pinned=true.
                    ResonatorData.setTarget(stack, targetFromRecord(rec, /* pinned */ true));
                }
                return; // keep the pin
            }
        }

        // Auto-track.
        RiftSavedData.RiftRecord best = selectTarget(
            RiftSavedData.get(sl.method_8503()).snapshot(),
            sl.method_27983(),
            player.method_24515(),
            filter,
            now,
            ServerRuntimeContexts.require(sl).config().spawner().maxResonatorRange()
        );
        if (best == null) {
            // Only clear if we had a target — avoids hammering the component writer each tick
            // when the player walks through empty space.
            if (t != null) ResonatorData.clearTarget(stack);
        } else {
            // Auto-track always stores pinned=false, so a pin that failed validation above is
            // replaced by an unpinned target.
            ResonatorTarget cand = targetFromRecord(best, /* pinned */ false);
            // The component write is skipped when the candidate equals what is already stored.
            if (!cand.equals(t)) {
                ResonatorData.setTarget(stack, cand);
            }
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tip, class_1836 flag) {
        // The filter line is always shown. A target line follows only when a target is stored,
        // with its own key when pinned, and the two usage hints come last.
        tip.add(class_2561.method_43469("item.brecher_hyperspace_rifts.resonator.filter",
                class_2561.method_43471(ResonatorData.getFilter(stack).labelKey()))
            .method_27692(class_124.field_1075));
        ResonatorTarget target = ResonatorData.getTarget(stack);
        if (target != null) {
            String key = target.pinned()
                ? "item.brecher_hyperspace_rifts.resonator.pinned.tracking"
                : "item.brecher_hyperspace_rifts.resonator.tracking";
            tip.add(class_2561.method_43469(key, tierName(target)).method_27692(class_124.field_1076));
        }
        tip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.resonator.tooltip.use").method_27692(class_124.field_1080));
        tip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.resonator.tooltip.cycle").method_27692(class_124.field_1080));
    }

    // -- target selection helpers ------------------------------------------

    /**
     * Is the pinned target still actionable? True when the rift exists, is in a live state,
     * is in the given dimension, and hasn't expired.
     */
    static boolean isTargetValid(
        @Nullable RiftSavedData.RiftRecord rec,
        class_5321<class_1937> targetDim,
        long now
    ) {
        // These rules must match the candidate checks in selectTarget: PLANNED or SPAWNED, same
        // dimension, and expiry of 0 or less meaning no expiry. An expiry equal to now already
        // counts as expired.
        return rec != null
            && (rec.state() == RiftLifecycleState.PLANNED || rec.state() == RiftLifecycleState.SPAWNED)
            && rec.dimensionKey().equals(targetDim)
            && (rec.lifecycleExpiry() <= 0 || rec.lifecycleExpiry() > now);
    }

    static ResonatorTarget targetFromRecord(RiftSavedData.RiftRecord rec, boolean pinned) {
        return new ResonatorTarget(rec.blockPos(), rec.dimensionKey(), rec.tier(), rec.riftId(), pinned);
    }

    /**
     * Nearest candidate matching the filter + lifecycle. Tie-break: earlier expiry, then
     * alphabetical riftId so the result is deterministic. Returns null if no candidate exists.
     */
    @Nullable
    static RiftSavedData.RiftRecord selectTarget(
        Collection<RiftSavedData.RiftRecord> snapshot,
        class_5321<class_1937> dim,
        class_2338 playerPos,
        ResonatorFilter filter,
        long now
    ) {
        // This runs the same search with SpawnerConfig.MAX_RESONATOR_RANGE as the range, not the
        // server's configured value.
        return selectTarget(snapshot, dim, playerPos, filter, now, SpawnerConfig.MAX_RESONATOR_RANGE);
    }

    static RiftSavedData.RiftRecord selectTarget(
        Collection<RiftSavedData.RiftRecord> snapshot,
        class_5321<class_1937> dim,
        class_2338 playerPos,
        ResonatorFilter filter,
        long now,
        long maxRange
    ) {
        RiftSavedData.RiftRecord best = null;
        long bestDistSq = Long.MAX_VALUE;
        for (RiftSavedData.RiftRecord r : snapshot) {
            // The lifecycle, dimension and expiry checks mirror isTargetValid, so change both
            // together.
            if (r.state() != RiftLifecycleState.SPAWNED && r.state() != RiftLifecycleState.PLANNED) continue;
            if (!r.dimensionKey().equals(dim)) continue;
            if (r.lifecycleExpiry() > 0 && r.lifecycleExpiry() <= now) continue;
            if (!filter.accepts(r.tier())) continue;
            // Distance is horizontal only, on x and z, with height ignored. Long math keeps the
            // squares of far-apart coordinates from overflowing int.
            long dx = (long) r.blockPos().method_10263() - playerPos.method_10263();
            long dz = (long) r.blockPos().method_10260() - playerPos.method_10260();
            long distSq = dx * dx + dz * dz;
            // The range test compares squares. With maxRange 100, a rift at dx 60, dz 80 has
            // distSq 10000 and is kept, while dx 61 gives 10121 and is culled. A negative maxRange
            // also disables culling.
            if (maxRange > 0 && distSq > maxRange * maxRange) continue; // beyond-range culling (0 = infinite)
            // The strict < together with tieBreak makes the result independent of snapshot order,
            // unless two records share distance, expiry and riftId.
            if (best == null || distSq < bestDistSq || (distSq == bestDistSq && tieBreak(r, best))) {
                best = r; bestDistSq = distSq;
            }
        }
        return best;
    }

    /** True if {@code a} should win the tie-break over {@code best} (earlier expiry,
     *  then alphabetical riftId). */
    private static boolean tieBreak(RiftSavedData.RiftRecord a, RiftSavedData.RiftRecord best) {
        // An expiry of 0 (none) is below any positive expiry, so a non-expiring rift wins a
        // distance tie.
        long expA = a.lifecycleExpiry();
        long expB = best.lifecycleExpiry();
        if (expA != expB) return expA < expB;
        return a.riftId().compareTo(best.riftId()) < 0;
    }

    private static class_2561 pinMessage(RiftSavedData.RiftRecord target, class_2338 playerPos) {
        double dx = target.blockPos().method_10263() - playerPos.method_10263();
        double dz = target.blockPos().method_10260() - playerPos.method_10260();
        // Horizontal distance is truncated to whole blocks: dx 3, dz 4 gives 5, and a true
        // distance of 7.9 gives 7.
        long dist = (long) Math.sqrt(dx * dx + dz * dz);
        String bearing = bearing8(dx, dz);
        return class_2561.method_43469("item.brecher_hyperspace_rifts.resonator.pinned",
            class_2561.method_43471("brecher_hyperspace_rifts.tier." + target.tier().id()),
            bearing, dist);
    }

    private static class_2561 tierName(ResonatorTarget target) {
        return class_2561.method_43471("brecher_hyperspace_rifts.tier." + target.tier().id());
    }

    /**
     * 8-way compass bearing from the player toward the target. +Z is south, so we
     * treat atan2(dx, -dz) -> 0deg = north, 90deg = east.
     */
    private static String bearing8(double dx, double dz) {
        // For example, dx 0, dz -10 gives 0 (N), and dx 10, dz 0 gives 90 (E). With dx = dz = 0,
        // atan2(0, -0.0) is 180, so the bearing reads S.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0) angle += 360.0;
        // Adding 22.5 centres each 45-degree sector on its heading, and % 8 folds angles from
        // 337.5 up to 360 back into N.
        int sector = (int) Math.floor((angle + 22.5) / 45.0) % 8;
        return switch (sector) {
            case 0 -> "N";
            case 1 -> "NE";
            case 2 -> "E";
            case 3 -> "SE";
            case 4 -> "S";
            case 5 -> "SW";
            case 6 -> "W";
            case 7 -> "NW";
            default -> "?";
        };
    }
}
