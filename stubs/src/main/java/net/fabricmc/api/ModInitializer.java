// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: not the real loader; only what the mod calls.
package net.fabricmc.api;

/** A {@code main} entry point of fabric.mod.json; the host's Fabric start runs it. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
