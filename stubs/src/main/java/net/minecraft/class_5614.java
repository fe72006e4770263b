// Stand-in for Minecraft's net.minecraft.client.render.block.entity.BlockEntityRendererFactory (intermediary class_5614): not the real game; only what the mod calls.
package net.minecraft;

/** Makes a block entity renderer from the client's render context. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** BlockEntityRendererFactory.Context */
    final class class_5615 {
        private final class_327 textRenderer;

        public class_5615(class_327 textRenderer) {
            this.textRenderer = textRenderer;
        }

        /** getTextRenderer */
        public class_327 method_32143() {
            return textRenderer;
        }
    }
}
