// Stand-in for NeoForge's net.neoforged.neoforgespi.language.IModInfo: not the real loader; only what the mod calls.
package net.neoforged.neoforgespi.language;

/** A loaded mod's metadata (from its neoforge.mods.toml). */
public interface IModInfo {
    String getModId();

    /** The version string (the real one is an ArtifactVersion; the mod only prints it). */
    String getVersion();
}
