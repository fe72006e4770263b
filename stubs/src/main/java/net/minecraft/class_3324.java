// Stand-in for Minecraft's net.minecraft.server.PlayerManager (intermediary class_3324): not the real game; only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * The online players. A joining player's saved data (world folder playerdata/UUID.dat) is read
 * into it, its "Dimension" choosing the world it appears in; leaving saves it. The host hears
 * joins and leaves through the listener lists (the loader's join/disconnect events).
 */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    /** Told after a player joined (it is in the list and in its world). */
    public final List<Consumer<class_3222>> joinListeners = new ArrayList<>();
    /** Told before a leaving player is saved and removed. */
    public final List<Consumer<class_3222>> leaveListeners = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) {
            if (p.method_5667().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public class_3222 getPlayer(String name) {
        for (class_3222 p : players) {
            if (p.method_7334().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * A player joins: its saved data is loaded (moving it to the saved dimension's world), it gets
     * a network handler on the connection, enters the list and its world, and the join listeners
     * run.
     */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        class_2487 saved = loadPlayerData(player);
        if (saved != null && saved.method_10545("Dimension")) {
            class_2960 dim = class_2960.method_12829(saved.method_10558("Dimension"));
            class_3218 target = dim == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, dim));
            player.moveToWorld(target != null ? target : server.method_30002());
        }
        if (saved != null) {
            player.readNbt(saved);
        }
        new class_3244(server, connection, player, clientData);
        players.add(player);
        player.method_51469().method_8649(player);
        server.log(player.method_7334().getName() + " joined the game");
        for (Consumer<class_3222> listener : new ArrayList<>(joinListeners)) {
            listener.accept(player);
        }
    }

    /** A player leaves: listeners, save, out of the list and its world. */
    public void remove(class_3222 player) {
        if (!players.contains(player)) {
            return;
        }
        for (Consumer<class_3222> listener : new ArrayList<>(leaveListeners)) {
            listener.accept(player);
        }
        save(player);
        players.remove(player);
        player.method_51469().removeEntityForTransfer(player);
        player.method_31472();
        server.log(player.method_7334().getName() + " left the game");
    }

    public void disconnectAllPlayers() {
        for (class_3222 player : new ArrayList<>(players)) {
            player.field_13987.method_52396(class_2561.method_43470("Server closed"));
        }
    }

    /** Sends the line to every player (chat or action bar) and prints it once on the console. */
    public void method_43514(class_2561 message, boolean overlay) {
        server.log((overlay ? "[actionbar broadcast] " : "[broadcast] ") + message.getString());
        for (class_3222 p : players) {
            (overlay ? p.actionBarLog : p.chatLog).add(message);
            if (class_3222.messageHook != null) {
                class_3222.messageHook.accept(p, message, overlay);
            }
        }
    }

    private Path playerFile(UUID uuid) {
        return server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(uuid + ".dat");
    }

    private class_2487 loadPlayerData(class_3222 player) {
        Path file = playerFile(player.method_5667());
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return class_2507.readCompressed(file);
        } catch (IOException e) {
            server.log("Failed to load player data for " + player.method_7334().getName() + ": " + e);
            return null;
        }
    }

    /** Writes the player's full data (the "save" the mod's accessor invokes). */
    protected void save(class_3222 player) {
        class_2487 nbt = player.writeNbt(new class_2487());
        Path file = playerFile(player.method_5667());
        try {
            Files.createDirectories(file.getParent());
            class_2507.writeCompressed(nbt, file);
        } catch (IOException e) {
            server.log("Failed to save player data for " + player.method_7334().getName() + ": " + e);
        }
    }

    public void saveAllPlayerData() {
        for (class_3222 p : players) {
            save(p);
        }
    }
}
