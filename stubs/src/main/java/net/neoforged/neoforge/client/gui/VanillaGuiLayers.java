// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** The names of the game's own HUD layers. */
public final class VanillaGuiLayers {
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "boss_overlay");

    private VanillaGuiLayers() {
    }
}
