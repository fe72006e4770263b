// Stand-in for Minecraft's net.minecraft.entity.player.PlayerInventory (intermediary class_1661): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots and 1 offhand slot. */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.ofSize(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.ofSize(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.ofSize(1, class_1799.field_8037);
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public class_1799 getMainHandStack() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    @Override
    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_46651(Math.min(amount, stack.method_7947()));
        stack.method_7934(taken.method_7947());
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5431() {
    }

    /**
     * Moves as much of the stack as fits into the main slots: first onto equal stacks with room
     * (selected slot, then offhand, then the main slots in order), then into empty slots. The
     * given stack shrinks by what was taken. True if anything was taken; in creative mode the
     * rest is dropped into the void and the call counts as taken.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        mergeInto(field_7547, field_7545, stack);
        mergeInto(field_7544, 0, stack);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            mergeInto(field_7547, i, stack);
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                field_7547.set(i, stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        if (stack.method_7947() == before && field_7546.method_56992()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7947() < before;
    }

    private static void mergeInto(class_2371<class_1799> list, int slot, class_1799 stack) {
        if (slot < 0 || slot >= list.size() || stack.method_7960()) {
            return;
        }
        class_1799 existing = list.get(slot);
        if (existing.method_7960() || !class_1799.method_31577(existing, stack)) {
            return;
        }
        int room = existing.method_7914() - existing.method_7947();
        int moved = Math.min(room, stack.method_7947());
        if (moved > 0) {
            existing.method_7933(moved);
            stack.method_7934(moved);
        }
    }

    /**
     * The inventory's part of the player's tick: every non-empty stack gets its item's
     * inventoryTick with its index in its own list (main, armor, offhand); the main-list stack at
     * the selected slot is the selected one.
     */
    public void tickItems() {
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    stack.method_7909().method_7888(stack, field_7546.method_37908(), field_7546, i,
                            list == field_7547 && i == field_7545);
                }
            }
        }
    }

    /** Inserts what fits and drops the rest at the player. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) {
            field_7546.method_7328(stack.method_7972(), false);
            stack.method_7939(0);
        }
    }

    /** Each non-empty slot as {Slot, Item} (Slot: main 0-35, armor 100-103, offhand 150). */
    public class_2499 writeNbt(class_2499 out) {
        class_7225.class_7874 lookup = field_7546.method_37908().method_30349();
        write(out, field_7547, 0, lookup);
        write(out, field_7548, 100, lookup);
        write(out, field_7544, 150, lookup);
        return out;
    }

    private static void write(class_2499 out, class_2371<class_1799> list, int base, class_7225.class_7874 lookup) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).method_7960()) {
                class_2487 entry = new class_2487();
                entry.method_10569("Slot", base + i);
                entry.method_10566("Item", list.get(i).method_57358(lookup));
                out.add(entry);
            }
        }
    }

    public void readNbt(class_2499 in) {
        class_7225.class_7874 lookup = field_7546.method_37908().method_30349();
        for (class_2371<class_1799> list : combined) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, class_1799.field_8037);
            }
        }
        for (int i = 0; i < in.size(); i++) {
            class_2487 entry = in.method_10602(i);
            int slot = entry.method_10550("Slot");
            class_1799 stack = class_1799.method_57359(lookup, entry.method_10562("Item"));
            if (slot >= 0 && slot < field_7547.size()) {
                field_7547.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + field_7548.size()) {
                field_7548.set(slot - 100, stack);
            } else if (slot == 150) {
                field_7544.set(0, stack);
            }
        }
    }
}
