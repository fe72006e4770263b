/*
 * Holds the mod's id, display name, the shared SLF4J logger named after the display name, and a
 * helper that builds the mod's namespaced class_2960 ids.
 */
package net.galvalor.brecher_hyperspace_rifts;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod-wide constants.
 */
public final class Constants {
    public static final String MOD_ID = "brecher_hyperspace_rifts";
    public static final String MOD_NAME = "Brecher's Hyperspace Rifts";

    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    /** Declared protocol version for custom networking channel. */
    public static final String NETWORK_PROTOCOL_VERSION = "1";

    private Constants() {}

    /**
     * Combines MOD_ID as namespace with the given path through class_2960.method_60655.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
