// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties (Mojang name; intermediary class_5272 ModelPredicateProviderRegistry): not the real game; only what the mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_5272;
import net.minecraft.class_6395;

/** The Mojang-named registry of item model properties: the same store as class_5272. */
public final class ItemProperties {
    private ItemProperties() {
    }

    public static void register(class_1792 item, class_2960 id, class_6395 property) {
        class_5272.method_27879(item, id, property);
    }
}
