package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.UUID;

import net.minecraft.class_3222;

/** A player's damage contribution to a raid, with the boss HP seen when they joined. */
public record RaidParticipationEvent(class_3222 player, UUID raidId, float damageDealt,
                                     float bossHpAtJoin) {
}
