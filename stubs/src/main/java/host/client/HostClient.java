// Part of the stand-in host (not Minecraft's client, Fabric Loader or NeoForge/FML): with --client,
// the client in the same process as the server (as in single player) and its connection to the
// server, on either start.
package host.client;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1703;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3929;
import net.minecraft.class_8609;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The first player who joins is the client's player: the client joins a view of that player's world
 * ({@link class_310#joinWorld}), play payloads the server sends to that player reach the client's
 * receivers and payloads the client sends reach the server's receivers, each written to bytes by its
 * registered codec and read back (Fabric: PayloadTypeRegistry and the Client/ServerPlayNetworking
 * receivers; NeoForge: PacketDistributor and the registered payload handlers). A menu the server
 * opens for the player opens its registered screen on the client over the client's own menu (built
 * by the menu type's factory with the same sync id, its slots filled with copies of the server menu's
 * stacks at the open and after each server tick, as the slot packets do). The client's player list holds the online players (joins and leaves
 * update it). Each server tick ends with a client tick; the client's player follows
 * the server's (before each payload too), also into another world, which closes the open screen. When the player's connection closes, the client's disconnect
 * event fires (Fabric ClientPlayConnectionEvents.DISCONNECT, NeoForge
 * ClientPlayerNetworkEvent.LoggingOut) and the client leaves its world; the next player to join
 * becomes the client's player.
 */
public final class HostClient {
    private static HostClient current;

    private final MinecraftServer server;
    private final boolean fabric;
    private final class_310 client;
    private class_3222 player;
    /** The menu the server opened for the player and the client's own copy of it, while open. */
    private class_1703 serverMenu;
    private class_1703 clientMenu;

    private HostClient(MinecraftServer server, boolean fabric) {
        this.server = server;
        this.fabric = fabric;
        this.client = new class_310();
    }

    /** The client of this start, or null when the start runs without one. */
    public static HostClient current() {
        return current;
    }

    /** Makes the client and wires it into the server's join, leave, tick, packet and menu hooks. */
    public static HostClient install(MinecraftServer server, String loader) {
        HostClient c = new HostClient(server, "fabric".equals(loader));
        current = c;
        // First, so that the client is in the world before the loader's join events send it anything.
        server.method_3760().joinListeners.add(0, c::onJoin);
        server.method_3760().leaveListeners.add(c::onLeave);
        server.tickEndHooks.add(s -> c.tick());
        if (c.fabric) {
            java.util.function.BiConsumer<class_8609, class_2596<?>> previous = server.packetSink;
            server.packetSink = (handler, packet) -> {
                if (previous != null) {
                    previous.accept(handler, packet);
                }
                // A packet sent on a connection that is already closed never reaches the client.
                if (c.player != null && handler == c.player.field_13987 && handler.isConnectionOpen()
                        && packet instanceof class_2658 custom) {
                    c.receive(custom.payload());
                }
            };
        } else {
            PacketDistributor.clientReceiver = (target, payload) -> {
                if (c.player != null && target == c.player && target.field_13987 != null && target.field_13987.isConnectionOpen()) {
                    c.receive(payload);
                }
            };
            PacketDistributor.clientPlayer = () -> c.player;
        }
        class_3222.menuOpenedHook = c::onMenuOpened;
        // The system-chat packet: the client's player's action bar and chat lines reach the client's HUD.
        class_3222.messageHook = (target, message, overlay) -> {
            if (target == c.player && target.field_13987 != null && target.field_13987.isConnectionOpen()) {
                if (overlay) c.client.field_1705.method_1758(message, false);
                else c.client.field_1705.addChatMessage(message);
            }
        };
        return c;
    }

    public class_310 client() {
        return client;
    }

    /** The server player the client plays as, or null when the client is not connected. */
    public class_3222 player() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    private void onJoin(class_3222 joined) {
        if (player != null) {
            // The player list update: the client's tab list gains the new player.
            client.method_1562().addPlayer(joined.method_7334());
            return;
        }
        player = joined;
        client.joinWorld(joined.method_51469(), joined, joined.method_7334());
        for (class_3222 online : server.method_3760().method_14571()) {
            client.method_1562().addPlayer(online.method_7334());
        }
        client.field_1724.setCreative(joined.method_7337());
        if (fabric) {
            ClientPlayNetworking.setServerLink(this::sendToServer);
        }
        server.log("[client] joined as " + joined.method_7334().getName());
    }

