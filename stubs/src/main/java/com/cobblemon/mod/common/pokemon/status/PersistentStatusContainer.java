// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon.status;

/** A persistent status as carried by a Pokémon. */
public class PersistentStatusContainer {
    private final PersistentStatus status;

    public PersistentStatusContainer(PersistentStatus status) { this.status = status; }

    public PersistentStatus getStatus() { return status; }
}
