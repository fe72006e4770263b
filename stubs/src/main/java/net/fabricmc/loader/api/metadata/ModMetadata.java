// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata: not the real loader; only what the mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod's metadata says about it. */
public interface ModMetadata {
    Version getVersion();
}
