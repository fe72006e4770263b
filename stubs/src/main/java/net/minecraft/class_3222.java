// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayerEntity (intermediary class_3222): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * A player on the server: game mode through its interaction manager, permission level from the
 * server's operator list, messages recorded (and printed through the server's console), packets
 * through its network handler, and the open menu.
 */
public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3225 field_13974;
    public class_3244 field_13987;
    private final class_8791 clientOptions;
    /** Every chat line (overlay false) this player received, in order. */
    public final List<class_2561> chatLog = new ArrayList<>();
    /** Every action-bar line (overlay true) this player received, in order. */
    public final List<class_2561> actionBarLog = new ArrayList<>();
    /** The menu open on top of the player's own inventory, or the inventory's own handler. */
    public class_1703 currentScreenHandler;
    /** The title of the open menu, or null when only the inventory is open. */
    public class_2561 currentScreenTitle;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
        super(world, world.method_43126(), 0.0F, profile);
        this.field_13995 = server;
        this.clientOptions = clientOptions;
        this.field_13974 = createInteractionManager();
        this.currentScreenHandler = this.field_7498;
    }

    /** The interaction manager this player uses (a loader's own subclass may give its own). */
    protected class_3225 createInteractionManager() {
        return interactionManagerFactory.apply(this);
    }

    /** Moves the player to that world and place (between worlds it leaves the old one's entities). */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_48105(world, x, y, z, java.util.Set.of(), yaw, pitch);
    }

    /** Puts the player in another world before it joins (its saved dimension). */
    public void moveToWorld(class_3218 world) {
        setWorld(world);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    // ---- game mode ------------------------------------------------------------------------

    /** False when the player already is in that mode. */
    public boolean method_7336(class_1934 mode) {
        if (field_13974.getGameMode() == mode) {
            return false;
        }
        field_13974.setGameMode(mode);
        return true;
    }

    @Override
    public boolean method_7337() {
        return field_13974.getGameMode() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return field_13974.getGameMode() == class_1934.field_9219;
    }

    // ---- permissions ----------------------------------------------------------------------

    @Override
    protected int method_5691() {
        return field_13995.getPermissionLevel(method_7334());
    }

    // ---- messages -------------------------------------------------------------------------

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBarLog : chatLog).add(message);
        field_13995.log((overlay ? "[actionbar -> " : "[chat -> ") + method_7334().getName() + "] " + message.getString());
        if (messageHook != null) {
            messageHook.accept(this, message, overlay);
        }
    }

    /** Host hook: a chat or action-bar (overlay) message sent to a player (the system-chat packet: the host's client shows it). */
    public static MessageHook messageHook;

    public interface MessageHook {
        void accept(class_3222 player, class_2561 message, boolean overlay);
    }

    @Override
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    // ---- menus ----------------------------------------------------------------------------

    /** Opens a menu built by the factory with the next sync id; returns that id. */
    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return java.util.OptionalInt.empty();
        }
        if (currentScreenHandler != field_7498) {
            method_7346();
        }
        int syncId = nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, method_31548(), this);
        if (handler == null) {
            return java.util.OptionalInt.empty();
        }
        currentScreenHandler = handler;
        currentScreenTitle = factory.method_5476();
        field_13995.log("[menu -> " + method_7334().getName() + "] opened " + currentScreenTitle.getString());
        if (menuOpenedHook != null) {
            menuOpenedHook.accept(this, handler);
        }
        return java.util.OptionalInt.of(syncId);
    }

    private int nextSyncId;

    /** Host hook: a menu opened for a player (the open-screen packet: the host's client opens its screen). */
    public static java.util.function.BiConsumer<class_3222, class_1703> menuOpenedHook;

    /** Closes the open menu (it sees onClosed) and returns to the inventory's own handler. */
    public void method_7346() {
        if (currentScreenHandler != field_7498) {
            currentScreenHandler.method_7595(this);
        }
        currentScreenHandler = field_7498;
        currentScreenTitle = null;
    }

    // ---- damage (mixin target "hurt") -----------------------------------------------------

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return hurt(source, amount);
    }

    public boolean hurt(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    // ---- save data (mixin targets "addAdditionalSaveData"/"readAdditionalSaveData") -------

    @Override
    protected void method_5652(class_2487 nbt) {
        addAdditionalSaveData(nbt);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        readAdditionalSaveData(nbt);
    }

    /** Player data: the living and inventory data, game mode and current dimension. */
    public void addAdditionalSaveData(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("playerGameType", field_13974.getGameMode().ordinal());
        nbt.method_10582("Dimension", method_37908().method_27983().method_29177().toString());
    }

    public void readAdditionalSaveData(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("playerGameType")) {
            int mode = nbt.method_10550("playerGameType");
            class_1934[] modes = class_1934.values();
            if (mode >= 0 && mode < modes.length) {
                field_13974.setGameMode(modes[mode]);
            }
        }
    }

    // (added by H10) The interaction manager every player gets: the NeoForge start gives the Mojang-named
    // ServerPlayerGameMode (with NeoForge's hooks), also to players the mod creates itself.
    public static java.util.function.Function<class_3222, class_3225> interactionManagerFactory = class_3225::new;
}
