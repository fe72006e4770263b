// Stand-in for Minecraft's net.minecraft.screen.ScreenHandler (intermediary class_1703): not the real game; only what the mod calls.
package net.minecraft;

/** The server-and-client model of an open container screen: its slots, and what clicking them does. */
public abstract class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** syncId */
    public final int field_7763;
    private final class_3917<?> type;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** getType: the handler type (the client opens the screen registered for it). */
    public class_3917<?> type() {
        return type;
    }

    /** addSlot: the slot gets the next id. */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** canUse */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove (shift-click) */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /**
     * syncState: sends the slots to the client. The stand-in's client runs in the same process and reads
     * these same slot objects, so there is nothing to send.
     */
    public void method_34252() {
    }

    /**
     * onClosed: the stand-in has no stack held on the cursor (slots are moved by quickMove and setStack),
     * so nothing is handed back.
     */
    public void method_7595(class_1657 player) {
    }

    /**
     * insertItem: moves the stack into the slots [start, end) (backwards if fromLast), first merging into
     * equal stacks, then into empty slots that accept it. True if anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                int i = fromLast ? end - 1 - k : start + k;
                class_1735 slot = field_7761.get(i);
                class_1799 there = slot.method_7677();
                if (there.method_7960() || !class_1799.method_31577(stack, there)) continue;
                int max = slot.method_7676(there);
                int room = max - there.method_7947();
                if (room <= 0) continue;
                int n = Math.min(room, stack.method_7947());
                there.method_7933(n);
                stack.method_7934(n);
                slot.method_7668();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.method_7960(); k++) {
            int i = fromLast ? end - 1 - k : start + k;
            class_1735 slot = field_7761.get(i);
            if (slot.method_7681() || !slot.method_7680(stack)) continue;
            int n = Math.min(slot.method_7676(stack), stack.method_7947());
            slot.method_7673(stack.method_7971(n));
            moved = true;
            break;
        }
        return moved;
    }

    // (added by H10) Mojang name of syncState (method_34252), called by the mod's NeoForge mixin.
    public void sendAllDataToRemote() {
        method_34252();
    }
}
