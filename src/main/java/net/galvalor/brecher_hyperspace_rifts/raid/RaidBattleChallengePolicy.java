/*
 * Turns a fixed set of yes/no facts about a raid battle challenge into one rejection reason, where
 * NONE means the challenge may go ahead. evaluate checks the facts in a fixed order and returns
 * the first that fails. allowsPartyRefreshForReentry runs the same checks with the party-health
 * facts forced to passing, so a caller can ask whether healing the party would be enough to let
 * the challenge pass.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

final class RaidBattleChallengePolicy {

    enum Rejection {
        NONE,
        NOT_A_LIVE_PARTICIPANT,
        WRONG_BOSS,
        WRONG_LEVEL,
        TOO_FAR,
        ALREADY_IN_BATTLE,
        NO_REENTRY,
        INVALID_LEAD,
        FAINTED_LEAD,
        BUSY_PLAYER_TEAM,
        NO_USABLE_POKEMON
    }

    record Facts(
            boolean liveParticipant,
            boolean exactBoundBoss,
            boolean sameLevel,
            boolean inRange,
            boolean playerAlreadyInBattle,
            boolean reentryBlocked,
            boolean selectedPokemonOwned,
            boolean selectedPokemonFainted,
            boolean playerTeamBusy,
            boolean hasUsablePokemon,
            boolean bossEntityBusy
    ) {}

    /**
     * The earliest failing check decides the result: a player who is both out of range and already
     * in a battle gets TOO_FAR, not ALREADY_IN_BATTLE.
     */
    static Rejection evaluate(Facts facts) {
        if (!facts.liveParticipant()) return Rejection.NOT_A_LIVE_PARTICIPANT;
        if (!facts.exactBoundBoss()) return Rejection.WRONG_BOSS;
        if (!facts.sameLevel()) return Rejection.WRONG_LEVEL;
        if (!facts.inRange()) return Rejection.TOO_FAR;
        if (facts.playerAlreadyInBattle()) return Rejection.ALREADY_IN_BATTLE;
        if (facts.reentryBlocked()) return Rejection.NO_REENTRY;
        if (!facts.selectedPokemonOwned()) return Rejection.INVALID_LEAD;
        if (facts.selectedPokemonFainted()) return Rejection.FAINTED_LEAD;
        if (facts.playerTeamBusy()) return Rejection.BUSY_PLAYER_TEAM;
        if (!facts.hasUsablePokemon()) return Rejection.NO_USABLE_POKEMON;
        return Rejection.NONE;
    }

    /**
     * Forces selectedPokemonFainted to false and hasUsablePokemon to true, then requires NONE.
     * Example: an in-range live participant whose whole team has fainted gets FAINTED_LEAD from
     * evaluate but true here; a player whose re-entry is blocked still gets false, because
     * NO_REENTRY is not overridden.
     */
    static boolean allowsPartyRefreshForReentry(Facts facts) {
        return evaluate(new Facts(
                facts.liveParticipant(),
                facts.exactBoundBoss(),
                facts.sameLevel(),
                facts.inRange(),
                facts.playerAlreadyInBattle(),
                facts.reentryBlocked(),
                facts.selectedPokemonOwned(),
                false,
                facts.playerTeamBusy(),
                true,
                facts.bossEntityBusy()
        )) == Rejection.NONE;
    }

    private RaidBattleChallengePolicy() {}
}
