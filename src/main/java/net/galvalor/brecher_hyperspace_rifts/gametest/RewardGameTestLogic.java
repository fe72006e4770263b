/*
 * Holds the bodies of the reward game tests, each a static method that takes the test helper,
 * drives the real loot, payout and currency code, and ends either by reporting a failure message
 * and returning early or by marking the test passed. Each body wraps its work in a catch of
 * Throwable, so an exception becomes a failure naming the test instead of escaping the harness.
 * The loot test reads the shipped incursion tables from the server's resources, walks their JSON
 * for item ids, and rolls every tier twice with fixed inputs. The payout tests build a server
 * player, fill its inventory and push rewards through the payout ledger. The currency test checks
 * exact, all-or-nothing spending.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_4516;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.class_9334;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherPayoutTransactions;
import net.galvalor.brecher_hyperspace_rifts.economy.CurrencySpend;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRewardBundle;
import net.galvalor.brecher_hyperspace_rifts.incursion.loot.IncursionLootService;
import net.galvalor.brecher_hyperspace_rifts.persistence.IncursionPayoutData;
import net.galvalor.brecher_hyperspace_rifts.persistence.PlayerPayoutTransactions;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

public final class RewardGameTestLogic {
    private RewardGameTestLogic() {}

    /**
     * Checks that every shipped table names only registered items. It also checks that stage and
     * completion rolls with identical seed, incursion, tier, player and luck inputs give equal,
     * non-empty results for every tier.
     */
    public static void shippedTablesEvaluateDeterministically(class_4516 helper) {
        try {
        // Fixed inputs, so two rolls with the same seed, incursion id and player id must produce
        // identical lists.
        long seed = 5929347712281431892L;
        UUID incursionId = UUID.fromString("44444444-5555-6666-7777-888888888888");
        UUID playerId = UUID.fromString("aaaaaaaa-1111-2222-3333-bbbbbbbbbbbb");
        // Lists resources under loot_table/incursion in the mod's namespace whose path ends in
        // .json.
        Map<class_2960, class_3298> tables = helper.method_35943().method_8503()
                .method_34864().method_14488("loot_table/incursion",
                        id -> id.method_12836().equals("brecher_hyperspace_rifts")
                                && id.method_12832().endsWith(".json"));
        // At least two tables per tier must be found. For example, with 4 tiers, finding 7 tables
        // fails here before any parsing.
        if (tables.size() < RiftTier.values().length * 2) {
            helper.method_35995("expected all shipped incursion tier tables, found "
                    + tables.size());
            return;
        }
        for (var table : tables.entrySet()) {
            // Try-with-resources closes each reader after use; a JSON parse error throws and is
            // reported by the outer catch.
            try (Reader reader = table.getValue().method_43039()) {
                // An unregistered id marks the test failed, but the loop does not stop, so the
                // roll checks below still run.
                assertRegisteredItems(helper, table.getKey(), JsonParser.parseReader(reader));
            }
        }

        // Stage 0 and luck 1.0 are used for every tier; the stage roll is made twice and compared,
        // while the completion roll only has to be non-empty.
        for (RiftTier tier : RiftTier.values()) {
            List<class_1799> stageA = IncursionLootService.rollStage(
                    helper.method_35943(), seed, incursionId, 0, tier, playerId, 1.0F);
            List<class_1799> stageB = IncursionLootService.rollStage(
                    helper.method_35943(), seed, incursionId, 0, tier, playerId, 1.0F);
            if (stageA.isEmpty()) {
                helper.method_35995("stage table generated no items for " + tier.id());
                return;
            }
            // Compares the two lists stack by stack, so any difference in a single stack counts as
            // non-determinism.
            if (!class_1799.method_57362(stageA, stageB)) {
                helper.method_35995("stage table was not deterministic for " + tier.id());
                return;
            }
            List<class_1799> completion = IncursionLootService.rollCompletion(
                    helper.method_35943(), seed, incursionId, tier, playerId, null, 1.0F);
            if (completion.isEmpty()) {
                helper.method_35995("completion table generated no items for " + tier.id());
                return;
            }
        }

        // A boss species id that the test expects to have no species table, so any extra items
        // must come from the fallback path.
        class_2960 boss = class_2960.method_60655("cobblemon", "magikarp");
        List<class_1799> withoutBoss = IncursionLootService.rollCompletion(
                helper.method_35943(), seed, incursionId, RiftTier.STABLE, playerId, null, 1.0F);
        List<class_1799> missingBossA = IncursionLootService.rollCompletion(
                helper.method_35943(), seed, incursionId, RiftTier.STABLE, playerId, boss, 1.0F);
        List<class_1799> missingBossB = IncursionLootService.rollCompletion(
                helper.method_35943(), seed, incursionId, RiftTier.STABLE, playerId, boss, 1.0F);
        if (!class_1799.method_57362(missingBossA, missingBossB)) {
            helper.method_35995("capstone fallback roll was not deterministic");
            return;
        }
        // The boss roll must be strictly longer than the no-boss roll from the same inputs. For
        // example, 3 items without the boss and 3 with it fails.
        if (missingBossA.size() <= withoutBoss.size()) {
            helper.method_35995("missing species table did not add the explicit capstone fallback reward");
            return;
        }
        helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("shippedTablesEvaluateDeterministically threw: " + t);
        }
    }

    /**
     * Fills the inventory so a 10-diamond reward cannot fit. It then checks three things: the
     * payout lands in the player's own overflow store, the world ledger entry is cleared, and
     * replaying a pre-delivery copy of the ledger does not pay twice.
     */
    public static void payoutOverflowStaysInPlayerTransactionState(class_4516 helper) {
        try {
        // Each run uses a fresh server player with a random profile id in the test world.
        class_3222 player = new class_3222(helper.method_35943().method_8503(),
                helper.method_35943(), new GameProfile(
                        UUID.randomUUID(), "reward-overflow"),
                class_8791.method_53821());
        // Places the player at the center of the test-relative block (1, 2, 1).
        player.method_33574(helper.method_36052(new class_2338(1, 2, 1)).method_46558());
        // Every index up to the inventory size gets a full 64-stack of filler, leaving no room for
        // the reward.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            player.method_31548().method_5447(i, new class_1799(class_1802.field_20412, 64));
        }
        class_1799 reward = new class_1799(class_1802.field_8477, 10);
        // The custom name component sets the reward apart from plain diamonds, so the overflow
        // counts below only match stacks with the same components.
        reward.method_57379(class_9334.field_49631, class_2561.method_43470("Overflow proof"));
        IncursionPayoutData ledger = new IncursionPayoutData();
        UUID incursionId = UUID.randomUUID();
        // Queued for stage 0 with both numeric bundle fields zero, so the item list is the only
        // payout.
        ledger.queue(incursionId, 0, player.method_5667(),
                new IncursionRewardBundle(0L, 0, List.of(reward)));
        // Saves the ledger to NBT and reloads it, so delivery runs on deserialized data.
        // worldState stays as the pre-delivery snapshot for the stale replay below.
        class_2487 worldState = ledger.method_75(new class_2487(),
                helper.method_35943().method_30349());
        ledger = IncursionPayoutData.load(worldState,
                helper.method_35943().method_30349());
        ledger.deliver(player);
        if (ledger.pendingCount() != 0) {
            helper.method_35995("successful overflow delivery did not clear the ledger key");
            return;
        }
        // The player is cast to the duck interface to reach its per-player payout transaction
        // state.
        long playerReward = ((IBrecherPayoutTransactions) player).bhr_payoutTransactions()
                .overflowCountMatching(reward);
        if (playerReward != 10L) {
            helper.method_35995("expected 10 component-preserving diamonds in secure overflow, got "
                    + playerReward);
            return;
        }
        // method_10553 copies the snapshot, which still lists the queued payout. Delivering it
        // again must find the player's receipt, drop the entry and leave the overflow at 10, not
        // 20.
        IncursionPayoutData staleLedger = IncursionPayoutData.load(
                worldState.method_10553(), helper.method_35943().method_30349());
        staleLedger.deliver(player);
        playerReward = ((IBrecherPayoutTransactions) player).bhr_payoutTransactions()
                .overflowCountMatching(reward);
        if (staleLedger.pendingCount() != 0 || playerReward != 10L) {
            helper.method_35995("stale world intent replayed despite player receipt; retained="
                    + playerReward);
            return;
        }
        // Round-trips the player's transaction state through NBT; both the receipt for this
        // incursion's stage 0 and the 10-item overflow must survive.
        class_2487 playerState = ((IBrecherPayoutTransactions) player)
                .bhr_payoutTransactions().save(helper.method_35943().method_30349());
        var restoredPlayer = PlayerPayoutTransactions.load(
                playerState, helper.method_35943().method_30349());
        if (!restoredPlayer.isCompleted(incursionId, 0)
                || restoredPlayer.overflowCountMatching(reward) != 10L) {
            helper.method_35995("player receipt/overflow NBT round-trip lost transaction state");
            return;
        }
        helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("payoutOverflowStaysInPlayerTransactionState threw: " + t);
        }
    }

    /**
     * With 60 matching diamonds in slot 0 and every other slot full, a 10-diamond payout should
     * top slot 0 up to 64 (60 + 4). Only the 6 left over should go to overflow.
     */
    public static void payoutPartialInventoryStoresOnlyRemainder(class_4516 helper) {
        try {
        class_3222 player = new class_3222(helper.method_35943().method_8503(),
                helper.method_35943(), new GameProfile(
                        UUID.randomUUID(), "reward-partial"),
                class_8791.method_53821());
        player.method_33574(helper.method_36052(new class_2338(1, 2, 1)).method_46558());
        class_1799 reward = new class_1799(class_1802.field_8477, 10);
        reward.method_57379(class_9334.field_49631,
                class_2561.method_43470("Partial overflow proof"));
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            player.method_31548().method_5447(i, new class_1799(class_1802.field_20412, 64));
        }
        // method_46651 copies the named reward with count 60, so slot 0 can merge with the payout
        // and has room for exactly 4.
        player.method_31548().method_5447(0, reward.method_46651(60));
        IncursionPayoutData ledger = new IncursionPayoutData();
        UUID incursionId = UUID.randomUUID();
        ledger.queue(incursionId, 0, player.method_5667(),
                new IncursionRewardBundle(0L, 0, List.of(reward)));
        ledger.deliver(player);
        if (ledger.pendingCount() != 0) {
            helper.method_35995("successful partial-inventory delivery did not clear the ledger key");
            return;
        }
        class_1799 inventoryStack = player.method_31548().method_5438(0);
        // Besides the count, the stack must still match the reward's item and components.
        if (inventoryStack.method_7947() != 64
                || !class_1799.method_31577(reward, inventoryStack)) {
            helper.method_35995("expected the partial inventory stack to fill to 64, got "
                    + inventoryStack);
            return;
        }
        long secureOverflowCount = ((IBrecherPayoutTransactions) player)
                .bhr_payoutTransactions().overflowCountMatching(reward);
        if (secureOverflowCount != 6L) {
            helper.method_35995("expected only the 6-diamond remainder in secure overflow, got "
                    + secureOverflowCount);
            return;
        }
        // Frees slot 1, so draining overflow should move all 6 diamonds there with components
        // intact and leave the overflow at zero.
        player.method_31548().method_5447(1, class_1799.field_8037);
        IncursionPayoutData.drainSecureOverflow(player);
        secureOverflowCount = ((IBrecherPayoutTransactions) player)
                .bhr_payoutTransactions().overflowCountMatching(reward);
        if (secureOverflowCount != 0L
                || player.method_31548().method_5438(1).method_7947() != 6
                || !class_1799.method_31577(reward, player.method_31548().method_5438(1))) {
            helper.method_35995("secure overflow did not drain component-preserving remainder into freed slot");
            return;
        }
        helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("payoutPartialInventoryStoresOnlyRemainder threw: " + t);
        }
    }

    /**
     * Puts 40 emeralds in main slot 0, 35 in the offhand and 64 in armor slot 0; only the 75 in
     * main and offhand count as spendable.
     */
    public static void currencySpendIsExactAndFailClosed(class_4516 helper) {
        try {
        class_3222 player = GameTestPlayers.createUnlisted(helper);
        player.method_31548().method_5447(0, new class_1799(class_1802.field_8687, 40));
        player.method_6122(class_1268.field_5810, new class_1799(class_1802.field_8687, 35));
        player.method_31548().field_7548.set(0, new class_1799(class_1802.field_8687, 64));

        // Spending 70 of the 75 must succeed and take from both main and offhand, leaving exactly
        // 5.
        if (!CurrencySpend.tryConsume(player, class_1802.field_8687, 70)) {
            helper.method_35995("70-item main+offhand spend was rejected");
            return;
        }
        if (spendableCount(player, class_1802.field_8687) != 5) {
            helper.method_35995("exact spend should leave 5 emeralds, got "
                    + spendableCount(player, class_1802.field_8687));
            return;
        }
        // Asking for 6 when only 5 remain must fail without changing anything, and the 64 armor
        // emeralds must stay untouched throughout.
        if (CurrencySpend.tryConsume(player, class_1802.field_8687, 6)
                || spendableCount(player, class_1802.field_8687) != 5
                || player.method_31548().field_7548.get(0).method_7947() != 64) {
            helper.method_35995("insufficient spend mutated currency or counted the armor inventory");
            return;
        }
        // A negative amount must be refused by both canConsume and tryConsume, with the count
        // unchanged.
        if (CurrencySpend.canConsume(player, class_1802.field_8687, -1)
                || CurrencySpend.tryConsume(player, class_1802.field_8687, -1)
                || spendableCount(player, class_1802.field_8687) != 5) {
            helper.method_35995("negative spend must fail closed without mutation");
            return;
        }
        helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("currencySpendIsExactAndFailClosed threw: " + t);
        }
    }

    /**
     * Sums the item over the main inventory list and the offhand list only, skipping armor, which
     * matches what the currency test treats as spendable.
     */
    private static int spendableCount(class_3222 player, class_1792 item) {
        int total = 0;
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        for (class_1799 stack : player.method_31548().field_7544) {
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    /**
     * Walks a parsed table depth-first, recursing into each array element and ignoring primitives
     * and nulls. For an object of type minecraft:item with a name, it looks that name up in the
     * item registry. Every object's values are then searched too, so items nested at any depth are
     * covered. A missing id fails the test, but the walk continues.
     */
    private static void assertRegisteredItems(class_4516 helper, class_2960 table,
                                              JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                assertRegisteredItems(helper, table, child);
            }
            return;
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        if (object.has("type")
                && "minecraft:item".equals(object.get("type").getAsString())
                && object.has("name")) {
            // A malformed name throws here, and the caller's catch of Throwable reports it.
            class_2960 id = class_2960.method_60654(object.get("name").getAsString());
            if (!class_7923.field_41178.method_10250(id)) {
                helper.method_35995("unregistered item " + id + " in " + table);
            }
        }
        for (var child : object.entrySet()) {
            assertRegisteredItems(helper, table, child.getValue());
        }
    }
}
