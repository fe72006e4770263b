/*
 * Gives the arena reload listener a fixed identifier, namespace brecher_hyperspace_rifts with path
 * DIRECTORY, which Fabric's resource reload API reads through getFabricId.
 */
package net.galvalor.brecher_hyperspace_rifts.arena;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;

/** Identifiable wrapper for the arena reload listener. */
public class ArenaReloadListenerFabric extends ArenaReloadListener implements IdentifiableResourceReloadListener {
    private static final class_2960 ID = class_2960.method_60655("brecher_hyperspace_rifts", DIRECTORY);

    @Override
    public class_2960 getFabricId() {
        return ID;
    }
}
