// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Posted once on a client on the mod bus. The HUD is an ordered list of named layers, bottom to
 * top, starting with the game's own (VanillaGuiLayers, drawn by the game); a layer registered
 * above another goes right after it.
 */
public class RegisterGuiLayersEvent extends Event {
    private record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers = new ArrayList<>(List.of(new Entry(VanillaGuiLayers.BOSS_OVERLAY, null)));

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers) {
            if (e.id().equals(id)) {
                throw new IllegalStateException("GUI layer " + id + " is already registered");
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new Entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("no GUI layer " + other + " to register " + id + " above");
    }

    /** Host hook: the registered (non-game) layers, bottom to top. */
    public List<LayeredDraw.Layer> modLayers() {
        List<LayeredDraw.Layer> out = new ArrayList<>();
        for (Entry e : layers) {
            if (e.layer() != null) {
                out.add(e.layer());
            }
        }
        return out;
    }
}