    private void onLeave(class_3222 left) {
        if (left != player) {
            if (player != null) {
                client.method_1562().removePlayer(left.method_5667());
            }
            return;
        }
        if (fabric) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
            ClientPlayNetworking.setServerLink(null);
        } else {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        client.disconnect();
        player = null;
        server.log("[client] disconnected");
    }

    /** A payload (already read back from bytes) arrives at the client. */
    private void receive(class_8710 payload) {
        server.log("[client <- " + describe(payload) + "]");
        // Packets arrive in the order they were sent: a move to another world came first.
        follow();
        if (fabric) {
            if (!ClientPlayNetworking.receive(payload)) {
                server.log("[client] no receiver for " + payload.method_56479().id());
            }
        } else {
            NetworkRegistry.entry(true, payload).handle(payload, client.field_1724);
        }
        client.runTasks();
    }

    /** Fabric: a payload the client sends crosses to the server through its codec and reaches the server's receiver. */
    private void sendToServer(class_8710 payload) {
        server.log("[client -> " + describe(payload) + "]");
        class_8710 read = PayloadTypeRegistry.playC2S().transfer(payload, new class_9129(Unpooled.buffer(), server.method_30611()));
        if (!ServerPlayNetworking.receive(server, player, read)) {
            server.log("[server] no receiver for " + read.method_56479().id());
        }
    }

    /** The payload's type id and its fields (cut at 300 characters). */
    public static String describe(class_8710 payload) {
        String text = payload.method_56479().id() + " " + payload;
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private void onMenuOpened(class_3222 opener, class_1703 handler) {
        if (opener != player || handler.type() == null) {
            return;
        }
        // The open-screen packet: the client builds its own menu through the type's factory, with
        // the same sync id, and the slot packets fill it with the server menu's stacks.
        class_1703 mirror = castType(handler).method_18684(handler.field_7763, client.field_1724.method_31548());
        serverMenu = handler;
        clientMenu = mirror;
        syncMenu();
        if (!class_3929.open(castType(handler), client, mirror, opener.currentScreenTitle)) {
            server.log("[client] no screen registered for the menu " + opener.currentScreenTitle.getString());
        }
    }

    /** The slot updates: while the server player keeps the menu open, the client menu gets copies of its stacks. */
    private void syncMenu() {
        if (clientMenu == null) {
            return;
        }
        if (player == null || player.currentScreenHandler != serverMenu) {
            // The close-screen packet: the server closed the menu, so its screen closes.
            if (client.field_1755 instanceof net.minecraft.class_465<?> handled && handled.getScreenHandler() == clientMenu) {
                client.method_1507(null);
            }
            serverMenu = null;
            clientMenu = null;
            return;
        }
        int n = Math.min(serverMenu.field_7761.size(), clientMenu.field_7761.size());
        for (int i = 0; i < n; i++) {
            clientMenu.field_7761.get(i).method_7673(serverMenu.field_7761.get(i).method_7677().method_7972());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static net.minecraft.class_3917<class_1703> castType(class_1703 handler) {
        return (net.minecraft.class_3917) handler.type();
    }

    /** A client tick after each server tick: the player follows the server's. */
    private void tick() {
        follow();
        syncMenu();
        client.tick();
    }

    /**
     * The client's player takes the server player's place, angles and game mode. When the server
     * player is in another world, the client changes world first (what the respawn packet does: the
     * terrain loading screen replaces the open screen and closes once the new world is there).
     */
    private void follow() {
        if (player == null || client.field_1724 == null) {
            return;
        }
        if (client.field_1687.source() != player.method_51469()) {
            client.method_1507(null);
            client.changeWorld(player.method_51469(), player);
        } else {
            client.field_1724.mirror(player);
        }
        client.field_1724.setCreative(player.method_7337());
        client.followPlayer();
    }

    /** Draws the HUD: the vanilla parts, then the loader's HUD callbacks (Fabric) or registered layers (NeoForge). */
    public class_332 renderHud(int pixelScale, float tickDelta) {
        class_332 context = client.newDrawContext(pixelScale);
        client.field_1705.render(context, client.field_1772);
        class_9779 counter = ignoreFreeze -> tickDelta;
        if (fabric) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, counter);
        } else {
            host.neoforge.NeoForgeClient.renderHud(context, counter);
        }
        return context;
    }
}
