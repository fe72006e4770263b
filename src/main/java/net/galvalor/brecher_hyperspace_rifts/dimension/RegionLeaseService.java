package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.stream.IntStream;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * In-memory bookkeeping for raid region leases. Owns:
 * <ul>
 *   <li>the {@code raidId -> gridIndex} map.</li>
 *   <li>the {@code gridIndex -> BrecherRegion} map.</li>
 *   <li>the monotonically-increasing {@code epoch} counter, seeded by
 *       {@link #installPersistence} from a persisted high-water mark.</li>
 * </ul>
 *
 * <p>Persistence happens only through the installed observers: every new
 * epoch is reported to the epoch-advance consumer and every teardown step
 * to the transition consumer.
 *
 * <p>Grid slots are mapped by a ring walk around the origin, so allocations
 * cluster near it.
 */
public final class RegionLeaseService {

    /** Hard cap on the number of simultaneous leases. */
    public static final int MAX_REGIONS = 100;

    /** Spacing in blocks between adjacent grid region origins. */
    public static final int SPACING = 2048;

    /**
     * Run first by every public method. The maps are plain HashMaps with no locking of their own.
     */
    private final Runnable threadCheck;
    private final Map<UUID, Integer> indexByRaidId = new HashMap<>();
    private final Map<Integer, BrecherRegion> regionByIndex = new HashMap<>();
    /**
     * Last epoch handed out. 0 means none yet, so the first lease gets epoch 1.
     */
    private long epochCounter;
    private LongConsumer epochAdvance = ignored -> {};
    private Consumer<CommitMarker> transition = ignored -> {};

    public RegionLeaseService(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public void installPersistence(long highWater, LongConsumer epochAdvance,
            Consumer<CommitMarker> transition) {
        threadCheck.run();
        // A negative high-water mark is clamped to 0 so that epochs stay positive.
        epochCounter = Math.max(highWater, 0L);
        this.epochAdvance = Objects.requireNonNull(epochAdvance, "epochAdvance");
        this.transition = Objects.requireNonNull(transition, "transition");
    }

    /**
     * Allocate a new lease for the given raid id. Allocating an id that is
     * already leased returns empty and does not overwrite the active lease.
     * Returns empty when the cap is reached; throws when the epoch counter
     * is exhausted.
     */
    public Optional<BrecherRegion> allocate(UUID raidId) {
        threadCheck.run();
        Objects.requireNonNull(raidId, "raidId");
        // Rejected before any slot or epoch is consumed.
        if (indexByRaidId.containsKey(raidId)) return Optional.empty();

        // Find the first free grid slot in ring-walk order.
        OptionalInt free = IntStream.range(0, MAX_REGIONS)
            .filter(i -> !regionByIndex.containsKey(i))
            .findFirst();
        if (free.isEmpty()) return Optional.empty();

        // Checked before incrementing so the counter never wraps to a negative value.
        if (epochCounter == Long.MAX_VALUE) {
            throw new IllegalStateException("raid region epoch exhausted");
        }
        int index = free.getAsInt();
        long nextEpoch = epochCounter += 1L;
        // The new epoch is reported before the maps change. If the observer throws, the counter
        // stays advanced and no lease is recorded, so that epoch is never reused.
        epochAdvance.accept(nextEpoch);
        BrecherRegion region = new BrecherRegion(coordFromIndex(index), nextEpoch);
        indexByRaidId.put(raidId, index);
        regionByIndex.put(index, region);
        return Optional.of(region);
    }

    /** Look up the live lease for a raid id, or empty if released/unknown. */
    public Optional<BrecherRegion> get(UUID raidId) {
        threadCheck.run();
        Integer index = indexByRaidId.get(raidId);
        // ofNullable covers an id whose slot has no region.
        return index == null ? Optional.empty()
                : Optional.ofNullable(regionByIndex.get(index));
    }

    /**
     * Grid slot owned by a live raid id, if any.
     */
    public OptionalInt index(UUID raidId) {
        threadCheck.run();
        Integer index = indexByRaidId.get(raidId);
        return index == null ? OptionalInt.empty() : OptionalInt.of(index);
    }

    /**
     * Resolve which currently-active region contains the given world
     * position, if any. Returns empty when the position is outside every
     * active lease's footprint OR when the level is not the raid dimension
     * (see {@link ArenaProtection}).
     */
    public Optional<BrecherRegion> findActive(class_1937 level, class_2338 pos) {
        threadCheck.run();
        Objects.requireNonNull(pos, "pos");
        return findActive(ArenaProtection.isRaidLevel(level), pos);
    }

    /**
     * Only protection-active regions count. If several contain pos, the first one met in HashMap
     * iteration order wins.
     */
    Optional<BrecherRegion> findActive(boolean raidWorld, class_2338 pos) {
        threadCheck.run();
        if (!raidWorld) return Optional.empty();
        return regionByIndex.values().stream()
            .filter(BrecherRegion::isProtectionActive)
            .filter(r -> r.containsBlock(pos))
            .findFirst();
    }

    /**
     * True if the supplied epoch matches the region of any currently
     * allocated lease.
     */
    public boolean hasLiveEpoch(long epoch) {
        threadCheck.run();
        // Counts every allocated lease, whether or not its protection is active.
        return regionByIndex.values().stream()
            .anyMatch(r -> r.epoch() == epoch);
    }

    /**
     * Tear down and drop the lease for {@code raidId}, if present. No-op if
     * absent. Resets the region, releases its ticket, frees the grid slot
     * and reports each completed step as a {@link CommitMarker}.
     */
    public void release(UUID raidId, class_3218 level) {
        threadCheck.run();
        Integer index = indexByRaidId.get(raidId);
        if (index == null) return;
        BrecherRegion region = regionByIndex.get(index);
        if (region == null) {
            indexByRaidId.remove(raidId);
            return;
        }
        // Without a level or server, the markers carry game time 0.
        long gameTime = level != null && level.method_8503() != null
                ? level.method_8503().method_3780() : 0L;
        EnumSet<TeardownPhase> done = EnumSet.noneOf(TeardownPhase.class);
        Throwable failure = null;
        boolean worldReset = false;
        // A failure in an earlier step must not skip the ticket and index
        // release; the first failure is rethrown at the end.
        try {
            region.resetToVoid(level);
            worldReset = true;
        } catch (Throwable t) {
            failure = appendFailure(failure, t);
        }
        // The three world phases are reported only when resetToVoid returned normally.
        if (worldReset) {
            failure = fireCapturing(done, raidId, region.epoch(),
                TeardownPhase.PLAYERS_RETURNED, gameTime, failure);
            failure = fireCapturing(done, raidId, region.epoch(),
                TeardownPhase.ENTITIES_DISCARDED, gameTime, failure);
            failure = fireCapturing(done, raidId, region.epoch(),
                TeardownPhase.BLOCKS_RESET, gameTime, failure);
        }
        // With no level there is no ticket to remove, and TICKET_RELEASED is still reported.
        boolean ticketReleased = level == null;
        if (level != null) {
            try {
                region.removeRegionTicket(level);
                ticketReleased = true;
            } catch (Throwable t) {
                failure = appendFailure(failure, t);
            }
        }
        if (ticketReleased) {
            failure = fireCapturing(done, raidId, region.epoch(),
                TeardownPhase.TICKET_RELEASED, gameTime, failure);
        }
        // The id and slot are always freed, even after earlier failures, so a failed release
        // cannot hold on to a grid slot.
        indexByRaidId.remove(raidId);
        regionByIndex.remove(index);
        failure = fireCapturing(done, raidId, region.epoch(),
            TeardownPhase.INDEX_FREED, gameTime, failure);
        // The first failure wins; later ones are attached to it as suppressed.
        if (failure != null) rethrow(failure);
    }

    /** True when no lease is currently allocated. */
    public boolean isEmpty() {
        threadCheck.run();
        return indexByRaidId.isEmpty() && regionByIndex.isEmpty();
    }

    /** Snapshot of currently leased raid ids. */
    public Set<UUID> leaseIdsSnapshot() {
        threadCheck.run();
        // Immutable copy; later allocations and releases do not change it.
        return Set.copyOf(indexByRaidId.keySet());
    }
    /** Resets the persistence observers to no-ops. */
    public void clearPorts() {
        threadCheck.run();
        // After this, allocations and releases still happen and epochs still advance, but nothing
        // is reported.
        epochAdvance = ignored -> {};
        transition = ignored -> {};
    }

    private void fireOnce(EnumSet<TeardownPhase> done, UUID raidId, long epoch,
                          TeardownPhase phase, long gameTime) {
        // done keeps a phase from being reported twice within one release.
        if (done.add(phase)) {
            transition.accept(new CommitMarker(raidId, epoch, phase, gameTime));
        }
    }

    /**
     * A throwing marker observer must neither skip the remaining teardown
     * phases nor lose the original release failure. It becomes suppressed.
     */
    private Throwable fireCapturing(EnumSet<TeardownPhase> done, UUID raidId,
                                    long epoch, TeardownPhase phase, long gameTime,
                                    Throwable failure) {
        try {
            fireOnce(done, raidId, epoch, phase, gameTime);
            return failure;
        } catch (Throwable t) {
            return appendFailure(failure, t);
        }
    }

    private static Throwable appendFailure(Throwable first, Throwable next) {
        if (first == null) return next;
        // addSuppressed rejects a throwable suppressing itself, hence the identity check.
        if (first != next) first.addSuppressed(next);
        return first;
    }

    private static void rethrow(Throwable t) {
        if (t instanceof RuntimeException runtime) throw runtime;
        if (t instanceof Error error) throw error;
        // Checked throwables are wrapped so the method needs no throws clause.
        throw new RuntimeException("region release failed", t);
    }

    /**
     * Ring-walk grid mapping: index 0 at origin, then ring 1 = indices
     * 1..8, ring 2 = indices 9..24, etc. Each ring is walked edge by edge
     * around the origin. The result is the block origin of the slot,
     * scaled by {@link #SPACING}.
     */
    static class_2338 coordFromIndex(int index) {
        if (index == 0) return class_2338.field_10980;
        // Ring k holds the indices from (2k-1)^2 up to (2k+1)^2 - 1.
        int ring = (int) Math.ceil((Math.sqrt(index + 1) - 1) / 2.0);
        int side = 2 * ring;
        int start = (2 * ring - 1) * (2 * ring - 1);
        int offset = index - start;

        // Walk the perimeter of the ring:
        //   top edge       (offset [0, side))          -> (ring, -ring + offset)
        //   right edge     (offset [side, 2*side))     -> (ring - (offset - side), ring)
        //   bottom edge    (offset [2*side, 3*side))   -> (-ring, ring - (offset - 2*side))
        //   left edge      (offset [3*side, 4*side))   -> (-ring + (offset - 3*side), -ring)
        int x;
        int z;
        if (offset < side) {
            x = ring;
            z = -ring + offset;
        } else if (offset < 2 * side) {
            x = ring - (offset - side);
            z = ring;
        } else if (offset < 3 * side) {
            x = -ring;
            z = ring - (offset - 2 * side);
        } else {
            x = -ring + (offset - 3 * side);
            z = -ring;
        }
        // Example: index 3 is ring 1, offset 2, on the right edge, so (1, 1) gives (2048, 0,
        // 2048). Index 9 is ring 2, offset 0, giving (4096, 0, -4096). With 100 slots the
        // outermost ring is 5, so origins stay within 10240 blocks on each axis.
        return new class_2338(x * SPACING, 0, z * SPACING);
    }
}
