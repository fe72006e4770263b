// Part of the stand-in host (not Fabric Loader or NeoForge/FML): what a loader's start lets its
// console do with the running server. A start subclasses it where its loader differs.
package host.console;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

/**
 * The running server as the console drives it. Loader events are wired by the start into the
 * server's hooks (tick, join, leave, stopping), so the defaults here work for every loader; a
 * start overrides {@link #join} where its loader has a step before play (Fabric's configuration
 * phase with a client).
 */
public class Session {
    protected final MinecraftServer server;
    private final String loader;

    public Session(MinecraftServer server, String loader) {
        this.server = server;
        this.loader = loader;
    }

    public MinecraftServer server() {
        return server;
    }

    /** "fabric" or "neoforge". */
    public String loader() {
        return loader;
    }

    /** The offline-mode profile of a name: the same UUID every start, so saved player data persists. */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player connects and enters play in the overworld (or their saved dimension); null when refused. */
    public class_3222 join(String name) {
        GameProfile profile = profile(name);
        class_3222 player = new class_3222(server, server.method_30002(), profile, class_8791.method_53821());
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), player, class_8792.method_53824(profile, false));
        return player;
    }

    /** The player's connection closes. */
    public void leave(class_3222 player) {
        player.field_13987.method_52396(class_2561.method_43470("Disconnected"));
    }

    /** One server tick (the loader's tick events run from the server's hooks). */
    public void tick() {
        server.tick();
    }

    /** Saves and stops the server (the loader's stopping events run from its hooks). */
    public void stop() {
        server.stop();
    }
}
