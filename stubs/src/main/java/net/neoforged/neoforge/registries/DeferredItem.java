// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem: not the real loader; only what the mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.class_2960;
import net.minecraft.world.item.Item;

/** A holder of an item (any class_1792: the mod's items extend the intermediary class). */
public class DeferredItem<T> extends DeferredHolder<Item, T> {
    DeferredItem(class_2960 id) {
        super(id);
    }
}
