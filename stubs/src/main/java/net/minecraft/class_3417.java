// Stand-in for Minecraft's net.minecraft.sound.SoundEvents (intermediary class_3417): not the real game; only what the mod calls.
package net.minecraft;

public final class class_3417 {
    /** BLOCK_BEACON_ACTIVATE */
    public static final class_3414 field_14703 = new class_3414("minecraft:block.beacon.activate");
    /** BLOCK_BEACON_DEACTIVATE */
    public static final class_3414 field_14709 = new class_3414("minecraft:block.beacon.deactivate");
    /** BLOCK_AMETHYST_BLOCK_CHIME */
    public static final class_3414 field_15045 = new class_3414("minecraft:block.amethyst_block.chime");
    /** ENTITY_ENDERMAN_TELEPORT */
    public static final class_3414 field_15102 = new class_3414("minecraft:entity.enderman.teleport");

    private class_3417() {
    }
}
