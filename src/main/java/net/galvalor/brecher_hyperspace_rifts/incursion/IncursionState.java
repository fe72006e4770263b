/*
 * Maps each incursion lifecycle state to its string id and back, and marks four of the states as
 * terminal.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.HashMap;
import java.util.Map;

/**
 * Incursion lifecycle states, each carrying a stable string id.
 */
public enum IncursionState {
    IDLE("idle"),
    STAGE_ACTIVE("stage_active"),
    BETWEEN_STAGE("between_stage"),
    COMPLETED("completed"),
    SURFACED("surfaced"),
    WIPED("wiped"),
    ABORTED("aborted");

    /**
     * Filled once in the static block from values(); if two constants shared an id, the later one
     * would overwrite the earlier in this lookup.
     */
    private static final Map<String, IncursionState> BY_ID = new HashMap<>();

    static {
        for (final IncursionState s : values()) {
            BY_ID.put(s.id, s);
        }
    }

    private final String id;

    IncursionState(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * COMPLETED, SURFACED, WIPED and ABORTED are terminal; IDLE, STAGE_ACTIVE and BETWEEN_STAGE
     * are not.
     */
    public boolean isTerminal() {
        return this == COMPLETED || this == SURFACED
            || this == WIPED
            || this == ABORTED;
    }

    public static IncursionState byId(String id) {
        final IncursionState s = BY_ID.get(id);
        // An unknown id throws instead of returning null; a null id also throws, because
        // HashMap.get(null) returns null here.
        if (s == null) {
            throw new IllegalArgumentException("Unknown IncursionState id: " + id);
        }
        return s;
    }
}
