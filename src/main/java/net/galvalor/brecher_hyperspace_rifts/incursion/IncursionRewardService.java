/*
 * Builds reward bundles for incursion stages and completions, then passes them to a payout ledger
 * for queuing and delivery to players. Every public method first runs the injected threadCheck, so
 * callers must be on whatever thread that check accepts. Rolls combine the caller's dust with
 * items from IncursionLootService. queue, queueAll and deliver forward to the current Ledger,
 * which by default writes to IncursionPayoutData for this server. The ledger can be read and
 * replaced at runtime, and deliverOnline pushes payouts only to players currently in the server's
 * player list.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.loot.IncursionLootService;
import net.galvalor.brecher_hyperspace_rifts.incursion.loot.RiftTrophyRoll;
import net.galvalor.brecher_hyperspace_rifts.persistence.IncursionPayoutData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

public final class IncursionRewardService {
    private final MinecraftServer server;
    private final Runnable threadCheck;
    /**
     * Mutable so ledger(Ledger) can swap it; both the read and the swap run threadCheck first.
     */
    private Ledger ledger;

    /** The durable records owned by IncursionPayoutData, isolated behind one port. */
    public interface Ledger {
        void queue(UUID incursionId, int stage, UUID playerId, IncursionRewardBundle bundle);
        /**
         * Default unpacks each QueuedPayout and calls queue once per entry in the collection's
         * iteration order; the constructor's ledger overrides this to hand the whole collection
         * over in one call.
         */
        default void queueAll(Collection<IncursionPayoutData.QueuedPayout> payouts) {
            for (IncursionPayoutData.QueuedPayout payout : payouts) {
                queue(payout.incursionId(), payout.stage(), payout.playerId(), payout.bundle());
            }
        }
        void deliver(class_3222 player);
    }

    public IncursionRewardService(MinecraftServer server, Runnable threadCheck) {
        this.server = Objects.requireNonNull(server, "server");
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
        // The default ledger looks up IncursionPayoutData.get(server) on every call instead of
        // holding one instance.
        this.ledger = new Ledger() {
            @Override public void queue(final UUID incursionId, final int stage, final UUID playerId,
                    final IncursionRewardBundle bundle) {
                IncursionPayoutData.get(server).queue(incursionId, stage, playerId, bundle);
            }
            @Override public void queueAll(final Collection<IncursionPayoutData.QueuedPayout> payouts) {
                IncursionPayoutData.get(server).queueAll(payouts);
            }
            @Override public void deliver(final class_3222 player) {
                IncursionPayoutData.get(server).deliver(player);
            }
        };
    }

    public IncursionRewardBundle rollStage(final class_3218 level, final long seed, final UUID incursionId,
            final int stage, final RiftTier tier, final UUID playerId, final long dust,
            final float lootMultiplier) {
        this.threadCheck.run();
        // Stage bundles always carry zero apex tokens; the item list is whatever
        // IncursionLootService.rollStage returns.
        return new IncursionRewardBundle(dust, 0, IncursionLootService.rollStage(
                level, seed, incursionId, stage, tier, playerId, lootMultiplier));
    }

    public IncursionRewardBundle rollCompletion(final class_3218 level, final long seed,
            final UUID incursionId, final RiftTier tier, final UUID playerId, final long dust,
            final int apexTokens, final boolean finalBossWasCapstone, final class_2960 finalBossSpecies,
            final float lootMultiplier) {
        this.threadCheck.run();
        // Copied into a mutable list so a trophy can be appended below.
        final List<class_1799> items = new ArrayList<>(IncursionLootService.rollCompletion(
                level, seed, incursionId, tier, playerId,
                finalBossWasCapstone ? finalBossSpecies : null, lootMultiplier));
        // A trophy is added only if the boss was a capstone, its species is non-null, and
        // RiftTrophyRoll.awarded is true for this seed, incursion and player. The trophy is
        // stamped with today's date from the system clock, so identical inputs on different days
        // give different stacks.
        if (finalBossWasCapstone && finalBossSpecies != null
                && RiftTrophyRoll.awarded(seed, incursionId, playerId)) {
            items.add(RiftTrophyRoll.create(finalBossSpecies, LocalDate.now()));
        }
        // List.copyOf makes the bundle's item list unmodifiable and throws if any item is null.
        return new IncursionRewardBundle(dust, apexTokens, List.copyOf(items));
    }

    public void queue(final UUID incursionId, final int stage, final UUID playerId,
            final IncursionRewardBundle bundle) {
        this.threadCheck.run();
        this.ledger.queue(incursionId, stage, playerId, bundle);
    }

    public void queueAll(final Collection<IncursionPayoutData.QueuedPayout> payouts) {
        this.threadCheck.run();
        // Snapshots the caller's collection so changes made to it afterwards don't affect what the
        // ledger iterates.
        this.ledger.queueAll(List.copyOf(payouts));
    }

    public void deliver(final class_3222 player) {
        this.threadCheck.run();
        this.ledger.deliver(player);
    }

    public void deliverOnline(final Collection<UUID> playerIds) {
        this.threadCheck.run();
        // Iterates a copy of the ids. Unlike deliver, a failure for one player is logged and the
        // loop moves on to the rest.
        for (final UUID playerId : List.copyOf(playerIds)) {
            // Looks the player up by UUID in the server's player list; null means not online, and
            // that id is skipped.
            final class_3222 player = this.server.method_3760().method_14602(playerId);
            if (player == null) {
                continue;
            }
            try {
                this.ledger.deliver(player);
            } catch (final Throwable failure) {
                Constants.LOG.error("[S26] immediate payout delivery failed for {} (will retry on login)",
                        playerId, failure);
            }
        }
    }

    public Ledger ledger() {
        this.threadCheck.run();
        return this.ledger;
    }

    public void ledger(final Ledger replacement) {
        this.threadCheck.run();
        // A null replacement throws and the current ledger is kept.
        this.ledger = Objects.requireNonNull(replacement, "replacement");
    }
}
