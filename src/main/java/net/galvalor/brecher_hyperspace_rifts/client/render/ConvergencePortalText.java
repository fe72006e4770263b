package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * The altar portal's species title with its participant readout.
 */
final class ConvergencePortalText {

    private ConvergencePortalText() {}

    /**
     * The species name with the admitted participant count, plus the cap when
     * one is set ({@code participantCap > 0}).
     */
    static class_2561 title(class_2960 species, int admittedParticipants, int participantCap) {
        class_2561 speciesName = class_2561.method_48321(
                species.method_12836() + ".species." + species.method_12832() + ".name",
                species.method_12832());
        // Negative counts read as 0.
        int admitted = Math.max(0, admittedParticipants);
        // A cap of 0 or less means no limit. A positive cap is shown as given.
        if (participantCap <= 0) {
            return class_2561.method_43469(
                    "brecher_hyperspace_rifts.convergence.portal.title.unlimited",
                    speciesName, admitted);
        }
        return class_2561.method_43469(
                "brecher_hyperspace_rifts.convergence.portal.title.capped",
                speciesName, admitted, participantCap);
    }
}
