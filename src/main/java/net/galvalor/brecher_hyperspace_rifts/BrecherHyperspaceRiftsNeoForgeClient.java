/*
 * Runs once during client startup, when NeoForge calls each static handler below from the mod
 * event bus. Each handler reads an entry from ModRegistries and binds client-only code to it. No
 * handler shares state with another or depends on another running first. Only the resonator angle
 * property is registered through queued work instead of directly inside its event.
 */
package net.galvalor.brecher_hyperspace_rifts;

import net.minecraft.client.renderer.item.ItemProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.galvalor.brecher_hyperspace_rifts.client.hud.BrecherCombatHudOverlay;
import net.galvalor.brecher_hyperspace_rifts.client.item.ResonatorColor;
import net.galvalor.brecher_hyperspace_rifts.client.item.ResonatorCompass;
import net.galvalor.brecher_hyperspace_rifts.client.render.AltarBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RemnantBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RiftBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.RiftExitBlockEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.render.WeakenedLegendaryEntityRenderer;
import net.galvalor.brecher_hyperspace_rifts.client.screen.CrystalPouchScreen;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * NeoForge client-side mod-bus wiring. Registers renderers for the custom
 * block entities and the weakened legendary entity, the combat HUD layer,
 * the crystal pouch screen, and the resonator's angle property and tint.
 */
@EventBusSubscriber(modid = "brecher_hyperspace_rifts", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BrecherHyperspaceRiftsNeoForgeClient {

    /**
     * Never instantiated; the subscriber annotation finds the static handlers on the class itself.
     */
    private BrecherHyperspaceRiftsNeoForgeClient() {}

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // Each factory is a constructor reference that the game calls later to build the renderer,
        // and each .get() needs its deferred registry entry to be bound before this event fires.
        e.registerBlockEntityRenderer(ModRegistries.RIFT_BLOCK_ENTITY_TYPE.get(),
                RiftBlockEntityRenderer::new);
        e.registerBlockEntityRenderer(ModRegistries.RIFT_EXIT_BLOCK_ENTITY_TYPE.get(),
                RiftExitBlockEntityRenderer::new);
        e.registerBlockEntityRenderer(ModRegistries.REMNANT_BLOCK_ENTITY_TYPE.get(),
                RemnantBlockEntityRenderer::new);
        e.registerBlockEntityRenderer(ModRegistries.ALTAR_BLOCK_ENTITY_TYPE.get(),
                AltarBlockEntityRenderer::new);
        e.registerEntityRenderer(ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(),
                WeakenedLegendaryEntityRenderer::new);
    }

    /** Brecher-wide combat HUD — see {@link BrecherCombatHudOverlay}. */
    @SubscribeEvent
    static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The layer is stacked directly above the vanilla boss bar and gets the namespaced id
        // combat_hud, and the lambda turns the DeltaTracker into the float partial tick that the
        // overlay's render method takes.
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, Constants.id("combat_hud"),
                (graphics, dt) -> BrecherCombatHudOverlay.render(graphics, dt.getGameTimeDeltaPartialTick(false)));
    }

    @SubscribeEvent
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds the pouch menu type to its screen constructor so that a pouch menu opened from the
        // server gets CrystalPouchScreen on the client.
        event.register(ModRegistries.CRYSTAL_POUCH_MENU.get(), CrystalPouchScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent e) {
        // Client setup handlers can run in parallel, so enqueueWork defers the write to the shared
        // item-properties map to the main thread, and the model can then read the resonator_angle
        // value from ResonatorCompass.
        e.enqueueWork(() -> ItemProperties.register(
                ModRegistries.RESONATOR.get(),
                Constants.id("resonator_angle"),
                ResonatorCompass.create()
        ));
    }

    /**
     * The handler from ResonatorColor.create() is registered for the resonator item and no other
     * item.
     */
    @SubscribeEvent
    static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Resonator tint.
        event.register(ResonatorColor.create(), ModRegistries.RESONATOR.get());
    }
}
