package net.galvalor.brecher_hyperspace_rifts.rifts;

import java.util.HashMap;
import java.util.Map;

/**
 * Tier identifier.
 */
public enum RiftTier {
    /**
     * Declaration order fixes the 1-based numbers accepted by byIdOrNumber, so reordering
     * constants changes which tier a number selects. Colors are 0xRRGGBB with the top byte zero.
     */
    FADING("fading", 0x73BED3),
    STABLE("stable", 0x4CFF4C),
    UNSTABLE("unstable", 0xFFB52E),
    VOLATILE("volatile", 0xFF3030),
    CHAOTIC("chaotic", 0xB042FF);

    private static final Map<String, RiftTier> BY_ID = new HashMap<>();

    static {
        for (RiftTier t : values()) BY_ID.put(t.id, t);
    }

    private final String id;
    private final int beamColorRGB;

    RiftTier(String id, int beamColorRGB) {
        this.id = id;
        this.beamColorRGB = beamColorRGB;
    }

    /** The tier's beam color as an RGB triplet packed into a 24-bit int. */
    public int beamColor() {
        return beamColorRGB;
    }

    /** The tier's string identifier (e.g. "fading"). */
    public String id() {
        return id;
    }

    /**
     * Returns the tier matching {@code id}.
     *
     * @param id the tier identifier
     * @return the tier
     * @throws IllegalArgumentException if {@code id} does not match any tier
     */
    public static RiftTier byId(String id) {
        RiftTier tier = BY_ID.get(id);
        if (tier == null) {
            throw new IllegalArgumentException("Unknown RiftTier id: " + id);
        }
        return tier;
    }

    /**
     * Resolves a tier identifier from either its string id (e.g. "fading") or its
     * 1-based declaration index formatted as a decimal string (e.g. "1" maps to FADING).
     *
     * @param input tier id string or 1-based numeric index
     * @return the matching tier
     * @throws IllegalArgumentException if {@code input} matches neither a known id nor a valid index
     */
    public static RiftTier byIdOrNumber(String input) {
        // Ids are tried first and case-sensitively, so "FADING" misses here and then fails to
        // parse.
        RiftTier tier = BY_ID.get(input);
        if (tier != null) {
            return tier;
        }
        try {
            // parseInt accepts a leading sign, so "+2" yields STABLE. Surrounding whitespace or
            // null throws NumberFormatException and ends in the exception below.
            int idx = Integer.parseInt(input);
            // 0, negatives and values past the tier count are rejected. With five tiers, "6"
            // fails.
            if (idx >= 1 && idx <= values().length) {
                return values()[idx - 1];
            }
        } catch (NumberFormatException ignored) {
            // fall through
        }
        throw new IllegalArgumentException("Unknown RiftTier id or number: " + input);
    }
}
