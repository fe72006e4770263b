// Part of the stand-in host (not the real Fabric Loader or Fabric API): joins on the Fabric start.
package host.fabric;


import com.mojang.authlib.GameProfile;

import host.console.Session;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_3222;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * With the client on, a joining player's connection first goes through Fabric's configuration
 * phase: CONFIGURE runs, then the queued tasks, their packets answered by the client's
 * configuration receivers (each payload through its codec both ways), until every task is done
 * (the player enters play) or the connection is closed (the join is refused). Without the client,
 * players join straight into play, as server-side players.
 */
final class FabricSession extends Session {
    private final boolean client;

    FabricSession(MinecraftServer server, boolean client) {
        super(server, "fabric");
        this.client = client;
    }

    @Override
    public class_3222 join(String name) {
        if (client && !configure(profile(name))) {
            return null;
        }
        return super.join(name);
    }

    private boolean configure(GameProfile profile) {
        class_8610 handler = new class_8610(server, new class_2535(class_2598.field_11941), profile, ClientConfigurationNetworking.channels());
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(handler, server);
        handler.startTasks();
        int delivered = 0;
        while (handler.isConnectionOpen() && delivered < handler.sentPackets.size()) {
            class_2596<?> packet = handler.sentPackets.get(delivered++);
            if (packet instanceof class_2658 custom) {
                class_8710 payload = PayloadTypeRegistry.configurationS2C().transfer(custom.payload(),
                    new class_2540(Unpooled.buffer()));
                ClientConfigurationNetworking.receive(payload, reply -> ServerConfigurationNetworking.receive(server, handler,
                    PayloadTypeRegistry.configurationC2S().transfer(reply, new class_2540(Unpooled.buffer()))));
            }
        }
        if (handler.isFinished()) {
            return true;
        }
        if (handler.isConnectionOpen()) {
            handler.method_52396(class_2561.method_43470("Configuration did not finish"));
        }
        return false;
    }

}
