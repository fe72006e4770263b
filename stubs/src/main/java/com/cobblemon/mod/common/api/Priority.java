// Stand-in for Cobblemon's com.cobblemon.mod.common.api.Priority: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api;

/** Order in which event handlers run (HIGHEST first) and ability priority. */
public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
