/*
 * Decides whether a running battle belongs to a raid: the raid must have a bound boss, that boss
 * must be on the boss side, and the battle's players must be raid participants. The first failing
 * check gives the rejection.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Set;
import java.util.UUID;

final class RaidBattleMembershipPolicy {

    enum Rejection {
        NONE,
        BOSS_NOT_BOUND,
        WRONG_BOSS,
        NO_RAID_PARTICIPANT,
        FOREIGN_PLAYER
    }

    record Facts(
            UUID boundBossEntityId,
            Set<UUID> bossSideEntityIds,
            Set<UUID> raidParticipantIds,
            Set<UUID> battlePlayerIds
    ) {}

    static Rejection evaluate(Facts facts) {
        if (facts.boundBossEntityId() == null) return Rejection.BOSS_NOT_BOUND;
        if (!facts.bossSideEntityIds().contains(facts.boundBossEntityId())) {
            return Rejection.WRONG_BOSS;
        }
        // An empty set of battle players matches no participant, so a battle with no players gets
        // NO_RAID_PARTICIPANT.
        if (facts.battlePlayerIds().stream().noneMatch(facts.raidParticipantIds()::contains)) {
            return Rejection.NO_RAID_PARTICIPANT;
        }
        // Every player in the battle must be a raid participant.
        if (!facts.raidParticipantIds().containsAll(facts.battlePlayerIds())) {
            return Rejection.FOREIGN_PLAYER;
        }
        return Rejection.NONE;
    }

    private RaidBattleMembershipPolicy() {}
}
