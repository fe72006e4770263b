/*
 * Builds the sim commands that end a raid in the player side's favour.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

public final class RaidVictoryCommands {
    private RaidVictoryCommands() {}

    // Faints every remaining boss-side Pokémon inside the sim.
    private static final String FAINT_BOSS_SIDE = ">eval "
            + "(function(){try{var s2=battle.sides[1];if(s2&&s2.pokemon){for(var i=0;i<s2.pokemon.length;i++){var pk=s2.pokemon[i];if(pk&&!pk.fainted){pk.faint();}}}"
            + "battle.faintMessages(false,false,false);}catch(e){}})(); ";

    /**
     * Returns a fresh array each call: the boss-side faint eval first, then a forced win for p1,
     * in that order.
     */
    public static String[] playerVictory() {
        return new String[]{
                FAINT_BOSS_SIDE,
                ">forcewin p1"
        };
    }
}
