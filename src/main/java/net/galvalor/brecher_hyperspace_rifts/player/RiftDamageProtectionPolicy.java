package net.galvalor.brecher_hyperspace_rifts.player;

/**
 * Pure decision for whether an incoming damage event should be cancelled for a player currently
 * inside a rift dimension.
 */
public final class RiftDamageProtectionPolicy {

    /**
     * @param inRiftDimension         true iff the player is currently in the rift dimension.
     * @param bypassesInvulnerability true iff the damage source bypasses invulnerability.
     * @return true when the damage must be blocked.
     */
    public static boolean shouldBlockDamage(boolean inRiftDimension, boolean bypassesInvulnerability) {
        // Only block damage in the rift; damage that bypasses invulnerability still resolves.
        return inRiftDimension && !bypassesInvulnerability;
    }

    /**
     * Only static calls are meant here. The decision reads no game state, so it can be checked
     * with plain booleans: only in the rift and not bypassing gives true.
     */
    private RiftDamageProtectionPolicy() {}
}
