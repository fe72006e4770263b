package net.galvalor.brecher_hyperspace_rifts.balance;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;

/**
 * Fabric adapter: inherits the shared body and supplies the reload-listener id required by
 * {@code IdentifiableResourceReloadListener}.
 */
public final class RiftBalanceProfileReloadListenerFabric
        extends RiftBalanceProfileReloadListener
        implements IdentifiableResourceReloadListener {

    /**
     * The id is the mod namespace plus the data directory name, and it must stay unique among
     * Fabric reload listeners.
     */
    private static final class_2960 ID =
            class_2960.method_60655("brecher_hyperspace_rifts", RiftBalanceProfileReloadListener.DIRECTORY);

    @Override
    public class_2960 getFabricId() {
        return ID;
    }
}
