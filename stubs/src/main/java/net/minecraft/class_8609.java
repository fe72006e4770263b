// Stand-in for Minecraft's net.minecraft.server.network.ServerCommonNetworkHandler (intermediary class_8609): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * The server end of one client connection. Every packet sent is recorded in {@link #sentPackets}
 * and handed to the server's packet sink (where the host delivers it); a disconnect is recorded
 * with its reason.
 */
public abstract class class_8609 {
    protected final MinecraftServer server;
    protected final class_2535 connection;
    private final GameProfile profile;
    /** Every packet sent through this handler, in order. */
    public final List<class_2596<?>> sentPackets = new ArrayList<>();
    /** The reason given when this connection was closed, or null while open. */
    public class_2561 disconnectReason;

    protected class_8609(MinecraftServer server, class_2535 connection, GameProfile profile) {
        this.server = server;
        this.connection = connection;
        this.profile = profile;
    }

    public GameProfile method_52404() {
        return profile;
    }

    public void method_14364(class_2596<?> packet) {
        sentPackets.add(packet);
        if (server.packetSink != null) {
            server.packetSink.accept(this, packet);
        }
    }

    public void method_52396(class_2561 reason) {
        if (disconnectReason != null) {
            return;
        }
        disconnectReason = reason;
        server.log("Disconnecting " + profile.getName() + ": " + reason.getString());
        onDisconnected(reason);
    }

    public boolean isConnectionOpen() {
        return disconnectReason == null;
    }

    protected void onDisconnected(class_2561 reason) {
    }
}
