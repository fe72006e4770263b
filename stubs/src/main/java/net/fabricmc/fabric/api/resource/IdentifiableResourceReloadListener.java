// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/** A reload listener with an id, registered through {@link ResourceManagerHelper}. */
public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
