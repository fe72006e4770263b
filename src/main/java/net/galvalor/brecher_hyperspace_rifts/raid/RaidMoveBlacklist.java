package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Set;

/**
 * Self-KO / instant-wipe moves refused for the raid boss. Ids are lowercase, space-free move keys.
 */
public final class RaidMoveBlacklist {
    private RaidMoveBlacklist() {}

    private static final Set<String> BOSS_SELF_KO = Set.of(
            "perishsong", "explosion", "selfdestruct", "mistyexplosion", "finalgambit", "memento",
            "healingwish", "lunardance");

    /**
     * The lookup is exact and case-sensitive, so ids must already be normalised. A null id is
     * never refused.
     */
    public static boolean isBossSelfKO(String moveId) {
        return moveId != null && BOSS_SELF_KO.contains(moveId);
    }
}
