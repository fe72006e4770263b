// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab, the Mojang name of intermediary class_1761 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.network.chat.Component;

/** Every class_1761 tab is a CreativeModeTab; the builder here builds a class_1761. */
public interface CreativeModeTab {
    static Builder builder() {
        return new Builder();
    }

    /** Where a tab's item generator puts its items. */
    @FunctionalInterface
    interface Output {
        void accept(class_1935 item);
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the tab is shown with (whether the viewer has operator rights). */
    record ItemDisplayParameters(boolean hasPermissions) {
    }

    final class Builder {
        private final class_1761.class_7913 builder = new class_1761.class_7913();

        public Builder title(Component title) {
            builder.method_47321((class_2561) title);
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            builder.method_47320(icon::get);
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            builder.method_47317((context, entries) ->
                generator.accept(new ItemDisplayParameters(context.hasPermissions()), entries::method_45421));
            return this;
        }

        public CreativeModeTab build() {
            return builder.method_47324();
        }
    }
}
