/*
 * CurrencySpend checks for and removes a number of one item from a player's inventory without
 * leaving a partial removal. canConsume sums matching stacks over the spendable slots. tryConsume
 * calls it, copies each matching slot it will draw from, then shrinks those slots in order. If a
 * copied slot no longer matches, the count runs short, or anything throws, restore writes the
 * copies back, and failures are logged and returned as false.
 */
package net.galvalor.brecher_hyperspace_rifts.economy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Fail-closed currency spending. Nothing is removed until a complete spend
 * is validated.
 */
public final class CurrencySpend {
	private CurrencySpend() {}

	private record SlotSnapshot(int index, class_1799 copy) {}

	/**
	 * Lists slot indexes in visiting order: each index of field_7547, then each index of
	 * field_7544 shifted past field_7547 and field_7548. With sizes 36, 4 and 1, the result is 0
	 * to 35, then 40.
	 */
	private static List<Integer> spendableSlots(class_1661 inventory) {
		List<Integer> slots = new ArrayList<>(inventory.field_7547.size() + inventory.field_7544.size());
		for (int i = 0; i < inventory.field_7547.size(); i++) slots.add(i);
		int offhandStart = inventory.field_7547.size() + inventory.field_7548.size();
		for (int i = 0; i < inventory.field_7544.size(); i++) slots.add(offhandStart + i);
		return slots;
	}

	public static boolean canConsume(class_3222 player, class_1792 item, int amount) {
		if (amount < 0 || player == null || item == null) return false;
		// A zero amount succeeds without reading the inventory.
		if (amount == 0) return true;
		try {
			int total = 0;
			class_1661 inv = player.method_31548();
			for (int i : spendableSlots(inv)) {
				class_1799 slot = inv.method_5438(i);
				if (slot.method_7960() || slot.method_7909() != item) continue;
				total += slot.method_7947();
				// Returns early once the total covers the amount, so stacks of 10 and 5 satisfy 12
				// at the second slot.
				if (total >= amount) return true;
			}
			return false;
		} catch (Throwable t) {
			Constants.LOG.error("[ECONOMY] currency count failed for player={} item={} amount={}", player.method_5667(), item, amount, t);
			return false;
		}
	}

	public static boolean tryConsume(class_3222 player, class_1792 item, int amount) {
		if (amount < 0 || player == null || item == null) return false;
		if (amount == 0) return true;
		List<SlotSnapshot> snapshots = new ArrayList<>();
		class_1661 inv = null;
		try {
			if (!canConsume(player, item, amount)) return false;
			inv = player.method_31548();
			int remaining = amount;
			for (int i : spendableSlots(inv)) {
				if (remaining == 0) break;
				class_1799 slot = inv.method_5438(i);
				if (slot.method_7960() || slot.method_7909() != item) continue;
				// Copies are taken before any shrink so the rollback restores exact stacks.
				snapshots.add(new SlotSnapshot(i, slot.method_7972()));
				remaining -= Math.min(slot.method_7947(), remaining);
			}
			remaining = amount;
			for (SlotSnapshot snapshot : snapshots) {
				class_1799 slot = inv.method_5438(snapshot.index());
				// A slot that changed between the two passes aborts and restores the slots already
				// shrunk.
				if (slot.method_7960() || slot.method_7909() != item) {
					restore(inv, snapshots);
					return false;
				}
				// With 12 wanted from stacks of 10 and 5, this takes 10 and then 2, leaving 3.
				int take = Math.min(slot.method_7947(), remaining);
				slot.method_7934(take);
				remaining -= take;
				if (remaining == 0) return true;
			}
			restore(inv, snapshots);
			return false;
		} catch (Throwable t) {
			// inv is still null if the failure came before it was read, and restore then does
			// nothing.
			restore(inv, snapshots);
			Constants.LOG.error("[ECONOMY] currency spend failed for player={} item={} amount={} (rollback attempted)", player.method_5667(), item, amount, t);
			return false;
		}
	}

	private static void restore(class_1661 inv, List<SlotSnapshot> snapshots) {
		if (inv == null) return;
		for (SlotSnapshot snapshot : snapshots) {
			try {
				// Each slot is restored in its own try, so one failure does not stop the rest.
				inv.method_5447(snapshot.index(), snapshot.copy());
			} catch (Throwable restoreFailure) {
				Constants.LOG.error("[ECONOMY] currency rollback failed for inventory slot {}", snapshot.index(), restoreFailure);
			}
		}
	}
}
