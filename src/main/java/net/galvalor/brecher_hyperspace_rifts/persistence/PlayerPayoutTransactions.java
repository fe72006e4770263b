/*
 * Keeps one player's incursion payout state: a set of receipts keyed by incursion id and stage,
 * and a list of overflow stacks. isCompleted and markCompleted query and add receipts, while
 * addOverflow and overflowCountMatching fill and total the overflow list. copy and restore take
 * and reapply a snapshot of both collections. save and load turn them into a compound under the
 * keys version, completed and overflow, and load caps each list and skips entries that fail to
 * parse.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.galvalor.brecher_hyperspace_rifts.Constants;

public final class PlayerPayoutTransactions {
    public static final String PLAYER_TAG = "brecher_hyperspace_rifts:payout_transactions";
    private static final int DATA_VERSION = 1;
    /**
     * Load-time caps: entries past index 99,999 in completed, or past index 4,095 in overflow, are
     * never read.
     */
    private static final int MAX_LOADED_RECEIPTS = 100_000;
    private static final int MAX_LOADED_OVERFLOW_STACKS = 4096;

    /**
     * Record equality on incursionId and stage lets the set reject a duplicate receipt. The
     * compact constructor throws on a null id or a stage below -1, so load drops such entries
     * through its catch.
     */
    public record ReceiptKey(UUID incursionId, int stage) {
        public ReceiptKey {
            if (incursionId == null) {
                throw new IllegalArgumentException("incursionId is required");
            }
            if (stage < -1) {
                throw new IllegalArgumentException("stage must be -1 or a non-negative index");
            }
        }
    }

    /**
     * LinkedHashSet keeps receipts in the order they were first marked, which is the order save
     * writes them; marking an existing key again changes nothing.
     */
    private final Set<ReceiptKey> completed = new LinkedHashSet<>();
    private final List<class_1799> overflow = new ArrayList<>();

    public boolean isCompleted(UUID incursionId, int stage) {
        return completed.contains(new ReceiptKey(incursionId, stage));
    }

    public void markCompleted(UUID incursionId, int stage) {
        completed.add(new ReceiptKey(incursionId, stage));
    }

    public void addOverflow(class_1799 stack) {
        // Null stacks and stacks for which method_7960 is true are ignored; the list holds the
        // method_7972 result, not the caller's instance.
        if (stack != null && !stack.method_7960()) {
            overflow.add(stack.method_7972());
        }
    }

    public List<class_1799> overflow() {
        return overflow;
    }

    /**
     * Sums method_7947 over every overflow stack that class_1799.method_31577 matches against
     * expected, so it returns 0 when nothing matches.
     */
    public long overflowCountMatching(class_1799 expected) {
        return overflow.stream()
            .filter(stack -> class_1799.method_31577(stack, expected))
            .mapToLong(class_1799::method_7947)
            .sum();
    }

    /**
     * copy and restore pair up: both apply method_7972 to every stack, while the receipt keys are
     * immutable records and can be shared between instances.
     */
    public PlayerPayoutTransactions copy() {
        var copy = new PlayerPayoutTransactions();
        copy.completed.addAll(completed);
        overflow.forEach(stack -> copy.overflow.add(stack.method_7972()));
        return copy;
    }

    /**
     * Both collections are cleared before refilling from the snapshot, so entries added after the
     * snapshot was taken are dropped.
     */
    public void restore(PlayerPayoutTransactions snapshot) {
        completed.clear();
        completed.addAll(snapshot.completed);
        overflow.clear();
        snapshot.overflow.forEach(stack -> overflow.add(stack.method_7972()));
    }

    public class_2487 save(class_7225.class_7874 provider) {
        var root = new class_2487();
        root.method_10569("version", DATA_VERSION);
        var receiptTags = new class_2499();
        for (var receipt : completed) {
            var entry = new class_2487();
            entry.method_25927("incursionId", receipt.incursionId());
            entry.method_10569("stage", receipt.stage());
            receiptTags.add(entry);
        }
        root.method_10566("completed", receiptTags);

        var overflowTags = new class_2499();
        for (var stack : overflow) {
            overflowTags.add(stack.method_57358(provider));
        }
        root.method_10566("overflow", overflowTags);
        return root;
    }

    private static void migrate(class_2487 tag, int fromVersion) {
    }

    public static PlayerPayoutTransactions load(class_2487 root, class_7225.class_7874 provider) {
        // The version check runs migrate on data older than DATA_VERSION before any field is read.
        int version = root.method_10550("version");
        if (version < DATA_VERSION) {
            migrate(root, version);
        }
        var loaded = new PlayerPayoutTransactions();
        // Tag type 10 selects the compound entries.
        var receiptTags = root.method_10554("completed", 10);
        // Example: 150,000 saved receipts give a limit of 100,000, so the rest are not read and
        // the error below is logged once.
        int receiptLimit = Math.min(receiptTags.size(), MAX_LOADED_RECEIPTS);
        for (int i = 0; i < receiptLimit; i++) {
            try {
                var entry = receiptTags.method_10602(i);
                loaded.completed.add(new ReceiptKey(entry.method_25926("incursionId"), entry.method_10550("stage")));
            } catch (RuntimeException malformed) {
                Constants.LOG.warn("[INCURSION-PAYOUT] skipped malformed player receipt at index {}", i);
            }
        }
        if (receiptTags.size() > receiptLimit) {
            Constants.LOG.error("[INCURSION-PAYOUT] player receipt list exceeded {}; excess ignored", MAX_LOADED_RECEIPTS);
        }
        // Overflow stacks need registry access; without a provider only the receipts are loaded.
        if (provider == null) return loaded;
        var overflowTags = root.method_10554("overflow", 10);
        int overflowLimit = Math.min(overflowTags.size(), MAX_LOADED_OVERFLOW_STACKS);
        for (int i = 0; i < overflowLimit; i++) {
            try {
                var stack = class_1799.method_57359(provider, overflowTags.method_10602(i));
                // Stacks that come back empty are not kept.
                if (!stack.method_7960()) loaded.overflow.add(stack);
            } catch (RuntimeException malformed) {
                Constants.LOG.error("[INCURSION-PAYOUT] skipped malformed secure-overflow stack at index {}", i, malformed);
            }
        }
        if (overflowTags.size() > overflowLimit) {
            Constants.LOG.error("[INCURSION-PAYOUT] secure-overflow list exceeded {}; excess ignored",
                MAX_LOADED_OVERFLOW_STACKS);
        }
        return loaded;
    }
}
