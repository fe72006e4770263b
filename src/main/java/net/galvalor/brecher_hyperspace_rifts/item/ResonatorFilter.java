package net.galvalor.brecher_hyperspace_rifts.item;

import java.util.HashMap;
import java.util.Map;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Filter applied to the resonator's auto-track candidate selection. Values serialize as
 * stable string IDs in the {@code DataComponent} rather than as enum ordinals.
 */
public enum ResonatorFilter {

    ANY("any"),
    STABLE_PLUS("stable_plus"),
    UNSTABLE_PLUS("unstable_plus"),
    VOLATILE_PLUS("volatile_plus"),
    CHAOTIC_ONLY("chaotic_only");

    private final String id;
    ResonatorFilter(String id) { this.id = id; }
    public String id() { return id; }

    public String labelKey() { return "item.brecher_hyperspace_rifts.resonator.filter." + id; }

    // Cached id lookup so byId() avoids a linear scan of values().
    private static final Map<String, ResonatorFilter> BY_ID;
    static {
        BY_ID = new HashMap<>();
        // Ids must be unique, because a duplicate would replace the earlier entry in BY_ID without
        // any error.
        for (ResonatorFilter f : values()) BY_ID.put(f.id, f);
    }

    public static ResonatorFilter byId(String id) {
        ResonatorFilter f = BY_ID.get(id);
        if (f == null) {
            // A null id also reaches this throw, because HashMap.get(null) returns null when no
            // null key is stored.
            throw new IllegalArgumentException("Unknown ResonatorFilter id: " + id);
        }
        return f;
    }

    public ResonatorFilter next() {
        var vals = values();
        // This cycles in declaration order and wraps around, so CHAOTIC_ONLY.next() is ANY.
        return vals[(ordinal() + 1) % vals.length];
    }

    public boolean accepts(RiftTier tier) {
        // "_PLUS" means that tier or any tier declared after it in RiftTier, so these checks
        // depend on RiftTier's constant order.
        return switch (this) {
            case ANY -> true;
            case STABLE_PLUS -> tier.ordinal() >= RiftTier.STABLE.ordinal();
            case UNSTABLE_PLUS -> tier.ordinal() >= RiftTier.UNSTABLE.ordinal();
            case VOLATILE_PLUS -> tier.ordinal() >= RiftTier.VOLATILE.ordinal();
            case CHAOTIC_ONLY -> tier == RiftTier.CHAOTIC;
        };
    }
}
