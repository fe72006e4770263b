package net.galvalor.brecher_hyperspace_rifts.rifts;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle state of a rift. The legal-transition graph is encoded by
 * {@link #canTransitionTo(RiftLifecycleState)}.
 */
public enum RiftLifecycleState {
    PLANNED("planned"),

    /** Reachable from {@link #ACTIVE_INCURSION}. */
    SPAWNED("spawned"),

    /** Reachable from {@link #SPAWNED}. */
    ACTIVE_INCURSION("active_incursion"),

    /** Reachable from {@link #ACTIVE_INCURSION}. */
    COOLDOWN("cooldown"),

    /** Terminal. */
    DECAYED("decayed");

    /**
     * The map is filled in the static block below, because enum constructors cannot touch static
     * fields, and it is never modified afterwards. Ids must be unique, or a later constant
     * silently replaces an earlier one.
     */
    private static final Map<String, RiftLifecycleState> BY_ID = new HashMap<>();

    static {
        for (RiftLifecycleState s : values()) {
            BY_ID.put(s.id, s);
        }
    }

    private final String id;

    RiftLifecycleState(String id) {
        this.id = id;
    }

    /** Canonical lowercase identifier. */
    public String id() {
        return id;
    }

    /**
     * Returns {@code true} when {@code target} is a legal next state.
     *
     * @param target candidate next state; {@code null} yields {@code false}
     * @return {@code true} if the transition is allowed
     */
    public boolean canTransitionTo(RiftLifecycleState target) {
        if (target == null) {
            return false;
        }
        // No state may transition to itself. PLANNED has no legal next state, and no state leads
        // back to it. ACTIVE_INCURSION may return to SPAWNED.
        return switch (this) {
            case PLANNED -> false;
            case SPAWNED -> target == ACTIVE_INCURSION || target == DECAYED;
            case ACTIVE_INCURSION -> target == COOLDOWN || target == DECAYED || target == SPAWNED;
            case COOLDOWN -> target == DECAYED;
            case DECAYED -> false;
        };
    }

    /** Looks up a state by its canonical id. */
    public static RiftLifecycleState byId(String id) {
        RiftLifecycleState s = BY_ID.get(id);
        // A null or unknown id ends here, including a known id in a different case.
        if (s == null) {
            throw new IllegalArgumentException("Unknown RiftLifecycleState id: " + id);
        }
        return s;
    }
}
