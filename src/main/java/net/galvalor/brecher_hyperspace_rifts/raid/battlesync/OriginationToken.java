package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import java.util.Set;
import java.util.UUID;

/** Marks a fanout operation once; consumed once per expected battle. */
public record OriginationToken(EffectKind kind, String payloadKey,
                                Set<UUID> expectedBattleIds, long expiresAtTick) {}
