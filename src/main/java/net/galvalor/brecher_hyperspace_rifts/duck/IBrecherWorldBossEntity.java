package net.galvalor.brecher_hyperspace_rifts.duck;

/**
 * Duck interface for World Boss entities.
 */
public interface IBrecherWorldBossEntity {

    /**
     * Returns true if this entity is a World Boss.
     */
    boolean bhr_isWorldBoss();

    /**
     * Marks this entity as a World Boss.
     */
    void bhr_setWorldBoss(boolean isWorldBoss);
}
