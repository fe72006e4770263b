// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler: not the real loader; only what the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.class_8710;

/** What runs when a payload arrives. */
@FunctionalInterface
public interface IPayloadHandler<T extends class_8710> {
    void handle(T payload, IPayloadContext context);
}
