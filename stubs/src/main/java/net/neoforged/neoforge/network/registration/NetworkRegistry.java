// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: not the real loader; only what the stand-in PayloadRegistrar and PacketDistributor need.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The play payloads registered by direction: each type's codec and handler. */
public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    /** A registered payload type. */
    public record Entry<T extends class_8710>(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec,
                                               IPayloadHandler<T> handler) {
        /** The payload after a trip over the wire: encoded by the codec, then decoded. */
        @SuppressWarnings("unchecked")
        public T transfer(class_8710 payload, class_7225.class_7874 registries) {
            class_9129 buf = new class_9129(Unpooled.buffer(), registries);
            codec.encode(buf, (T) payload);
            T read = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("payload " + type.id() + ": " + buf.readableBytes() + " bytes left after decoding");
            }
            return read;
        }

        /** Runs the handler for a payload that arrived for that player. */
        @SuppressWarnings("unchecked")
        public void handle(class_8710 payload, Player player) {
            handler.handle((T) payload, new IPayloadContext() {
                @Override
                public Player player() {
                    return player;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        }
    }

    private static final Map<class_2960, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<class_2960, Entry<?>> TO_SERVER = new HashMap<>();

    static void register(boolean toClient, Entry<?> entry) {
        Map<class_2960, Entry<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(entry.type().id(), entry) != null) {
            throw new IllegalStateException("payload " + entry.type().id() + " is registered twice");
        }
    }

    /** Host hook: the registered entry of a payload type going that way, or null. */
    public static Entry<?> entry(boolean toClient, class_2960 id) {
        return (toClient ? TO_CLIENT : TO_SERVER).get(id);
    }

    /** The registered entry of a payload going that way; throws if its type was never registered. */
    public static Entry<?> entry(boolean toClient, class_8710 payload) {
        Entry<?> e = (toClient ? TO_CLIENT : TO_SERVER).get(payload.method_56479().id());
        if (e == null) {
            throw new IllegalStateException("payload " + payload.method_56479().id() + " is not registered to go to the "
                + (toClient ? "client" : "server"));
        }
        return e;
    }
}
