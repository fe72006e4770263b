// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: not the real loader; only what the mod calls.
package net.neoforged.api.distmarker;

/** Which side a game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
