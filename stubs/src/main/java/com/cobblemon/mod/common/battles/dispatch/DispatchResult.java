// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.dispatch.DispatchResult: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.dispatch;

/** What a dispatched battle action returns: whether the next dispatch may run, and when. */
public interface DispatchResult {
    /** Ticks to wait before the next dispatch runs (0 = go on at once). */
    int waitTicks();
}
