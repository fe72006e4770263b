// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: not the real Fabric API; only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The payload types of one phase and direction, each with the codec that writes it to and reads
 * it from the wire. A payload can only be sent (or received) once its type is registered here.
 */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_S2C = new PayloadTypeRegistry<>("configuration S2C");
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_C2S = new PayloadTypeRegistry<>("configuration C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_2540> configurationS2C() {
        return CONFIGURATION_S2C;
    }

    public static PayloadTypeRegistry<class_2540> configurationC2S() {
        return CONFIGURATION_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException(id.id() + " is already registered as a " + name + " payload type");
        }
    }

    /** Host hook: fails unless the type is registered. */
    public void require(class_2960 id) {
        if (!codecs.containsKey(id)) {
            throw new IllegalArgumentException("payload type " + id + " is not registered as a " + name + " payload type");
        }
    }

    /** Host hook: reads a payload of that type from bytes as they came over the wire (a client's packet). */
    public class_8710 decode(class_2960 id, B buffer) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + id + " is not registered as a " + name + " payload type");
        }
        class_8710 read = codec.decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("payload " + id + " left " + buffer.readableBytes() + " unread bytes");
        }
        return read;
    }

    /**
     * Host hook: writes the payload to the buffer with its registered codec and reads it back, as
     * the wire between the server and the client does.
     */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload, B buffer) {
        class_2960 id = payload.method_56479().id();
        class_9139<? super B, class_8710> codec = (class_9139<? super B, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + id + " is not registered as a " + name + " payload type");
        }
        codec.encode(buffer, payload);
        class_8710 read = codec.decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("payload " + id + " left " + buffer.readableBytes() + " unread bytes");
        }
        return read;
    }
}
