// Part of the stand-in host (not the real NeoForge/FML): the NeoForge start's client-side registration.
package host.neoforge;

import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.minecraft.client.gui.LayeredDraw;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * With the client on, after registration: the client's registration events on the mod bus (menu
 * screens, item tints, renderers, HUD layers), then FMLClientSetupEvent and its enqueued work. The
 * HUD layers registered are kept here for the client to draw ({@link #renderHud}).
 */
public final class NeoForgeClient {
    private static List<LayeredDraw.Layer> hudLayers = List.of();

    private NeoForgeClient() {
    }

    static void setup(IEventBus modBus) {
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterColorHandlersEvent.Item());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        hudLayers = List.copyOf(modBus.post(new RegisterGuiLayersEvent()).modLayers());
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
    }

    /** Draws the registered HUD layers, bottom to top, into the HUD's context (the NeoForge counterpart of Fabric's HudRenderCallback). */
    public static void renderHud(class_332 context, class_9779 tickCounter) {
        for (LayeredDraw.Layer layer : hudLayers) {
            layer.render(context, tickCounter::method_60637);
        }
    }
}
