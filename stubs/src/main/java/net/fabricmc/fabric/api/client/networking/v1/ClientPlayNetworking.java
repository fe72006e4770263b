// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

/** Play-phase payloads on the client: receivers of server payloads, and sending to the server. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile Consumer<class_8710> serverLink;

    private ClientPlayNetworking() {
    }

    /** @return false when the type already has a receiver */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the server the client is connected to; fails when not connected. */
    public static void send(class_8710 payload) {
        Consumer<class_8710> link = serverLink;
        if (link == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        PayloadTypeRegistry.playC2S().require(payload.method_56479().id());
        link.accept(payload);
    }

    /** Host hook: the connection to the server (null when the client is not in game). */
    public static void setServerLink(Consumer<class_8710> link) {
        serverLink = link;
    }

    /** Host hook: the types this client can receive, announced to the server when it connects. */
    public static java.util.Set<class_2960> channels() {
        return java.util.Set.copyOf(RECEIVERS.keySet());
    }

    /** Host hook: a payload from the server reaches its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, new Context() {
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** The receiving client's context; the mod's receivers read nothing from it. */
    public interface Context {
    }
}
