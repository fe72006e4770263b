/*
 * Picks the yaw a boss faces: the battle yaw when given, otherwise the participant yaw, otherwise
 * the resting yaw; null means not given.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import org.jetbrains.annotations.Nullable;

public final class BossFacingPolicy {

    private BossFacingPolicy() {}

    public static float selectYaw(float restYaw,
                                   @Nullable Float battleYaw,
                                   @Nullable Float participantYaw) {
        if (battleYaw != null) return battleYaw;
        if (participantYaw != null) return participantYaw;
        return restYaw;
    }
}
