// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

/** Fired by the host when a connection enters the configuration phase, before its tasks run. */
public final class ServerConfigurationConnectionEvents {
    private ServerConfigurationConnectionEvents() {
    }

    public static final Event<Configure> CONFIGURE = new Event<>(ls -> (handler, server) -> {
        for (Configure l : ls) {
            l.onSendConfiguration(handler, server);
        }
    });

    @FunctionalInterface
    public interface Configure {
        void onSendConfiguration(class_8610 handler, MinecraftServer server);
    }
}
