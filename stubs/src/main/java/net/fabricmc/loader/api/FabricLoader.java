// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: not the real loader; only what the mod calls.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader's view of the launch: the game directory (its config folder is
 * {@code <gameDir>/config}), the environment, and the loaded mods with their versions. The host's
 * Fabric start fills it in before it runs the entry points.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private record Mod(Version version) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return version;
        }
    }

    private volatile Path gameDir = Path.of(".").toAbsolutePath().normalize();
    private volatile EnvType environment = EnvType.SERVER;
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host hook: the game directory. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    /** Host hook: the side launched. */
    public void setEnvironmentType(EnvType environment) {
        this.environment = environment;
    }

    /** Host hook: a loaded mod (from its fabric.mod.json, or one the host provides such as minecraft). */
    public void addMod(String id, String version) {
        Version v = () -> version;
        mods.put(id, new Mod(v));
    }

    /** {@code <gameDir>/config}, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create config directory " + dir, e);
        }
        return dir;
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    /** As Fabric Loader: the {@code fabric.development} system property. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
