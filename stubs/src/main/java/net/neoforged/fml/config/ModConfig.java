// Stand-in for FML's net.neoforged.fml.config.ModConfig: not the real loader; only what the mod calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A registered config: its spec and its TOML file (relative to the config folder). {@link #load}
 * reads the file (written with the defaults when missing), corrects what the spec rejects, saves
 * the corrections and binds the spec to the values.
 */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return container.getModId();
    }

    /** Reads (or creates) the file under the config folder and binds the spec to it; the number of corrected values. */
    public int load(Path configDir) {
        Path file = configDir.resolve(fileName);
        try {
            java.nio.file.Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException("cannot create " + file.getParent(), e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            if (java.nio.file.Files.exists(file)) {
                config.load();
            }
            int corrected = spec.correct(config);
            if (corrected > 0 || !java.nio.file.Files.exists(file)) {
                config.save();
            }
            spec.acceptConfig(config);
            return corrected;
        }
    }
}
