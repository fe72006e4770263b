// Part of the stand-in host (not the real NeoForge/FML): constructs the @Mod class, loads its
// config, fires the registration, starts the stand-in server with NeoForge's events wired in, and
// reads console lines.
package host.neoforge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import host.HostWorlds;
import host.StartOptions;
import host.console.Console;
import net.minecraft.class_2378;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_4080;
import net.minecraft.class_7923;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The order a NeoForge game keeps: the @Mod class constructed (with the mod bus and its container),
 * the @EventBusSubscriber classes registered (Dist.CLIENT ones only with the client on), the mod's
 * configs loaded (ModConfigEvent.Loading), RegisterEvent per registry, RegisterPayloadHandlersEvent
 * (and with the client on the client's registration events and FMLClientSetupEvent:
 * NeoForgeClient); then the server: the datapack read (AddReloadListenerEvent's listeners),
 * RegisterCommandsEvent, ServerAboutToStartEvent, worlds created, ServerStartedEvent; then the
 * console. Each tick runs between ServerTickEvent.Pre and Post; players fire PlayerLoggedIn/Out
 * (and, with the client on, the client's player's client ClientPlayerNetworkEvent.LoggingOut), a
 * block break BlockEvent.BreakEvent, block and item use go through ServerPlayerGameMode's NeoForge
 * hooks; a changed config file fires ModConfigEvent.Reloading; {@code stop} fires
 * ServerStoppingEvent, saves and stops.
 */
public final class NeoForgeServerHost {
    /** The registries in the order their RegisterEvent is posted (components before the items using them, blocks before items and block entity types). */
    private static final List<class_2378<?>> REGISTRATION_ORDER = List.of(
        class_7923.field_49658, class_7923.field_41175, class_7923.field_41178, class_7923.field_41181,
        class_7923.field_41177, class_7923.field_41187, class_7923.field_41189, class_7923.field_41157,
        class_7923.field_44687);

    private static final Map<ModConfig, FileTime> configTimes = new HashMap<>();

    private NeoForgeServerHost() {
    }

    static void run(Config metadata, StartOptions options) throws Exception {
        PrintStream out = System.out;
        ClassLoader loader = NeoForgeServerHost.class.getClassLoader();
        FMLPaths.setGameDir(options.gameDir());
        FMLEnvironment.dist = options.client() ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // Worlds and players of the Mojang-named classes, so that both names see them.
        MinecraftServer.worldFactory = ServerLevel::new;
        class_3222.interactionManagerFactory = ServerPlayerGameMode::new;

        List<UnmodifiableConfig> mods = metadata.get("mods");
        String modId = mods.get(0).get("modId");
        String version = mods.get(0).getOrElse("version", "0");
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(info(modId, version), modBus);
        ModList.get().add(container);
        // The mods the host itself plays (the game, the loader, and Cobblemon's stand-in).
        ModList.get().add(new ModContainer(info("minecraft", "1.21.1"), null));
        ModList.get().add(new ModContainer(info("neoforge", "21.1.77"), null));
        ModList.get().add(new ModContainer(info("cobblemon", "1.6.0+1.21.1"), null));

        ModScan scan = ModScan.scan(loader);
        List<String> modClasses = scan.classesWith(ModScan.MOD);
        if (modClasses.isEmpty()) {
            throw new IllegalStateException("no @Mod class on the class path for " + modId);
        }
        for (String cls : modClasses) {
            construct(Class.forName(cls, true, loader), modBus, container);
        }
        for (String cls : scan.classesWith(ModScan.SUBSCRIBER)) {
            subscribe(Class.forName(cls, false, loader), modBus);
        }

        for (ModConfig config : container.getConfigs()) {
            loadConfig(config, modBus, false);
        }
        for (class_2378<?> registry : REGISTRATION_ORDER) {
            modBus.post(new RegisterEvent(registry));
        }
        class_7923.freezeAll();
        modBus.post(new RegisterPayloadHandlersEvent());
        if (options.client()) {
            NeoForgeClient.setup(modBus);
        }

        MinecraftServer server = new MinecraftServer(options.worldDir(), HostWorlds.datapack(loader, options.worldDir()));
        server.console = out::println;
        ServerLifecycleHooks.setCurrentServer(server);
        HostWorlds.addDataRegistries(server);
        wireEvents(server, container, modBus);
        if (options.client()) {
            // In the same process as the server: the client joins as the first player, and logs
            // out (ClientPlayerNetworkEvent.LoggingOut) when that player leaves.
            host.client.HostClient.install(server, "neoforge");
        }
        runReloadListeners(server);
        host.HostCommands.register(server.method_3734().getDispatcher(), server, loader); // (J-A) the game's own commands (/reload), as on the Fabric start
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.method_3734().getDispatcher()));

        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        HostWorlds.createWorlds(server, options.seed());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        out.println(host.launch.HostMixins.summary()); // (added by J-A)
        out.println(host.HostRegistries.summary(modId)); // (added by J-A)
        out.println("neoforge server started: " + options.worldDir().toAbsolutePath().normalize());

        Console console = new Console(new NeoForgeSession(server), out);
        NeoForgeGameTests gameTests = new NeoForgeGameTests(loader, scan.classesWith(ModScan.GAME_TEST_HOLDER));
        console.register("gametest", "gametest [filter]: runs the registered game tests (those whose name contains the filter)",
            (c, args) -> gameTests.run(c, c.server(), args));
        console.register("reloadconfig", "reloadconfig: reads the mod's config files again (ModConfigEvent.Reloading)", (c, args) -> {
            for (ModConfig config : container.getConfigs()) {
                loadConfig(config, modBus, true);
                c.println("reloaded config " + config.getFileName());
            }
        });
        BufferedReader input = options.readInput()
            ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)) : null;
        console.run(options.scriptLines(), input);
    }

    private static IModInfo info(String modId, String version) {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getVersion() {
                return version;
            }
        };
    }

    /** Calls the @Mod class's constructor, giving each parameter it asks for: the mod bus, the container, the side. */
    private static void construct(Class<?> cls, IEventBus modBus, ModContainer container) throws ReflectiveOperationException {
        Constructor<?>[] constructors = cls.getDeclaredConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(cls.getName() + " must have exactly one constructor");
        }
        Constructor<?> c = constructors[0];
        Object[] args = new Object[c.getParameterCount()];
        Class<?>[] types = c.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = modBus;
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalStateException(cls.getName() + ": cannot give a constructor parameter of " + types[i]);
            }
        }
        c.setAccessible(true);
        try {
            c.newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("constructing " + cls.getName() + " failed", e.getCause());
        }
    }

    /** Registers an @EventBusSubscriber class's static listeners on its bus, if it is for this side. */
    private static void subscribe(Class<?> cls, IEventBus modBus) {
        EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
        if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
            return;
        }
        (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
    }

    /** Loads (or creates) a config file and posts Loading, or Reloading when it was loaded before. */
    private static void loadConfig(ModConfig config, IEventBus modBus, boolean reload) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        int corrected = config.load(FMLPaths.CONFIGDIR.get());
        if (corrected > 0 && reload) {
            System.out.println("config " + config.getFileName() + ": " + corrected + " value(s) corrected to their defaults");
        }
        try {
            configTimes.put(config, Files.getLastModifiedTime(file));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Event event = reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config);
        modBus.post(event);
    }

    /** A config file changed on disk since it was read: read it again (checked each tick, as NeoForge's file watcher). */
    private static void reloadChangedConfigs(ModContainer container, IEventBus modBus) {
        for (ModConfig config : container.getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            try {
                if (Files.exists(file) && !Files.getLastModifiedTime(file).equals(configTimes.get(config))) {
                    loadConfig(config, modBus, true);
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** NeoForge's game-bus events, run from the server's hooks. */
    private static void wireEvents(MinecraftServer server, ModContainer container, IEventBus modBus) {
        server.tickStartHooks.add(s -> {
            reloadChangedConfigs(container, modBus);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(s));
        });
        server.tickEndHooks.add(s -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(s)));
        // Cobblemon (stand-in) runs its battles' dispatches on each server tick, after the mods' tick. (added by J-E)
        server.tickEndHooks.add(s -> com.cobblemon.mod.common.battles.BattleRegistry.tick());
        // Cobblemon (stand-in) stops the battle of a player who disconnects. (added by J-E)
        server.method_3760().leaveListeners.add(player -> {
            var battle = com.cobblemon.mod.common.battles.BattleRegistry.getBattleByParticipatingPlayer(player);
            if (battle != null) battle.stop();
        });
        server.stoppingHooks.add(s -> NeoForge.EVENT_BUS.post(new ServerStoppingEvent(s)));
        server.stoppedHooks.add(s -> ServerLifecycleHooks.setCurrentServer(null));
        server.reloadHooks.add(NeoForgeServerHost::runReloadListeners);
        server.method_3760().joinListeners.add(player -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)));
        // (J-A) As on the Fabric start: players the stopping server disconnects (after ServerStoppingEvent)
        // are not logged out through the event any more; it is posted only while the server runs.
        server.method_3760().leaveListeners.add(player -> {
            if (server.method_3806()) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            }
        });
        net.minecraft.class_1657.interactEntityHook = (player, entity, hand) -> {
            var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(player, hand, entity));
            return event.isCanceled() ? (net.minecraft.class_1269) event.getCancellationResult() : net.minecraft.class_1269.field_5811;
        };
        net.minecraft.class_1657.attackEntityHook = (player, target) ->
            !NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(player, target)).isCanceled();
        class_3225.breakBlockHook = (world, player, pos, state, blockEntity) ->
            !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, BlockPos.of(pos), state, player)).isCanceled();
        // (J-N) A player hitting a block posts LeftClickBlock; a block item placing its block posts EntityPlaceEvent.
        class_3225.attackBlockHook = (world, player, pos) ->
            !NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, BlockPos.of(pos))).isCanceled();
        net.minecraft.class_1747.placeHook = (world, pos, state, player) ->
            !NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, BlockPos.of(pos), state, player)).isCanceled();
    }

    /** Posts AddReloadListenerEvent and runs its listeners over the server's datapack (at start and on /reload). */
    static void runReloadListeners(MinecraftServer server) {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (class_4080<?> listener : new ArrayList<>(event.getListeners())) {
            listener.reload(server.method_34864());
        }
    }
}
