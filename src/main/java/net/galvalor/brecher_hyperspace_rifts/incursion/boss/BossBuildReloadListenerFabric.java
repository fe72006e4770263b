/*
 * Adds a fixed Fabric reload-listener id to BossBuildReloadListener; all parsing and loading is
 * inherited unchanged.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;

/**
 * Fabric variant of {@link BossBuildReloadListener} with a stable reload-listener id.
 */
public class BossBuildReloadListenerFabric extends BossBuildReloadListener implements IdentifiableResourceReloadListener {

    /**
     * The same id on every run: namespace brecher_hyperspace_rifts, path boss_builds.
     */
    private static final class_2960 ID =
            class_2960.method_60655("brecher_hyperspace_rifts", "boss_builds");

    @Override
    public class_2960 getFabricId() {
        return ID;
    }
}
