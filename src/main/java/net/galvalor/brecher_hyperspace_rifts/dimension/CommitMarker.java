/*
 * Immutable record of a raid id, its epoch, a teardown phase and the game time.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.UUID;

public record CommitMarker(UUID raidId, long epoch, TeardownPhase phase,
		   long gameTime) {
}
