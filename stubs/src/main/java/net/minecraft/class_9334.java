// Stand-in for Minecraft's net.minecraft.component.DataComponentTypes (intermediary class_9334): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/** The vanilla data components the mod names, registered in class_7923.field_49658 when this class loads. */
public final class class_9334 {
    private class_9334() {}

    private static <T> class_9331<T> register(String id, Codec<T> codec) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), class_9331.<T>method_57873().method_57881(codec).method_57880());
    }

    /** CUSTOM_NAME (saved as its plain string). */
    public static final class_9331<class_2561> field_49631 = register("custom_name",
            Codec.STRING.xmap(class_2561::method_43470, class_2561::getString));

    /** CONTAINER */
    public static final class_9331<class_9288> field_49622 = register("container", class_9288.CODEC);

    /** BLOCK_ENTITY_DATA (the stand-in keeps the compound itself) */
    public static final class_9331<class_2487> field_49611 = register("block_entity_data", class_2509.COMPOUND_CODEC);
}
