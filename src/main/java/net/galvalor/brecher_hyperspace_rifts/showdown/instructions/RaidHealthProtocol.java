/*
 * Parses heal amounts from sim message arguments into positive finite floats.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

import java.util.Optional;

final class RaidHealthProtocol {
    private RaidHealthProtocol() {}

    static Optional<Float> parsePositiveAmount(String value) {
        if (value == null) {
            return Optional.empty();
        }
        final float parsed;
        try {
            parsed = Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
        // Empty when null, unparsable, zero, negative, NaN or infinite; "2.5" yields 2.5.
        return Float.isFinite(parsed) && parsed > 0.0F ? Optional.of(parsed) : Optional.empty();
    }
}
