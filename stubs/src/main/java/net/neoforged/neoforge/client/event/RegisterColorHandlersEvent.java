// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1935;
import net.minecraft.class_326;
import net.neoforged.bus.api.Event;

/** The client's tint registration events, posted on the mod bus. */
public abstract class RegisterColorHandlersEvent extends Event {
    /** Item tints: kept in the stand-in's shared item tint store (ColorProviderRegistry.ITEM), which the client reads. */
    public static class Item extends RegisterColorHandlersEvent {
        public void register(class_326 itemColor, class_1935... items) {
            ColorProviderRegistry.ITEM.register(itemColor, items);
        }
    }
}
