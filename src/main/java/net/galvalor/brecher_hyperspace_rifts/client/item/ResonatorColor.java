package net.galvalor.brecher_hyperspace_rifts.client.item;

import net.minecraft.class_326;

/**
 * The resonator's item tint. Tint layer 0 gets the housing color; every other
 * layer stays untinted ({@code -1}).
 */
public final class ResonatorColor {

    /** Housing color (#75A743, fully opaque). */
    private static final int TINT = 0xFF75A743;

    private ResonatorColor() {}

    public static class_326 create() {
        // 0xFFFFFFFF is -1 as an int, opaque white, which leaves the other layers' texture colors
        // unchanged.
        return (stack, tintIndex) -> tintIndex == 0 ? TINT : 0xFFFFFFFF;
    }
}
