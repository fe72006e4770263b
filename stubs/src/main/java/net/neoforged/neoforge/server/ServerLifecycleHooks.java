// Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks: not the real loader; only what the stand-in PacketDistributor needs.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** The running server (set by the start while it runs). */
public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
