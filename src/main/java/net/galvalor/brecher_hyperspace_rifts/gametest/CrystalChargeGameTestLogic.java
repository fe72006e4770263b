package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.raid.CrystalChargeHandler;
import net.galvalor.brecher_hyperspace_rifts.raid.CrystalChargeTargeting;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidParticipationEvent;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * GameTest bodies for crystal charging: {@link CrystalData} clamping,
 * {@link CrystalChargeTargeting} and {@link CrystalChargeHandler}, driven with
 * pre-built {@link RaidParticipationEvent} instances against fabricated players.
 */
public final class CrystalChargeGameTestLogic {

    /**
     * Holds only static test bodies and is never instantiated.
     */
    private CrystalChargeGameTestLogic() {}

    /**
     * Near-full crystal: add more than needed gets clamped to 100, return value is the
     * effective delta, and a second add at the same cap is a no-op. A negative set is
     * clamped to 0.
     */
    public static void addChargeClampsToMax(class_4516 helper) {
        // Catching Throwable turns any error, not only exceptions, into a failure message that
        // names this test instead of letting it escape the harness.
        try {
            class_1799 c = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(c, 95);
            // 95 + 10 would reach 105, but only 5 fits under the cap of 100, so addCharge must
            // return the effective 5 and not the requested 10.
            int applied = CrystalData.addCharge(c, 10);
            if (applied != 5) {
                helper.method_35995("addCharge from 95+10 should return effective delta 5, got: " + applied);
                return;
            }
            if (CrystalData.getCharge(c) != 100) {
                helper.method_35995("getCharge after 95+10 should be 100, got: " + CrystalData.getCharge(c));
                return;
            }
            // At the cap no positive add has room, so the effective delta is 0 and the stored
            // charge stays at 100.
            int applied2 = CrystalData.addCharge(c, 7);
            if (applied2 != 0) {
                helper.method_35995("addCharge at max should return 0 (no-op), got: " + applied2);
                return;
            }
            // setCharge returns the value actually stored, so a negative input is expected back as
            // 0 rather than -3.
            int clamped = CrystalData.setCharge(c, -3);
            if (clamped != 0) {
                helper.method_35995("setCharge(-3) should store and return 0, got: " + clamped);
                return;
            }
            if (CrystalData.getCharge(c) != 0) {
                helper.method_35995("getCharge after setCharge(-3) should be 0, got: " + CrystalData.getCharge(c));
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("addChargeClampsToMax threw: " + t);
        }
    }

    /**
     * `CrystalChargeTargeting.isChargeable` truth table: non-crystal -> false; fresh (charge=0)
     * crystal -> true; crystal already at charge=100 -> false.
     */
    public static void isChargeablePredicate(class_4516 helper) {
        try {
            // The stick stack stands for any item that is not a crystal.
            if (CrystalChargeTargeting.isChargeable(new class_1799(class_1802.field_8600))) {
                helper.method_35995("isChargeable(stick) should be false");
                return;
            }
            class_1799 fresh = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            if (!CrystalChargeTargeting.isChargeable(fresh)) {
                helper.method_35995("isChargeable(fresh crystal, charge=0) should be true");
                return;
            }
            class_1799 full = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            // A crystal at the cap is not a target, so charging never picks a stack that has no
            // room left.
            CrystalData.setCharge(full, 100);
            if (CrystalChargeTargeting.isChargeable(full)) {
                helper.method_35995("isChargeable(crystal at 100) should be false");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("isChargeablePredicate threw: " + t);
        }
    }

    /**
     * Handler charges the player's main-hand crystal once; a second event with the same
     * contribution id does not charge it again.
     */
    public static void handlerChargesMainHandOnce(class_4516 helper) {
        try {
            class_3222 p = GameTestPlayers.create(helper);
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            p.method_6122(class_1268.field_5808, crystal); // main hand

            // The first argument, 10, is the per-exit charge that every expected value below is
            // built from.
            CrystalChargeHandler handler = new CrystalChargeHandler(10, 100.0F);
            UUID id = UUID.randomUUID();
            // The fourth argument matches the handler's 100.0 bar, so no proration applies and the
            // full 10 is expected.
            handler.accept(new RaidParticipationEvent(p, id, 5.0F, 100.0F)); // full bar
            if (CrystalData.getCharge(crystal) != 10) {
                helper.method_35995("After first event (full-bar), charge should be 10, got: "
                        + CrystalData.getCharge(crystal));
                return;
            }
            // The id is reused, so this event must be deduplicated; with a new id the charge would
            // reach 20.
            handler.accept(new RaidParticipationEvent(p, id, 5.0F, 100.0F)); // same ID -> dedup
            if (CrystalData.getCharge(crystal) != 10) {
                helper.method_35995("After second event (dedup), charge should still be 10, got: "
                        + CrystalData.getCharge(crystal));
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("handlerChargesMainHandOnce threw: " + t);
        }
    }

    /**
     * A player who joined at half the bar receives half of the per-exit charge.
     */
    public static void handlerProratesByJoinHp(class_4516 helper) {
        try {
            class_3222 p = GameTestPlayers.create(helper);
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            p.method_6122(class_1268.field_5808, crystal);

            CrystalChargeHandler handler = new CrystalChargeHandler(10, 100.0F);
            UUID id = UUID.randomUUID();
            // The player joined at 50 of a 100 bar, so the expected charge is 10 * 50 / 100 = 5.
            handler.accept(new RaidParticipationEvent(p, id, 1.0F, 50.0F));
            // Math.round keeps the expected value an int for comparison with the stored charge;
            // 5.0 becomes 5.
            int expected = Math.round(5.0F);
            if (CrystalData.getCharge(crystal) != expected) {
                helper.method_35995("handlerProratesByJoinHp: expected charge " + expected
                        + " (half-bar join), got: " + CrystalData.getCharge(crystal));
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("handlerProratesByJoinHp threw: " + t);
        }
    }

    /**
     * Player holds no crystal -- handler completes without throwing and leaves nothing
     * charged.
     */
    public static void handlerNoCrystalIsSilentNoOp(class_4516 helper) {
        try {
            class_3222 p = GameTestPlayers.create(helper);
            // Only a stick in the main hand, nothing to charge.
            p.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8600));
            CrystalChargeHandler handler = new CrystalChargeHandler(10, 100.0F);
            UUID id = UUID.randomUUID();
            // Should not throw even though there is nothing to charge.
            handler.accept(new RaidParticipationEvent(p, id, 5.0F, 100.0F));
            // Re-firing the same id with a crystal in hand must still charge it, proving the
            // no-crystal call did not consume the contribution.
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            p.method_6122(class_1268.field_5808, crystal);
            handler.accept(new RaidParticipationEvent(p, id, 5.0F, 100.0F));
            if (CrystalData.getCharge(crystal) != 10) {
                helper.method_35995("handlerNoCrystalIsSilentNoOp: after giving crystal and re-firing, "
                        + "charge should be 10, got: " + CrystalData.getCharge(crystal));
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("handlerNoCrystalIsSilentNoOp threw: " + t);
        }
    }

    /**
     * Multi-crystal targeting precedence, exercised through the handler end-to-end:
     * sub-case A -- with an off-hand crystal and inventory crystals present, only the
     * off-hand crystal is charged. Sub-case B -- with only inventory crystals present, the
     * slot-9 crystal is charged while the attuned slot-12 crystal and the slot-5 crystal
     * are left untouched.
     */
    public static void handlerTargetingPrecedence(class_4516 helper) {
        try {
            // --- Sub-case A: off-hand crystal + inventory crystals; only the off-hand
            // crystal is charged. ---
            class_3222 pA = GameTestPlayers.create(helper);
            // The stick in the main hand forces targeting to look past the main hand.
            pA.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8600)); // no crystal in main hand
            class_1799 crystalA = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            pA.method_6122(class_1268.field_5810, crystalA); // off-hand
            class_1799 crystalB = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystalB, 50);
            // Inventory crystals are pre-charged to 50 and 90 so that any charge landing on them
            // shows up as a changed value.
            pA.method_31548().field_7547.set(5, crystalB); // inventory slot 5
            class_1799 crystalC = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystalC, 90);
            pA.method_31548().field_7547.set(9, crystalC); // inventory slot 9

            CrystalChargeHandler handlerA = new CrystalChargeHandler(10, 100.0F);
            // Each handler gets a fresh random id, so deduplication cannot suppress or mask a
            // sub-case.
            handlerA.accept(new RaidParticipationEvent(pA, UUID.randomUUID(), 5.0F, 100.0F));
            if (CrystalData.getCharge(crystalA) != 10) {
                helper.method_35995("Sub-case A: off-hand crystal A should be charged to 10, got: "
                        + CrystalData.getCharge(crystalA));
                return;
            }
            if (CrystalData.getCharge(crystalB) != 50) {
                helper.method_35995("Sub-case A: inventory crystal B should be unchanged at 50, got: "
                        + CrystalData.getCharge(crystalB));
                return;
            }
            if (CrystalData.getCharge(crystalC) != 90) {
                helper.method_35995("Sub-case A: inventory crystal C should be unchanged at 90, got: "
                        + CrystalData.getCharge(crystalC));
                return;
            }

            // --- Sub-case B: no hand crystal; inventory crystals at slots 5, 9 and an
            // attuned one at 12. Only the unattuned slot-9 crystal is charged. ---
            class_3222 pB = GameTestPlayers.create(helper);
            pB.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8600)); // no crystal in main hand
            class_1799 slotFive = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(slotFive, 50);
            pB.method_31548().field_7547.set(5, slotFive);
            class_1799 slotNine = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(slotNine, 90);
            pB.method_31548().field_7547.set(9, slotNine);
            class_1799 slotTwelveAttuned = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(slotTwelveAttuned, 90);
            // The attunement component is the only difference from the slot-9 crystal, which also
            // sits at 90, so this isolates attunement as the reason slot 12 is skipped.
            slotTwelveAttuned.method_57379(ModComponents.ATTUNEMENT.get(), class_2960.method_60654("cobblemon:mewtwo"));
            pB.method_31548().field_7547.set(12, slotTwelveAttuned);

            CrystalChargeHandler handlerB = new CrystalChargeHandler(10, 100.0F);
            // This uses a new player and handler so that nothing from sub-case A carries over.
            handlerB.accept(new RaidParticipationEvent(pB, UUID.randomUUID(), 5.0F, 100.0F));
            // 90 + 10 lands exactly on the cap of 100. Slot 9 must win over slot 5, so targeting
            // does not pick the lowest slot or the emptiest crystal.
            if (CrystalData.getCharge(slotNine) != 100) {
                helper.method_35995("Sub-case B: slot-9 (90 unattuned) should be charged to 100, got: "
                        + CrystalData.getCharge(slotNine));
                return;
            }
            if (CrystalData.getCharge(slotTwelveAttuned) != 90) {
                helper.method_35995("Sub-case B: attuned slot-12 must not be charged, got: "
                        + CrystalData.getCharge(slotTwelveAttuned));
                return;
            }
            if (CrystalData.getCharge(slotFive) != 50) {
                helper.method_35995("Sub-case B: slot-5 (50 unattuned) should be unchanged, got: "
                        + CrystalData.getCharge(slotFive));
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("handlerTargetingPrecedence threw: " + t);
        }
    }
}
