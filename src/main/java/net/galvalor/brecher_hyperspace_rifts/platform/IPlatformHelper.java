package net.galvalor.brecher_hyperspace_rifts.platform;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Loader-specific environment queries and teleport. The implementation comes from
 * Services.platform() through ServiceLoader, so each loader must list one in META-INF/services.
 */
public interface IPlatformHelper {

    /** Returns the platform name (FORGE / FABRIC / etc.). */
    String getPlatformName();

    /** Returns whether a mod with the given id is loaded. */
    boolean isModLoaded(String modId);

    /** Returns whether the current environment is a development environment. */
    boolean isDevelopmentEnvironment();

    /** Returns true if running on the client side. */
    boolean isClient();

    /** Returns the version reported by the loader for the given mod id. */
    String getModVersion(String modId);

    /**
     * Teleports a player to an exact position in the given level.
     *
     * @param player      the player to teleport
     * @param targetLevel the destination level
     * @param x           target X
     * @param y           target Y
     * @param z           target Z
     * @param yaw         player yaw to set
     * @param pitch       player pitch to set
     */
    void teleportPlayer(class_3222 player, class_3218 targetLevel,
                        double x, double y, double z, float yaw, float pitch);
}
