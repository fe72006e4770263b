// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRendererFactory (intermediary class_5617): not the real game; only what the mod calls.
package net.minecraft;

/** Makes an entity renderer from the client's render context. */
@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** EntityRendererFactory.Context */
    final class class_5618 {
        private final class_898 dispatcher;
        private final class_327 textRenderer;

        public class_5618(class_898 dispatcher, class_327 textRenderer) {
            this.dispatcher = dispatcher;
            this.textRenderer = textRenderer;
        }

        public class_898 dispatcher() {
            return dispatcher;
        }

        /** getTextRenderer */
        public class_327 method_32171() {
            return textRenderer;
        }
    }
}
