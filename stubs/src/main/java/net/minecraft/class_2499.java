// Stand-in for Minecraft's net.minecraft.nbt.NbtList (intermediary class_2499): not the real game; only what the mod calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of NBT values, all of one type (the type of the first element). */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> list = new ArrayList<>();
    private byte elementType = END_TYPE;

    public class_2499() {}

    /** The type id of the elements (0 while empty). */
    public byte getHeldType() { return elementType; }

    @Override public class_2520 get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    private void check(class_2520 e) {
        if (e.getType() == END_TYPE) throw new UnsupportedOperationException("Trying to add tag of type 0 to list");
        if (elementType == END_TYPE) elementType = e.getType();
        else if (elementType != e.getType())
            throw new UnsupportedOperationException("Trying to add tag of type " + e.getType() + " to list of " + elementType);
    }

    @Override public class_2520 set(int i, class_2520 e) {
        if (list.size() == 1 && i == 0) elementType = END_TYPE;
        check(e);
        return list.set(i, e);
    }

    @Override public void add(int i, class_2520 e) {
        check(e);
        list.add(i, e);
    }

    @Override public class_2520 remove(int i) {
        class_2520 old = list.remove(i);
        if (list.isEmpty()) elementType = END_TYPE;
        return old;
    }

    /** getCompound(i): the compound at i, or an empty compound when absent or of another type. */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    /** getString(i): the string at i ("" when out of range; other types as their SNBT form, as the game does). */
    public String method_10608(int i) {
        if (i < 0 || i >= list.size()) return "";
        class_2520 e = list.get(i);
        return e instanceof class_2519 s ? s.asString() : e.toString();
    }

    @Override public byte getType() { return LIST_TYPE; }

    @Override public class_2499 copy() {
        class_2499 c = new class_2499();
        for (class_2520 e : list) c.add(e.copy());
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2499 l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
