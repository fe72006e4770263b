// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: not the real loader; only what the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's folders; the start sets the game folder, the others lie in it. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Set by the start before the mod loads. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
