// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Configuration-phase payloads on the server. */
public final class ServerConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPacketHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerConfigurationNetworking() {
    }

    /** @return false when the type already has a receiver */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPacketHandler<T> handler) {
        PayloadTypeRegistry.configurationC2S().require(type.id());
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the client on the other end of the handler's connection said it can receive the type. */
    public static boolean canSend(class_8610 handler, class_8710.class_9154<?> type) {
        return handler.canReceive(type.id());
    }

    /** The packet that carries the payload to the client in the configuration phase. */
    public static class_2596<?> createS2CPacket(class_8710 payload) {
        PayloadTypeRegistry.configurationS2C().require(payload.method_56479().id());
        return new class_2658(payload);
    }

    /** Host hook: a configuration payload from the client reaches its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(MinecraftServer server, class_8610 handler, class_8710 payload) {
        ConfigurationPacketHandler<class_8710> receiver =
            (ConfigurationPacketHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (receiver == null) {
            return false;
        }
        receiver.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public class_8610 networkHandler() {
                return handler;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface ConfigurationPacketHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_8610 networkHandler();
    }
}
