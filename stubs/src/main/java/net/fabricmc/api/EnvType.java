// Stand-in for Fabric Loader's net.fabricmc.api.EnvType: not the real loader; only what the mod calls.
package net.fabricmc.api;

/** The side the game was launched as: CLIENT when the host's client is on, else SERVER. */
public enum EnvType {
    CLIENT,
    SERVER
}
