// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version: not the real loader; only what the mod calls.
package net.fabricmc.loader.api;

/** A mod's version. */
public interface Version {
    /** The version as written in the metadata. */
    String getFriendlyString();
}
