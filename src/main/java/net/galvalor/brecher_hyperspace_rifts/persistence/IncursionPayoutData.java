package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherPayoutTransactions;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRewardBundle;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

/**
 * Persistent journal of incursion payouts awaiting delivery; survives server
 * restarts. Delivery moves a payout into the player's own
 * {@link PlayerPayoutTransactions} (receipt plus secure overflow), so a stale
 * copy of this journal cannot pay the same (incursion, stage) twice.
 */
public final class IncursionPayoutData extends class_18 {

    public static final String KEY = "brecher_hyperspace_rifts_incursion_payouts";
    private static final int DATA_VERSION = 1;

    /** One queued payout: the bundle owed to a player for an incursion stage (-1 = terminal). */
    public record QueuedPayout(UUID incursionId, int stage, UUID playerId, IncursionRewardBundle bundle) {}

    private record Key(UUID incursionId, int stage, UUID playerId) {}

    /** Insertion order is kept, so payouts are delivered in the order they were queued. */
    private final Map<Key, IncursionRewardBundle> pending = new LinkedHashMap<>();

    public static IncursionPayoutData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(
            server, KEY, IncursionPayoutData::new, IncursionPayoutData::load);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (Map.Entry<Key, IncursionRewardBundle> e : pending.entrySet()) {
            class_2487 entry = new class_2487();
            entry.method_25927("incursionId", e.getKey().incursionId());
            entry.method_10569("stage", e.getKey().stage());
            entry.method_25927("playerId", e.getKey().playerId());
            entry.method_10544("dust", e.getValue().dust());
            entry.method_10569("apexTokens", e.getValue().apexTokens());
            class_2499 items = new class_2499();
            for (class_1799 stack : e.getValue().items()) {
                items.add(stack.method_57358(provider));
            }
            entry.method_10566("items", items);
            list.add(entry);
        }
        tag.method_10566("pendingPayouts", list);
        return tag;
    }

    public static IncursionPayoutData load(class_2487 tag, class_7225.class_7874 provider) {
        int version = tag.method_10550("version");
        // A newer version is loaded unchanged.
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag, provider);
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // No prior versions; reserved.
    }

    private static IncursionPayoutData loadCurrent(class_2487 tag, class_7225.class_7874 provider) {
        IncursionPayoutData data = new IncursionPayoutData();
        class_2499 list = tag.method_10554("pendingPayouts", 10);
        for (int i = 0; i < list.size(); i++) {
            // Per-entry isolation: one malformed payout is skipped and logged so the rest still
            // load.
            try {
                class_2487 entry = list.method_10602(i);
                List<class_1799> items = new ArrayList<>();
                class_2499 itemTags = entry.method_10554("items", 10);
                for (int j = 0; j < itemTags.size(); j++) {
                    items.add(class_1799.method_57359(provider, itemTags.method_10602(j)));
                }
                data.put(new Key(entry.method_25926("incursionId"), entry.method_10550("stage"),
                        entry.method_25926("playerId")),
                    new IncursionRewardBundle(entry.method_10537("dust"), entry.method_10550("apexTokens"), items));
            } catch (RuntimeException malformed) {
                Constants.LOG.error("[INCURSION-PAYOUT] skipping malformed queued payout at index {}", i, malformed);
            }
        }
        return data;
    }

    /**
     * Queues one payout. A second payout for the same (incursion, stage, player) is added to the
     * first, so a player listed twice is paid twice.
     */
    public void queue(UUID incursionId, int stage, UUID playerId, IncursionRewardBundle bundle) {
        put(new Key(incursionId, stage, playerId), bundle);
        method_80();
    }

    /** Queues every payout of the batch, marking the journal dirty once. */
    public void queueAll(Collection<QueuedPayout> payouts) {
        for (QueuedPayout payout : payouts) {
            put(new Key(payout.incursionId(), payout.stage(), payout.playerId()), payout.bundle());
        }
        if (!payouts.isEmpty()) method_80();
    }

    private void put(Key key, IncursionRewardBundle bundle) {
        pending.merge(key, bundle, IncursionRewardBundle::plus);
    }

    /**
     * Delivers every payout queued for the player. A payout whose receipt the player already holds
     * is dropped unpaid. Otherwise the dust, apex tokens and items go into the player's secure
     * overflow together with the receipt, the payout leaves the journal, and the overflow is then
     * drained into the inventory as far as it fits.
     */
    public void deliver(class_3222 player) {
        PlayerPayoutTransactions transactions = ((IBrecherPayoutTransactions) player).bhr_payoutTransactions();
        UUID playerId = player.method_5667();
        boolean changed = false;
        Iterator<Map.Entry<Key, IncursionRewardBundle>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, IncursionRewardBundle> e = it.next();
            Key key = e.getKey();
            if (!key.playerId().equals(playerId)) continue;
            if (transactions.isCompleted(key.incursionId(), key.stage())) {
                Constants.LOG.info("[INCURSION-PAYOUT] receipt already held by {} for incursion {} stage {}; dropping replay",
                        playerId, key.incursionId(), key.stage());
            } else {
                IncursionRewardBundle bundle = e.getValue();
                addCurrency(transactions, ModRegistries.RIFT_DUST.get(), bundle.dust());
                addCurrency(transactions, ModRegistries.APEX_TOKEN.get(), bundle.apexTokens());
                bundle.items().forEach(transactions::addOverflow);
                transactions.markCompleted(key.incursionId(), key.stage());
            }
            it.remove();
            changed = true;
        }
        if (changed) method_80();
        drainSecureOverflow(player);
    }

    private static void addCurrency(PlayerPayoutTransactions transactions, class_1792 item, long amount) {
        long remaining = amount;
        while (remaining > 0) {
            class_1799 stack = new class_1799(item);
            int count = (int) Math.min(Math.max(1, stack.method_7914()), remaining);
            transactions.addOverflow(stack.method_46651(count));
            remaining -= count;
        }
    }

    public int pendingCount() { return pending.size(); }

    /**
     * Moves the player's secure-overflow stacks into the inventory as far as they fit; what does
     * not fit stays in overflow for a later drain.
     */
    public static void drainSecureOverflow(class_3222 player) {
        List<class_1799> overflow = ((IBrecherPayoutTransactions) player).bhr_payoutTransactions().overflow();
        for (ListIterator<class_1799> it = overflow.listIterator(); it.hasNext(); ) {
            class_1799 stack = it.next().method_7972();
            // method_7394 shrinks the stack by what it placed.
            player.method_31548().method_7394(stack);
            if (stack.method_7960()) {
                it.remove();
            } else {
                it.set(stack);
            }
        }
    }
}
