// Stand-in for NeoForge's net.neoforged.neoforge.client.event.EntityRenderersEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5617;
import net.neoforged.bus.api.Event;

/** The client's renderer events, posted on the mod bus. */
public abstract class EntityRenderersEvent extends Event {
    /**
     * Posted once on a client after registration: renderer factories go where the client looks
     * them up (block entities: class_5616; entities: the stand-in's shared entity renderer store,
     * EntityRendererRegistry).
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends class_1297> void registerEntityRenderer(class_1299<? extends T> entityType, class_5617<T> provider) {
            EntityRendererRegistry.register(entityType, provider);
        }

        public <T extends class_2586> void registerBlockEntityRenderer(class_2591<? extends T> blockEntityType, class_5614<T> provider) {
            class_5616.method_32144(blockEntityType, provider);
        }
    }
}
