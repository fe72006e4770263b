/*
 * Gives a Legendary Crystal charge when a player joins a raid, once per player for the life of
 * this handler. Each participation event is turned into a charge prorated by the boss health the
 * player joined at. The charge goes to the main hand, then the off hand, then the best
 * main-inventory slot, and the player is told through a ChargeNotifier. The charged set is the
 * only mutable state. It is filled only after a charge actually lands, and failures are logged and
 * swallowed.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.network.BrecherHyperspaceRiftsNetworkMessages;

public final class CrystalChargeHandler implements Consumer<RaidParticipationEvent> {

    /**
     * Receives the charge before and after a successful charge; swapping it lets the handler run
     * without networking.
     */
    @FunctionalInterface
    public interface ChargeNotifier {
        void onCharged(class_3222 player, int oldCharge, int newCharge);
    }

    /**
     * Full charge given to a player who joins at full boss health; the actual amount is scaled
     * down by the health ratio.
     */
    private final int chargeFlatAmount;
    private final float maxHealth;
    /**
     * UUIDs already charged by this handler instance; entries are never removed.
     */
    private final Set<UUID> charged = new HashSet<>();
    private final ChargeNotifier notifier;

    /**
     * Default wiring reports each charge change to the client through the crystal charge update
     * message.
     */
    public CrystalChargeHandler(int chargeFlatAmount, float maxHealth) {
        this(chargeFlatAmount, maxHealth,
                (p, o, n) -> BrecherHyperspaceRiftsNetworkMessages.CRYSTAL_CHARGE_UPDATE.send(p, o, n));
    }

    public CrystalChargeHandler(int chargeFlatAmount, float maxHealth, ChargeNotifier notifier) {
        this.chargeFlatAmount = chargeFlatAmount;
        this.maxHealth = maxHealth;
        this.notifier = notifier;
    }

    @Override
    public void accept(RaidParticipationEvent event) {
        try {
            // A non-positive maximum health or flat amount makes the handler do nothing for every
            // event.
            if (maxHealth <= 0f || chargeFlatAmount <= 0) return;

            class_3222 player = event.player();
            if (player == null) return;   // player not available — silent, no state change

            UUID id = player.method_5667();
            if (charged.contains(id)) return;   // charge at most once per player

            // Example: flat amount 40 and boss health 600 of 1000 at join gives a delta of 24.
            // Joining after the boss is dead gives 0, and that player is not charged.
            int delta = CrystalChargeTargeting.proratedCharge(event.bossHpAtJoin(), maxHealth, chargeFlatAmount);
            if (delta <= 0) return;

            class_1799 target = selectTarget(player);
            if (target == null) return;   // nothing chargeable — silent

            // The added charge can be smaller than delta, since addCharge reports what it applied;
            // the new value is therefore computed from applied, not from delta.
            int old = CrystalData.getCharge(target);
            int applied = CrystalData.addCharge(target, delta);
            if (applied <= 0) return;

            int updated = old + applied;
            charged.add(id);   // mark only after a real charge, so a no-change pass leaves the gate open
            notifier.onCharged(player, old, updated);
        } catch (Throwable t) {
            Constants.LOG.error("[S23] CrystalChargeHandler.accept failed (ignored)", t);
        }
    }

    /**
     * Held items come first, main hand before off hand. Only if neither can take charge are the
     * main inventory slots scanned.
     */
    private static class_1799 selectTarget(class_3222 player) {
        class_1799 main = player.method_6047();
        if (CrystalChargeTargeting.isChargeable(main)) return main;
        class_1799 off = player.method_6079();
        if (CrystalChargeTargeting.isChargeable(off)) return off;

        class_1661 inv = player.method_31548();
        class_2371<class_1799> mainSlots = inv.field_7547;
        int n = mainSlots.size();   // main inventory slots only
        // Parallel arrays feed the pure selection in CrystalChargeTargeting; slots that cannot
        // take charge are marked NOT_A_CANDIDATE.
        int[] charges = new int[n];
        boolean[] attuned = new boolean[n];
        for (int i = 0; i < n; i++) {
            class_1799 s = mainSlots.get(i);
            if (CrystalChargeTargeting.isChargeable(s)) {
                charges[i] = CrystalData.getCharge(s);
                attuned[i] = CrystalData.isAttuned(s);
            } else {
                charges[i] = CrystalChargeTargeting.NOT_A_CANDIDATE;
            }
        }
        int slot = CrystalChargeTargeting.selectInventorySlot(charges, attuned);
        return slot < 0 ? null : mainSlots.get(slot);
    }
}
