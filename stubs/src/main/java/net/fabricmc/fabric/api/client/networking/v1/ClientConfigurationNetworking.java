// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

/** Configuration-phase payloads on the client. */
public final class ClientConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientConfigurationNetworking() {
    }

    /** @return false when the type already has a receiver */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Host hook: the types this client can receive in the configuration phase, announced when it connects. */
    public static Set<class_2960> channels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Host hook: a configuration payload from the server reaches its receiver, which answers through the sender. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_8710 payload, PacketSender responseSender) {
        ConfigurationPayloadHandler<class_8710> handler =
            (ConfigurationPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, () -> responseSender);
        return true;
    }

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        PacketSender responseSender();
    }
}
