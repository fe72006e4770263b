package net.galvalor.brecher_hyperspace_rifts.platform;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Fabric side of {@link IPlatformHelper}, backed by Fabric Loader.
 */
public final class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public String getModVersion(String modId) {
        // An unknown mod id reports "unknown" rather than throwing.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public void teleportPlayer(class_3222 player, class_3218 targetLevel,
                               double x, double y, double z, float yaw, float pitch) {
        // Vanilla's teleport moves the player across dimensions as well as within one.
        player.method_14251(targetLevel, x, y, z, yaw, pitch);
    }
}
