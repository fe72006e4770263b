package net.galvalor.brecher_hyperspace_rifts.platform;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * NeoForge side of {@link IPlatformHelper}, backed by FML.
 */
public final class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.production;
    }

    @Override
    public boolean isClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    @Override
    public String getModVersion(String modId) {
        // An unknown mod id reports "unknown" rather than throwing.
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    @Override
    public void teleportPlayer(class_3222 player, class_3218 targetLevel,
                               double x, double y, double z, float yaw, float pitch) {
        // On NeoForge every server player and level is the Mojang-named class.
        ((ServerPlayer) player).teleportTo((ServerLevel) targetLevel, x, y, z, yaw, pitch);
    }
}
