package net.galvalor.brecher_hyperspace_rifts.duck;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/**
 * Duck interface for per-player Brecher home position tracking.
 */
public interface IBrecherHomeTracker {

    /** Get the saved home position. */
    class_243 bhr_getHomePos();

    /** Set the home position. */
    void bhr_setHomePos(class_243 pos);

    /** Get the home dimension. */
    class_2960 bhr_getHomeDim();

    /** Set the home dimension. */
    void bhr_setHomeDim(class_2960 dim);

    /** Clear all home data. */
    void bhr_clearHome();

    /** Return the player to their saved home. */
    void bhr_returnHome();
}
