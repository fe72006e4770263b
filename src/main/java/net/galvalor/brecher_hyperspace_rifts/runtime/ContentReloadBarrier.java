/*
 * Collects component bit flags for one reload, which is identified by object reference. note()
 * returns true once the OR of all noted flags equals allComponents, then resets for the next
 * reload.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;

public final class ContentReloadBarrier {
    private final Runnable threadCheck;
    private Object reloadIdentity;
    private int prepared;

    public ContentReloadBarrier(Runnable threadCheck) { this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck"); }

    public boolean note(Object reloadIdentity, int component, int allComponents) {
        threadCheck.run();
        Objects.requireNonNull(reloadIdentity, "reloadIdentity");
        // A different reload object discards any partial progress. For example, noting 1 and then
        // 2 with allComponents 3 returns false and then true.
        if (this.reloadIdentity != reloadIdentity) {
            this.reloadIdentity = reloadIdentity;
            prepared = 0;
        }
        prepared |= component;
        if (prepared != allComponents) return false;
        prepared = 0;
        this.reloadIdentity = null;
        return true;
    }

    public void clear() { threadCheck.run(); reloadIdentity = null; prepared = 0; }

    public boolean isEmpty() { threadCheck.run(); return prepared == 0; }
}
