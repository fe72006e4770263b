// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.EventObservable: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Handlers of one event kind, called in priority order (HIGHEST first, then in subscription order). */
public class EventObservable<T> {
    private record Handler<T>(Priority priority, long order, Function1<T, Unit> fn) {}

    private final List<Handler<T>> handlers = new ArrayList<>();
    private long next;

    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        handlers.add(new Handler<>(priority, next++, handler));
        handlers.sort(Comparator.<Handler<T>>comparingInt(x -> x.priority().ordinal()).thenComparingLong(Handler::order));
    }

    /** Hands the event to every handler. */
    public void post(T event) {
        List<Handler<T>> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(handlers); }
        for (Handler<T> h : snapshot) h.fn().invoke(event);
    }
}
