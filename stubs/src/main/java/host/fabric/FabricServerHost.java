// Part of the stand-in host (not the real Fabric Loader or Fabric API): runs the mod's Fabric
// entry points, starts the stand-in server with the loader's events wired in, and reads console lines.
package host.fabric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import host.HostCommands;
import host.HostWorlds;
import host.StartOptions;
import host.console.Console;
import io.netty.buffer.Unpooled;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_2658;
import net.minecraft.class_3225;
import net.minecraft.class_3264;
import net.minecraft.class_4080;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

/**
 * The order a Fabric game keeps: {@code main} entry points (then {@code client} ones with the
 * client on), registries frozen, the datapack read (data registries, the mod's reload listeners),
 * commands registered, SERVER_STARTING, worlds created, SERVER_STARTED; then the console. Each
 * tick ends with END_SERVER_TICK; {@code stop} fires SERVER_STOPPING, saves and stops. A player's
 * block and item use and block breaking go through UseBlockCallback, UseItemCallback and
 * PlayerBlockBreakEvents.BEFORE (the interaction manager's hooks).
 */
public final class FabricServerHost {
    private static JsonObject metadata;

    private FabricServerHost() {
    }

    /** The mod's fabric.mod.json (e.g. for its {@code fabric-gametest} entry points). */
    public static JsonObject metadata() {
        return metadata;
    }

    static void run(JsonObject metadata, StartOptions options) throws Exception {
        FabricServerHost.metadata = metadata;
        PrintStream out = System.out;
        ClassLoader loader = FabricServerHost.class.getClassLoader();
        FabricLoader fabric = FabricLoader.getInstance();
        fabric.setGameDir(options.gameDir());
        fabric.setEnvironmentType(options.client() ? EnvType.CLIENT : EnvType.SERVER);
        fabric.addMod(metadata.get("id").getAsString(), metadata.has("version") ? metadata.get("version").getAsString() : "0");
        // The mods the host itself plays (the game, the loader, Fabric API, and Cobblemon's stand-in).
        fabric.addMod("minecraft", "1.21.1");
        fabric.addMod("java", Runtime.version().feature() + "");
        fabric.addMod("fabricloader", "0.16.9");
        fabric.addMod("fabric-api", "0.116.0+1.21.1");
        fabric.addMod("cobblemon", "1.6.0+1.21.1");

        for (String cls : FabricStart.entrypoints(metadata, "main")) {
            instantiate(loader, cls, ModInitializer.class).onInitialize();
        }
        if (options.client()) {
            for (String cls : FabricStart.entrypoints(metadata, "client")) {
                instantiate(loader, cls, ClientModInitializer.class).onInitializeClient();
            }
        }
        class_7923.freezeAll();

        MinecraftServer server = new MinecraftServer(options.worldDir(), HostWorlds.datapack(loader, options.worldDir()));
        server.console = out::println;
        HostWorlds.addDataRegistries(server);
        wireEvents(server);
        if (options.client()) {
            host.client.HostClient.install(server, "fabric");
        }
        runReloadListeners(server);
        HostCommands.register(server.method_3734().getDispatcher(), server, loader);
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().getDispatcher(),
            new class_7157(), class_2170.class_5364.field_25421);

        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        HostWorlds.createWorlds(server, options.seed());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out.println(host.launch.HostMixins.summary()); // (added by J-A)
        out.println(host.HostRegistries.summary(metadata.get("id").getAsString())); // (added by J-A)
        out.println("fabric server started: " + options.worldDir().toAbsolutePath().normalize());

        Console console = new Console(new FabricSession(server, options.client()), out);
        host.GameTestRunner gameTests = FabricGameTests.runner(loader, metadata);
        console.register("gametest", "gametest [filter]: runs the registered game tests (those whose name contains the filter)",
            (c, args) -> gameTests.run(c, c.server(), args));
        BufferedReader input = options.readInput()
            ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)) : null;
        console.run(options.scriptLines(), input);
    }

    /** The loader's events, run from the server's hooks. */
    private static void wireEvents(MinecraftServer server) {
        class_3225.useBlockHook = (player, world, hand, hit) -> UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        class_3225.useItemHook = (player, world, hand) -> UseItemCallback.EVENT.invoker().interact(player, world, hand);
        net.minecraft.class_1657.interactEntityHook = (player, entity, hand) -> net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT
            .invoker().interact(player, player.method_37908(), hand, entity, null);
        net.minecraft.class_1657.attackEntityHook = (player, target) -> net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT
            .invoker().interact(player, player.method_37908(), net.minecraft.class_1268.field_5808, target, null) == net.minecraft.class_1269.field_5811;
        // A player starting to break a block: any result but PASS cancels it.
        class_3225.attackBlockHook = (world, player, pos) -> net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT
            .invoker().interact(player, world, net.minecraft.class_1268.field_5808, pos, net.minecraft.class_2350.field_11036)
            == net.minecraft.class_1269.field_5811;
        class_3225.breakBlockHook = (world, player, pos, state, blockEntity) ->
            PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity);
        server.tickEndHooks.add(s -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(s));
        // Cobblemon (stand-in) runs its battles' dispatches on each server tick, after the mods' tick. (added by J-E)
        server.tickEndHooks.add(s -> com.cobblemon.mod.common.battles.BattleRegistry.tick());
        // Cobblemon (stand-in) stops the battle of a player who disconnects. (added by J-E)
        server.method_3760().leaveListeners.add(player -> {
            var battle = com.cobblemon.mod.common.battles.BattleRegistry.getBattleByParticipatingPlayer(player);
            if (battle != null) battle.stop();
        });
        server.stoppingHooks.add(s -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(s));
        server.reloadHooks.add(FabricServerHost::runReloadListeners);
        server.method_3760().joinListeners.add(player -> ServerPlayConnectionEvents.JOIN.invoker()
            .onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), server));
        // As in the game, connections the stopping server closes are not handled as play
        // disconnects any more: DISCONNECT fires only while the server runs.
        server.method_3760().leaveListeners.add(player -> {
            if (server.method_3806()) {
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            }
        });
        // A payload sent to a player crosses the wire through its codec and goes out on the
        // player's connection (recorded there, and handed to the client when one is on).
        ServerPlayNetworking.setClientLink((player, payload) -> {
            class_8710 read = PayloadTypeRegistry.playS2C().transfer(payload,
                new class_9129(Unpooled.buffer(), server.method_30611()));
            player.field_13987.method_14364(new class_2658(read));
        });
    }

    /** Runs the mod's server-data reload listeners over the server's datapack (at start and on /reload). */
    static void runReloadListeners(MinecraftServer server) {
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14190).listeners()) {
            if (!(listener instanceof class_4080<?> reloader)) {
                throw new IllegalStateException("reload listener " + listener.getFabricId() + " is not a resource reloader");
            }
            reloader.reload(server.method_34864());
        }
    }

    static <T> T instantiate(ClassLoader loader, String className, Class<T> type) throws ReflectiveOperationException {
        Class<?> cls = Class.forName(className, true, loader);
        if (!type.isAssignableFrom(cls)) {
            throw new IllegalStateException(className + " is not a " + type.getSimpleName());
        }
        return type.cast(cls.getDeclaredConstructor().newInstance());
    }
}
