// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.Cancelable: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.events;

/** An event a handler can cancel; the poster then does not go on with the action. */
public abstract class Cancelable {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }
    public void cancel() { canceled = true; }
}
