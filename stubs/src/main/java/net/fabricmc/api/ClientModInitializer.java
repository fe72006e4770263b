// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: not the real loader; only what the mod calls.
package net.fabricmc.api;

/** A {@code client} entry point of fabric.mod.json; the host's Fabric start runs it when the client is on. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
