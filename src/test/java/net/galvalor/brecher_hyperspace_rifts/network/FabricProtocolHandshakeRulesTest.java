/*
 * Exercises the configuration handshake that FabricPackets registers, driving a real server-side
 * handler without a network. The payloads and receivers are registered once; configure then builds
 * a fresh handler for a client that announces a given channel set, fires the configure event and
 * starts its tasks. hello decodes the handler's single sent payload through the registered codec.
 * answer encodes a client ack the same way and hands it to the server receiver, so tests call them
 * in the order configure, hello, answer.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FabricProtocolAckC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FabricProtocolHelloS2CPacket;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2598;
import net.minecraft.class_2658;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Fabric configuration-phase handshake of FabricPackets: the server queues the hello as a
 * configuration task, the client answers with its protocol version, and only the matching version
 * finishes configuration; a wrong version, or a client without the mod's channel, is disconnected.
 * Every payload crosses through its registered codec.
 */
class FabricProtocolHandshakeRulesTest {
    /**
     * Built once in register and shared by both tests; each test makes its own handlers against
     * it.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void register(@TempDir Path dir) {
        // All three registrations run before any handler is configured, so codecs and receivers
        // exist in both directions.
        FabricPackets.registerPayloads();
        FabricPackets.registerServerReceivers();
        FabricPackets.registerClientReceivers();
        server = new MinecraftServer(dir.resolve("world"), new class_3300.Packs(class_3264.field_14190, List.of()));
        // A no-op line consumer drops the server's console output.
        server.console = line -> { };
    }

    /**
     * The channel set is what the client says it can read: the mod client's channels, or an empty
     * set for a client without the mod.
     */
    private static class_8610 configure(Set<class_2960> clientChannels) {
        class_8610 handler = new class_8610(server, new class_2535(class_2598.field_11941),
            new GameProfile(UUID.randomUUID(), "Alice"), clientChannels);
        // The event fires before startTasks so its listeners can queue their tasks, such as the
        // hello, first.
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(handler, server);
        handler.startTasks();
        return handler;
    }

    /** The hello the server sent, as the client reads it from the wire. */
    private static FabricProtocolHelloS2CPacket hello(class_8610 handler) {
        // Exactly one packet is expected; anything else fails here before the cast below.
        assertEquals(1, handler.sentPackets.size(), "one configuration packet (the hello)");
        class_8710 payload = ((class_2658) handler.sentPackets.get(0)).payload();
        // Passing the payload through a new buffer yields what a client would decode, not the
        // object the server sent.
        return (FabricProtocolHelloS2CPacket) PayloadTypeRegistry.configurationS2C().transfer(payload, new class_2540(Unpooled.buffer()));
    }

    private static void answer(class_8610 handler, class_8710 ack) {
        // receive must report the ack as handled; otherwise the test fails inside answer.
        assertTrue(ServerConfigurationNetworking.receive(server, handler,
            PayloadTypeRegistry.configurationC2S().transfer(ack, new class_2540(Unpooled.buffer()))));
    }

    @Test
    void theModsClientAnswersTheHelloAndConfigurationFinishes() {
        class_8610 handler = configure(ClientConfigurationNetworking.channels());
        assertFalse(handler.isFinished(), "the protocol task waits for the ack");
        FabricProtocolHelloS2CPacket hello = hello(handler);
        assertEquals("1", hello.protocolVersion());
        // The client receiver's reply callback feeds the ack straight back to the server, so the
        // round trip completes within this call.
        assertTrue(ClientConfigurationNetworking.receive(hello, reply -> answer(handler, reply)));
        assertTrue(handler.isFinished());
        assertTrue(handler.isConnectionOpen());
    }

    @Test
    void aWrongProtocolVersionOrAClientWithoutTheModIsRefused() {
        class_8610 wrong = configure(ClientConfigurationNetworking.channels());
        hello(wrong);
        // Version "2" against the server's "1" from the previous test.
        answer(wrong, new FabricProtocolAckC2SPacket("2"));
        assertFalse(wrong.isFinished());
        assertEquals("Brecher's Hyperspace Rifts client/server versions do not match.", wrong.disconnectReason.getString());

        class_8610 vanilla = configure(Set.of());
        // With no channels, no hello is queued and the handler is disconnected without finishing.
        assertTrue(vanilla.sentPackets.isEmpty(), "no hello for a client that cannot read it");
        assertFalse(vanilla.isFinished());
        assertEquals("Brecher's Hyperspace Rifts requires the matching client mod.", vanilla.disconnectReason.getString());
    }
}
