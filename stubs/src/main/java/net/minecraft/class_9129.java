// Stand-in for Minecraft's net.minecraft.network.RegistryByteBuf (intermediary class_9129): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** A packet buffer that also carries the registries (for codecs that write registry entries). */
public class class_9129 extends class_2540 {
    private final class_7225.class_7874 registries;

    public class_9129(ByteBuf parent, class_7225.class_7874 registries) {
        super(parent);
        this.registries = registries;
    }

    /** getRegistryManager */
    public class_7225.class_7874 getRegistries() { return registries; }
}
