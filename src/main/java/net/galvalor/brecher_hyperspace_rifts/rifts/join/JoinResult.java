/*
 * Lists the outcomes a rift join, leave or start request can report, each paired with the
 * translation key that langKey returns for building the player message.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts.join;

/**
 * Outcome classification for rift join requests. Each value maps to a
 * translatable message key under
 * {@code brecher_hyperspace_rifts.rift.join.*}.
 */
public enum JoinResult {
    /**
     * JoinDecision.decide never returns JOINED, LEFT or either *_UNAVAILABLE value; it yields only
     * the other rejection reasons.
     */
    JOINED("brecher_hyperspace_rifts.rift.join.joined"),
    ALREADY_JOINED("brecher_hyperspace_rifts.rift.join.already_joined"),
    RIFT_FULL("brecher_hyperspace_rifts.rift.join.rift_full"),
    ALREADY_ACTIVE("brecher_hyperspace_rifts.rift.join.already_active"),
    RIFT_NOT_SPAWNABLE("brecher_hyperspace_rifts.rift.join.rift_not_spawnable"),
    MULTI_STAGE_GATED("brecher_hyperspace_rifts.rift.join.multi_stage_gated"),
    INTERNAL_ERROR("brecher_hyperspace_rifts.rift.join.internal_error"),
    LEFT("brecher_hyperspace_rifts.rift.join.left"),
    LEAVE_UNAVAILABLE("brecher_hyperspace_rifts.rift.join.leave_unavailable"),
    START_UNAVAILABLE("brecher_hyperspace_rifts.rift.join.start_unavailable");

    private final String langKey;

    JoinResult(String langKey) {
        this.langKey = langKey;
    }

    public String langKey() {
        return langKey;
    }
}
