package net.galvalor.brecher_hyperspace_rifts.duck;

import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;

/**
 * Duck interface for tracking whether a battle is a Brecher raid.
 */
public interface IBrecherRaidBattle {

    /**
     * Returns true if the player is locked in a Brecher raid battle.
     */
    boolean bhr_isRaidBattle();

    /**
     * Get the active raid instance, if any.
     */
    BrecherRaidInstance bhr_getRaidInstance();

    /**
     * Set the active raid instance.
     */
    void bhr_setRaidInstance(BrecherRaidInstance instance);
}
