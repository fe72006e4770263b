package net.galvalor.brecher_hyperspace_rifts.economy.pouch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalPouchItem;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * The Crystal Pouch menu — a 3×9 grid of 27 slots that backs the pouch GUI.
 *
 * <p>Pouch slots at or above the unlocked capacity reject items.
 *
 * <p>Player inventory sits AFTER all 27 pouch slots in the slot index space.
 *
 * <p><b>Pouch-in-pouch lock</b>: a crystal pouch cannot be placed into a
 * pouch slot directly or via shift-click. See {@link #method_7601} and
 * {@link CrystalPouchMenu.BoundPouchInventorySlot}.
 */
public final class CrystalPouchMenu extends class_1703 {

    public static final int MAX_POUCH_SLOTS = CrystalPouchService.POUCH_CAPACITY;
    private static final int POUCH_ROWS = 3;
    /**
     * 18 + 3 * 18 + 13 = 85, the y of the first player-inventory row.
     */
    private static final int PLAYER_INV_TOP = 18 + POUCH_ROWS * 18 + 13;
    /** First player-inventory slot index in the menu's combined slot list. */
    private static final int PLAYER_SLOT_START = POUCH_ROWS * 9;

    /** Total slots visible: 3×9 pouch rows + 3×9 player rows + 9 hotbar = 63. */
    private static final int TOTAL_SLOTS = PLAYER_SLOT_START + 27 + 9;

    /** The pouch ItemStack this menu was opened from. */
    private final class_1799 pouchStack;
    /**
     * True only for the item-linked constructor. It turns on write-back, the hand check in
     * method_7597 and the slot binding. The client menu leaves all three off.
     */
    private final boolean serverBound;
    /** Hand the pouch came from — the menu stays valid only while this hand still holds the pouch. */
    private final class_1268 pouchHand;
    /** Visible/enabled capacity. */
    private final int capacity;
    /**
     * Holds copies of the stored stacks. Edits reach the pouch stack only through writeBack.
     */
    private final class_1277 pouchContainer;

    // ---- server-side constructor (item-linked) ----
    public CrystalPouchMenu(int containerId, class_1661 playerInv, class_1799 pouchStack,
                            class_1268 pouchHand, int unlockedCapacity) {
        super(ModRegistries.CRYSTAL_POUCH_MENU.get(), containerId);
        this.pouchStack = pouchStack;
        this.serverBound = true;
        this.pouchHand = pouchHand;
        // Decides which pouch slots accept items and where the shift-click range into the pouch
        // ends.
        this.capacity = class_3532.method_15340(unlockedCapacity, 0, MAX_POUCH_SLOTS);
        this.pouchContainer = buildPouchContainer(pouchStack);
        // Persist any changes back to the ItemStack whenever the container is dirtied.
        this.pouchContainer.method_5489(c -> writeBack());
        buildSlots(playerInv, pouchContainer);
    }

    // ---- client-side constructor ----
    public CrystalPouchMenu(int containerId, class_1661 playerInv) {
        super(ModRegistries.CRYSTAL_POUCH_MENU.get(), containerId);
        // Client placeholders. Neither is read while serverBound is false.
        this.pouchHand = class_1268.field_5808;
        this.pouchStack = class_1799.field_8037;
        this.serverBound = false;
        // Client-side we don't know the real cap — assume the full 27.
        this.capacity = 27;
        // Always 27 slots, whatever the capacity, so slot indices match the server menu.
        this.pouchContainer = new class_1277(MAX_POUCH_SLOTS);
        buildSlots(playerInv, pouchContainer);
    }

    private static class_1277 buildPouchContainer(class_1799 pouch) {
        class_1277 container = new class_1277(MAX_POUCH_SLOTS);
        if (pouch != null && !pouch.method_7960()) {
            List<class_1799> stored = CrystalPouchService.getContents(pouch);
            // Stored entries past the 27th are not loaded into the container.
            for (int i = 0; i < Math.min(stored.size(), MAX_POUCH_SLOTS); i++) {
                container.method_5447(i, stored.get(i).method_7972());
            }
        }
        return container;
    }

    private void buildSlots(class_1661 playerInv, class_1263 pouchContainer) {
        // Pouch slots — indices [0, 27).
        for (int i = 0; i < MAX_POUCH_SLOTS; i++) {
            final int slotIdx = i;
            // Slot i sits at column i % 9 and row i / 9. For example, i = 10 is drawn at x = 26, y
            // = 36.
            method_7621(new class_1735(pouchContainer, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean method_7680(class_1799 stack) {
                    // Checked first, so a locked slot refuses everything, pouches included.
                    if (slotIdx >= capacity) return false;
                    // ANTI-DUPE: prevent pouch-in-pouch nesting.
                    if (stack.method_7909() instanceof CrystalPouchItem) return false;
                    return true;
                }
            });
        }
        // Player inventory [PLAYER_SLOT_START, TOTAL_SLOTS): three inventory rows, then the hotbar.
        // The bound pouch stack must not leave its player slot; shift-click into the pouch is also blocked for pouches.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9..35 become menu indices 27..53, drawn at y = 85, 103 and
                // 121.
                method_7621(new BoundPouchInventorySlot(playerInv, col + row * 9 + 9,
                        8 + col * 18, PLAYER_INV_TOP + row * 18, pouchStack, serverBound));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0..8 become menu indices 54..62, drawn at y = 143.
            method_7621(new BoundPouchInventorySlot(playerInv, col,
                    8 + col * 18, PLAYER_INV_TOP + 58, pouchStack, serverBound));
        }
    }

    /**
     * Player-inventory slot that pins the pouch the menu was opened from.
     *
     * <p>When the server-bound menu owns a pouch stack, this slot rejects
     * placing or taking THAT exact {@link class_1799} instance — but accepts
     * every other stack.
     *
     * <p>Identity (==) is the comparison used: comparing by item or stack
     * contents would also block other pouches.
     */
    static final class BoundPouchInventorySlot extends class_1735 {
        private final class_1799 boundPouch;
        /**
         * False on the client, where these slots accept and give up every stack.
         */
        private final boolean bindingActive;

        BoundPouchInventorySlot(class_1263 container, int slot, int x, int y,
                                class_1799 boundPouch, boolean bindingActive) {
            super(container, slot, x, y);
            this.boundPouch = boundPouch;
            this.bindingActive = bindingActive;
        }

        @Override
        public boolean method_7674(class_1657 player) {
            // Lock the bound pouch in the player slot it came from while the menu is bound.
            return !bindingActive || this.method_7677() != boundPouch;
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            // Only the exact bound instance is refused. An equal copy or another pouch passes.
            return !bindingActive || stack != boundPouch;
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Anything outside the 63 menu slots moves nothing.
        if (index < 0 || index >= TOTAL_SLOTS) return class_1799.field_8037;
        class_1735 src = this.field_7761.get(index);
        if (!src.method_7681()) return class_1799.field_8037;
        class_1799 srcStack = src.method_7677();
        // Taken before the move, so the count comparison below and the returned stack show the
        // pre-move state.
        class_1799 copy = srcStack.method_7972();

        // Indices below 27 are pouch slots; the rest are player slots.
        if (index < MAX_POUCH_SLOTS) {
            // Inside pouch → player inventory. Always allowed.
            if (!this.method_7616(srcStack, PLAYER_SLOT_START, TOTAL_SLOTS, true)) return class_1799.field_8037;
        } else {
            // Player inventory → pouch. Enforce cap + no-nesting.
            if (srcStack.method_7909() instanceof CrystalPouchItem) return class_1799.field_8037;
            int limit = unlockedCapacity();
            // With capacity 0 no pouch slot is open, so nothing moves.
            if (limit <= 0) return class_1799.field_8037;
            // The range ends at the capacity, so a shift-click never targets a locked slot.
            if (!this.method_7616(srcStack, 0, limit, false)) return class_1799.field_8037;
        }

        if (srcStack.method_7960()) src.method_7673(class_1799.field_8037);
        else src.method_7668();
        // Nothing moved, so no transfer is reported.
        if (srcStack.method_7947() == copy.method_7947()) return class_1799.field_8037;
        src.method_7667(player, srcStack);
        return copy;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // The client menu never closes itself on this check.
        if (!serverBound) return true;
        // The pouch must still be in the player's hand.
        if (pouchStack.method_7960()) return false;
        class_1799 held = player.method_5998(pouchHand);
        // Identity check. A different stack with equal contents in that hand closes the menu.
        return held.method_7909() instanceof CrystalPouchItem && held == pouchStack;
    }

    /** Pulls the current container contents back into the persistent component. */
    private void writeBack() {
        // No-op on the client menu and once the bound pouch stack is empty.
        if (!serverBound || pouchStack.method_7960()) return;
        List<class_1799> contents = new ArrayList<>();
        for (int i = 0; i < MAX_POUCH_SLOTS; i++) {
            class_1799 s = pouchContainer.method_5438(i);
            // Empty slots are skipped, so the stored list is compacted. An item in slot 5 with
            // slots 0–4 empty comes back in slot 0 on the next open.
            if (!s.method_7960()) contents.add(s.method_7972());
        }
        CrystalPouchService.setContents(pouchStack, contents);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Final write on close, after the superclass handling.
        writeBack();
    }

    public int unlockedCapacity() {
        return capacity;
    }

    /** Named accessor for the current visible/enabled capacity. */
    public int getCapacity() {
        return unlockedCapacity();
    }

    /** Read-only access to the bound pouch stack. */
    public class_1799 getPouchStack() {
        return pouchStack;
    }

    /** Hand the pouch came from. */
    public class_1268 getPouchHand() {
        return pouchHand;
    }
}
