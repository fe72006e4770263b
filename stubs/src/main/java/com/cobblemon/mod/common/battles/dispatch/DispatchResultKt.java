// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.dispatch.DispatchResultKt: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.dispatch;

public final class DispatchResultKt {
    private static final DispatchResult GO = () -> 0;

    private DispatchResultKt() {}

    /** The result that lets the next dispatch run at once. */
    public static DispatchResult getGO() { return GO; }

    /** The result that makes the next dispatch wait this many seconds (20 ticks a second). */
    public static DispatchResult waitSeconds(float seconds) {
        int ticks = Math.max(0, Math.round(seconds * 20.0F));
        return () -> ticks;
    }
}
