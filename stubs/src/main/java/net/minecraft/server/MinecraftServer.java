// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: not the real game; only what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_5455;
import net.minecraft.class_8609;
import net.minecraft.class_9383;

/**
 * The in-memory server. The host builds it with a world folder and a datapack resource manager,
 * adds its worlds ({@link #createWorld}), then drives it: {@link #tick()} runs queued tasks and
 * ticks every world, {@link #save()} writes player and world data, {@link #stop()} stops. All
 * console output (command feedback, chat and action-bar lines to players, broadcasts) goes
 * through {@link #log(String)} to the pluggable {@link #console}; packets sent to players go
 * through the pluggable {@link #packetSink}.
 */
public class MinecraftServer implements Executor {
    /** Operator level the server grants to operators (and to its own console). */
    public static final int OP_PERMISSION_LEVEL = 4;

    private final Path worldDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager;
    private final class_2170 commandManager = new class_2170();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final class_5455.class_6890 registryManager;
    private final class_1863 recipeManager = new class_1863();
    private final class_9383.class_9385 reloadableRegistries = new class_9383.class_9385();
    private class_3300 resourceManager;
    private class_3485 structureTemplateManager;
    private Thread serverThread = Thread.currentThread();
    private boolean running = true;
    private int ticks;

    /** Where every console line goes (command feedback, chat, action bar); System.out by default. */
    public Consumer<String> console = System.out::println;
    /** Where every packet sent to a client goes, after it is recorded on its handler; none by default. */
    public BiConsumer<class_8609, class_2596<?>> packetSink;
    /** Run at the start and end of every tick (the loader's tick events). */
    public final List<Consumer<MinecraftServer>> tickStartHooks = new ArrayList<>();
    public final List<Consumer<MinecraftServer>> tickEndHooks = new ArrayList<>();
    /** Run before and after each world's tick (the loader's world tick events). */
    public final List<Consumer<class_3218>> worldTickStartHooks = new ArrayList<>();
    public final List<Consumer<class_3218>> worldTickEndHooks = new ArrayList<>();
    /** Run by stop(): stopping before players and worlds are saved, stopped after. */
    public final List<Consumer<MinecraftServer>> stoppingHooks = new ArrayList<>();
    public final List<Consumer<MinecraftServer>> stoppedHooks = new ArrayList<>();
    /** Run by reloadResources() after the resource manager was replaced (the /reload). */
    public final List<Consumer<MinecraftServer>> reloadHooks = new ArrayList<>();

    /**
     * @param worldDir        the world folder (save paths are under it)
     * @param resourceManager the datapack resources (may be replaced by reloadResources)
     */
    public MinecraftServer(Path worldDir, class_3300 resourceManager) {
        this.worldDir = worldDir;
        this.resourceManager = resourceManager;
        this.registryManager = new class_5455.class_6890();
        this.playerManager = new class_3324(this);
        this.recipeManager.reload(resourceManager, registryManager);
        this.reloadableRegistries.reload(resourceManager, registryManager);
    }

    // ---- worlds ---------------------------------------------------------------------------

