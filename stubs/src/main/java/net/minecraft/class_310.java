// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (intermediary class_310): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.authlib.GameProfile;

/**
 * The client, in the same process as the server (as in single player). The host makes one, joins it
 * to a world with a player mirroring the server's, and drives it: opens screens, clicks their
 * buttons, draws screens and the HUD into images, renders block entities and entities into recording
 * vertex consumers. Tasks given to {@link #execute} from another thread wait for {@link #runTasks}.
 */
public class class_310 {
    private static class_310 instance;

    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_898 entityRenderDispatcher;
    private class_634 networkHandler;
    private int scaledWidth = 427;
    private int scaledHeight = 240;

    /** options */
    public final class_315 field_1690 = new class_315();
    /** inGameHud */
    public final class_329 field_1705 = new class_329();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** gameRenderer */
    public final class_757 field_1773 = new class_757();
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;

    public class_310() {
        this.entityRenderDispatcher = new class_898(field_1773.method_19418());
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getNetworkHandler: null when not connected. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** Runs the task now on the client thread, or queues it from another thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** Runs the queued tasks. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    // ---- connection ------------------------------------------------------------------------

    /**
     * Joins a world: a client world mirroring the server world and a client player with the server
     * player's profile, placed where it is. Returns the client player.
     */
    public class_746 joinWorld(class_1937 serverWorld, class_1297 serverPlayer, GameProfile profile) {
        this.networkHandler = new class_634();
        networkHandler.addPlayer(profile);
        this.field_1687 = new class_638(serverWorld);
        this.field_1724 = new class_746(this, field_1687, profile);
        field_1724.mirror(serverPlayer);
        field_1687.method_8649(field_1724);
        followPlayer();
        return field_1724;
    }

    /** Moves to another world (a respawn or dimension change): a new client world, the same player. */
    public void changeWorld(class_1937 serverWorld, class_1297 serverPlayer) {
        this.field_1687 = new class_638(serverWorld);
        field_1724.setWorld(field_1687);
        field_1724.mirror(serverPlayer);
        field_1687.method_8649(field_1724);
        followPlayer();
    }

    /** Leaves the world: screen closed, world, player and connection dropped. */
    public void disconnect() {
        method_1507(null);
        field_1705.clear();
        this.field_1687 = null;
        this.field_1724 = null;
        this.networkHandler = null;
    }

    /** Puts the camera at the player's eyes with the player's angles. */
    public void followPlayer() {
        if (field_1724 != null) {
            field_1773.method_19418().update(new class_243(field_1724.method_23317(), field_1724.method_23318() + 1.62,
                    field_1724.method_23321()), field_1724.method_36454(), field_1724.method_36455());
        }
    }

    /** A client tick: queued tasks run, the HUD counts down. */
    public void tick() {
        runTasks();
        field_1705.tick();
    }

    // ---- screens ---------------------------------------------------------------------------

    /** setScreen: the old screen is removed, the new one is initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) {
            old.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, scaledWidth, scaledHeight);
        }
    }

    /** Sets the scaled window size (GUI pixels); an open screen is initialised again at the new size. */
    public void setWindowSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
        if (field_1755 != null) {
            field_1755.method_25423(this, width, height);
        }
    }

    /** A blank drawing of the window's scaled size at the given pixel scale. */
    public class_332 newDrawContext(int pixelScale) {
        return new class_332(scaledWidth, scaledHeight, pixelScale);
    }

    /** Draws the open screen (if any) into the context with the mouse at the given point. */
    public void renderScreen(class_332 context, int mouseX, int mouseY, float tickDelta) {
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, tickDelta);
        }
    }

    // ---- world rendering -------------------------------------------------------------------

    /** The render context block entity renderers are made with. */
    public class_5614.class_5615 blockEntityRendererContext() {
        return new class_5614.class_5615(field_1772);
    }

    /** The render context entity renderers are made with. */
    public class_5617.class_5618 entityRendererContext() {
        return new class_5617.class_5618(entityRenderDispatcher, field_1772);
    }

    /**
     * Renders a block entity with the renderer registered for its type, the matrices moved from the
     * camera to the block, the packed light of the block's world light. False when no renderer is
     * registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderBlockEntity(class_2586 blockEntity, float tickDelta, class_4597 consumers) {
        class_5614 factory = class_5616.get((class_2591) blockEntity.method_11017());
        if (factory == null) {
            return false;
        }
        class_827 renderer = factory.create(blockEntityRendererContext());
        class_4587 matrices = new class_4587();
        class_243 cam = field_1773.method_19418().method_19326();
        class_2338 pos = blockEntity.method_11016();
        matrices.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
        int light = blockEntity.method_10997() == null ? class_765.method_23687(15, 15)
                : class_765.method_23687(blockEntity.method_10997().method_8314(class_1944.field_9282, pos),
                        blockEntity.method_10997().method_8314(class_1944.field_9284, pos));
        renderer.method_3569(blockEntity, tickDelta, matrices, consumers, light, class_4608.field_21444);
        return true;
    }

    /** Renders an entity with a renderer made by the factory, the matrices moved from the camera to the entity. */
    public <T extends class_1297> void renderEntity(T entity, class_5617<T> factory, float tickDelta, class_4597 consumers) {
        class_897<T> renderer = factory.create(entityRendererContext());
        class_4587 matrices = new class_4587();
        class_243 cam = field_1773.method_19418().method_19326();
        matrices.method_22904(entity.method_23317() - cam.field_1352, entity.method_23318() - cam.field_1351, entity.method_23321() - cam.field_1350);
        renderer.method_3936(entity, entity.method_36454(), tickDelta, matrices, consumers, class_765.method_23687(15, 15));
    }
}
