// Stand-in for Minecraft's net.minecraft.util.collection.IdList (intermediary class_2361): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Numbers values in the order they are added (Block.STATE_IDS numbers every block state). */
public class class_2361<T> implements class_2359<T> {  // class_2359 (IndexedIterable, H4) extends Iterable
    private final List<T> list = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public synchronized void add(T value) {
        if (ids.containsKey(value)) return;
        ids.put(value, list.size());
        list.add(value);
    }

    /** getRawId, -1 if unknown. */
    public synchronized int getRawId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    /** get, null if out of range. */
    public synchronized T get(int id) {
        return id >= 0 && id < list.size() ? list.get(id) : null;
    }

    public synchronized int size() { return list.size(); }

    @Override
    public synchronized Iterator<T> iterator() { return List.copyOf(list).iterator(); }
}
