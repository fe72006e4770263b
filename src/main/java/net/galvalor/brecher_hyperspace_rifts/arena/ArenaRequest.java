package net.galvalor.brecher_hyperspace_rifts.arena;

/** Immutable request to place the arena {@code arenaId} using {@code variantSeed}. */
public record ArenaRequest(String arenaId, long variantSeed) {}
