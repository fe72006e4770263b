// Stand-in for Minecraft's net.minecraft.registry.tag.TagKey (intermediary class_6862): not the real game; only what the mod calls.
package net.minecraft;

/** A tag of a registry: the registry's key plus the tag id. */
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
    /** of(registryKey, id) */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