    /**
     * Creates (or returns) the world with this key, of that dimension type, filled by that
     * generator (the world keeps its saved data under this server's world folder).
     */
    public class_3218 createWorld(class_5321<class_1937> key, class_5321<class_2874> dimensionType, class_2794 generator, long seed) {
        return worlds.computeIfAbsent(key, k -> worldFactory.create(this, k, dimensionType, generator, seed));
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    // ---- managers -------------------------------------------------------------------------

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public class_9383.class_9385 method_58576() {
        return reloadableRegistries;
    }

    public class_3300 method_34864() {
        return resourceManager;
    }

    public class_3485 method_27727() {
        if (structureTemplateManager == null) {
            class_3300 resources = resourceManager;
            structureTemplateManager = new class_3485(id -> resources.method_14486(id).map(net.minecraft.class_3298::file).orElse(null));
        }
        return structureTemplateManager;
    }

    /** A path under the world folder ("." for ROOT). */
    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.getRelativePath()).normalize();
    }

    /**
     * The /reload: the resource manager is replaced, recipes and loot tables are read again, then
     * the reload hooks (the loader's data reload listeners) run. If one fails, the old resource
     * manager is put back and the failure thrown.
     */
    public void reloadResources(class_3300 newResources) {
        class_3300 oldResources = this.resourceManager;
        try {
            this.resourceManager = newResources;
            this.structureTemplateManager = null;
            recipeManager.reload(newResources, registryManager);
            reloadableRegistries.reload(newResources, registryManager);
            for (Consumer<MinecraftServer> hook : reloadHooks) {
                hook.accept(this);
            }
        } catch (RuntimeException failure) {
            // As in the game, a failed reload keeps the old datapack (recipes and loot tables too).
            this.resourceManager = oldResources;
            this.structureTemplateManager = null;
            recipeManager.reload(oldResources, registryManager);
            reloadableRegistries.reload(oldResources, registryManager);
            throw failure;
        }
    }

    // ---- operators and permissions --------------------------------------------------------

    public void addOperator(GameProfile profile) {
        operators.put(profile.getId(), OP_PERMISSION_LEVEL);
    }

    /** An operator at another level (an ops.json entry with its own "level", 1-4). */
    public void addOperator(GameProfile profile, int level) {
        operators.put(profile.getId(), level);
    }

    public void removeOperator(GameProfile profile) {
        operators.remove(profile.getId());
    }

    public int getPermissionLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    /** The console's own command source: operator level 4, output to the console. */
    public class_2168 getCommandSource() {
        class_3218 overworld = method_30002();
        return new class_2168(this, overworld, overworld == null ? new class_243(0, 0, 0) : overworld.method_43126().method_61082(),
                null, OP_PERMISSION_LEVEL, "Server", false, text -> log(text.getString()));
    }

    // ---- console --------------------------------------------------------------------------

    public void log(String line) {
        console.accept(line);
    }

    // ---- thread and tasks -----------------------------------------------------------------

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    /** The thread that ticks the server (the one that built it, unless the host says otherwise). */
    public void setServerThread(Thread thread) {
        this.serverThread = thread;
    }

    /** On the server thread the task runs now; from another thread it waits for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    // ---- lifecycle ------------------------------------------------------------------------

    public boolean method_3806() {
        return running;
    }

    public int method_3780() {
        return ticks;
    }

    /** One server tick: tasks, start hooks, every world (with its hooks), end hooks. */
    public void tick() {
        ticks++;
        runTasks();
        for (Consumer<MinecraftServer> hook : tickStartHooks) {
            hook.accept(this);
        }
        for (class_3218 world : new ArrayList<>(worlds.values())) {
            for (Consumer<class_3218> hook : worldTickStartHooks) {
                hook.accept(world);
            }
            world.tick();
            for (Consumer<class_3218> hook : worldTickEndHooks) {
                hook.accept(world);
            }
        }
        for (Consumer<MinecraftServer> hook : tickEndHooks) {
            hook.accept(this);
        }
    }

    /** Writes every online player's data and every world's saved data. */
    public void save() {
        playerManager.saveAllPlayerData();
        for (class_3218 world : worlds.values()) {
            world.save();
        }
    }

    /** Stops: running turns false, stopping hooks, players saved and removed, worlds saved, stopped hooks. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        for (Consumer<MinecraftServer> hook : stoppingHooks) {
            hook.accept(this);
        }
        playerManager.saveAllPlayerData();
        playerManager.disconnectAllPlayers();
        for (class_3218 world : worlds.values()) {
            world.save();
        }
        for (Consumer<MinecraftServer> hook : stoppedHooks) {
            hook.accept(this);
        }
    }

    // (added by H10) The class a start's worlds are made of: the NeoForge start makes the Mojang-named
    // ServerLevel (a class_3218), so its worlds answer to both names.
    public interface WorldFactory {
        class_3218 create(MinecraftServer server, class_5321<class_1937> key, class_5321<class_2874> dimensionType, class_2794 generator, long seed);
    }

    public static WorldFactory worldFactory = class_3218::new;
}
