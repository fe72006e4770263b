// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.ContextManager: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.interpreter;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Battle contexts by type (for a battle, a side or a Pokémon). */
public class ContextManager {
    private final Map<BattleContext.Type, List<BattleContext>> contexts = new EnumMap<>(BattleContext.Type.class);

    public void add(BattleContext... added) {
        for (BattleContext c : added) contexts.computeIfAbsent(c.getType(), t -> new ArrayList<>()).add(c);
    }

    /** Removes the contexts of this type with this id. */
    public void remove(String id, BattleContext.Type type) {
        List<BattleContext> list = contexts.get(type);
        if (list == null) return;
        list.removeIf(c -> c.getId().equals(id));
        if (list.isEmpty()) contexts.remove(type);
    }

    /** The contexts of this type, or null when there are none. */
    public Collection<BattleContext> get(BattleContext.Type type) {
        List<BattleContext> list = contexts.get(type);
        return list == null || list.isEmpty() ? null : list;
    }

    public void clear(BattleContext.Type... types) {
        for (BattleContext.Type t : types) contexts.remove(t);
    }

    /** Exchanges this manager's contexts of the given types with {@code other}'s. */
    public void swap(ContextManager other, BattleContext.Type... types) {
        for (BattleContext.Type t : types) {
            List<BattleContext> mine = contexts.remove(t), theirs = other.contexts.remove(t);
            if (theirs != null) contexts.put(t, theirs);
            if (mine != null) other.contexts.put(t, mine);
        }
    }
}
