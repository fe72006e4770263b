// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent: not the real loader; only what the stand-in DeferredRegister needs.
package net.neoforged.neoforge.registries;

import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus once per static registry (class_7923's), in registration order, before they freeze. */
public class RegisterEvent extends Event {
    private final class_2378<?> registry;

    public RegisterEvent(class_2378<?> registry) {
        this.registry = registry;
    }

    public class_5321<? extends class_2378<?>> getRegistryKey() {
        return registry.getKey();
    }

    public class_2378<?> getRegistry() {
        return registry;
    }
}
