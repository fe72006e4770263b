// Part of the stand-in host (not the real NeoForge/FML): the NeoForge start. It reads the mod's
// META-INF/neoforge.mods.toml, adds the mixin configs listed there, then hands over to NeoForgeServerHost.
package host.neoforge;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import host.StartOptions;
import host.launch.HostClassLoader;
import host.launch.HostMixins;

/**
 * Run by {@code host.launch.Main neoforge [worldDir] [options]} inside the host class loader (which
 * hides fabric.mod.json, the Fabric mixin config and Fabric's service files). This class touches
 * no game class: every class a mixin targets loads after {@link HostMixins#finish()}.
 */
public final class NeoForgeStart {
    private NeoForgeStart() {
    }

    public static void main(String[] args) throws Exception {
        StartOptions options = StartOptions.parse(args);
        // Before any mod class loads: the mod's class_3222 subclasses become ServerPlayer subclasses.
        ((HostClassLoader) NeoForgeStart.class.getClassLoader()).addTransform(new ServerPlayerSuperclass());
        Config metadata = readMetadata(NeoForgeStart.class.getClassLoader());
        List<UnmodifiableConfig> mixins = metadata.getOrElse("mixins", List.of());
        for (UnmodifiableConfig m : mixins) {
            HostMixins.addConfiguration(m.get("config"));
        }
        HostMixins.finish();
        NeoForgeServerHost.run(metadata, options);
    }

    static Config readMetadata(ClassLoader loader) throws Exception {
        try (InputStream in = loader.getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
            }
            Config toml = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<UnmodifiableConfig> mods = toml.getOrElse("mods", List.of());
            if (mods.isEmpty() || mods.get(0).get("modId") == null) {
                throw new IllegalStateException("neoforge.mods.toml names no [[mods]] modId");
            }
            return toml;
        }
    }
}
