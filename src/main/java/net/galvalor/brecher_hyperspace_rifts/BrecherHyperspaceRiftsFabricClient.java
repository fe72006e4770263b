/*
 * Sets up the client side by binding client code to types fetched from ModRegistries. Each binding
 * calls get() on a ModRegistries entry inside onInitializeClient, so those entries must already be
 * populated when this runs. Client receivers come first, then the four block-entity renderers and
 * the entity renderer, the HUD callback, the menu screen, and finally two registrations on the
 * same Resonator item.
 */
package net.galvalor.brecher_hyperspace_rifts;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2591;
import net.minecraft.class_5272;
import net.minecraft.class_5616;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.client.hud.BrecherCombatHudOverlay;
import net.galvalor.brecher_hyperspace_rifts.client.item.ResonatorCompass;
import net.galvalor.brecher_hyperspace_rifts.client.render.AltarBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RemnantBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RiftBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RiftExitBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.WeakenedLegendaryEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Fabric client-side entrypoint. Registers client packet receivers,
 * block-entity and entity renderers, the combat HUD overlay, the crystal
 * pouch screen and the Resonator item property and tint.
 */
public class BrecherHyperspaceRiftsFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Client-side packet receivers.
        net.galvalor.brecher_hyperspace_rifts.network.FabricPackets.registerClientReceivers();
        // The type is kept in a typed local so that the renderer constructor reference is checked
        // against RiftBlockEntity.
        class_2591<RiftBlockEntity> riftBeType =
            ModRegistries.RIFT_BLOCK_ENTITY_TYPE.get();
        // The same method_32144 call, taking a typed block-entity type and a renderer constructor
        // reference, is repeated below for the exit, remnant and altar types.
        class_5616.method_32144(
            riftBeType,
            RiftBlockEntityRenderer::new);
        // Rift exit BER.
        class_2591<RiftExitBlockEntity> riftExitBeType =
            ModRegistries.RIFT_EXIT_BLOCK_ENTITY_TYPE.get();
        // Rift exit blocks get their own renderer class, separate from the rift renderer
        // registered above.
        class_5616.method_32144(
            riftExitBeType,
            RiftExitBlockEntityRenderer::new);
        // Remnant BER.
        class_2591<RemnantBlockEntity> remnantBeType =
            ModRegistries.REMNANT_BLOCK_ENTITY_TYPE.get();
        class_5616.method_32144(
            remnantBeType,
            RemnantBlockEntityRenderer::new);
        // Altar BER.
        class_2591<AltarBlockEntity> altarBeType =
            ModRegistries.ALTAR_BLOCK_ENTITY_TYPE.get();
        // The altar is the last of the four block-entity renderers; a new block entity with custom
        // rendering needs another call in this pattern.
        class_5616.method_32144(
            altarBeType,
            AltarBlockEntityRenderer::new);
        // Weakened legendary entity renderer.
        EntityRendererRegistry.register(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(),
            WeakenedLegendaryEntityRenderer::new);
        // bind combat HUD overlay to Fabric's HUD-render callback.
        HudRenderCallback.EVENT.register((graphics, tickDelta) ->
            BrecherCombatHudOverlay.render(
                graphics, tickDelta.method_60637(false)));

        // register crystal pouch Screen for its MenuType.
        net.minecraft.class_3917<net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu> crystalPouchMenuType =
            ModRegistries.CRYSTAL_POUCH_MENU.get();
        // The screen factory is the CrystalPouchScreen constructor, paired with the menu type
        // fetched just above; the two generic types must match.
        net.minecraft.class_3929.method_17542(
            crystalPouchMenuType,
            net.galvalor.brecher_hyperspace_rifts.client.screen.CrystalPouchScreen::new);

        // Resonator compass angle property and tint.
        class_5272.method_27879(
            ModRegistries.RESONATOR.get(),
            Constants.id("resonator_angle"),
            ResonatorCompass.create());
        // ColorProviderRegistry.ITEM takes the provider first and the item second. The same
        // RESONATOR entry gets both the angle property above and this tint.
        net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.ITEM.register(
            net.galvalor.brecher_hyperspace_rifts.client.item.ResonatorColor.create(),
            net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries.RESONATOR.get());
    }
}
