package net.galvalor.brecher_hyperspace_rifts.rifts.join;

import java.util.UUID;

/**
 * Preview token binding a preview to a rift.
 *
 * @param riftId              the rift this token binds.
 * @param issuedAtGameTime    game time at issuance.
 */
public record PreviewToken(
        UUID riftId,
        long issuedAtGameTime) {

    /** True if the token has aged past the given TTL. */
    public boolean isExpired(long nowGameTime, long ttlTicks) {
        // The limit is inclusive: a token issued at 100 with a TTL of 20 is expired at 120. A TTL
        // of zero or less expires at once, and a time before issuance never expires.
        return (nowGameTime - issuedAtGameTime) >= ttlTicks;
    }
}
