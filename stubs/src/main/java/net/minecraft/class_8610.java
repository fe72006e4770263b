// Stand-in for Minecraft's net.minecraft.server.network.ServerConfigurationNetworkHandler (intermediary class_8610): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.FabricServerConfigurationNetworkHandler;
import net.minecraft.server.MinecraftServer;

/**
 * One connection in the configuration phase: its queue of configuration tasks, run one at a time
 * (a task stays current until its key is completed; its packets go out through
 * {@link #method_14364}), and the payload types the client on the other end can receive. The
 * host creates it on join, fires the configure event, calls {@link #startTasks()}, and lets the
 * player into play once {@link #isFinished()}.
 */
public class class_8610 extends class_8609 implements FabricServerConfigurationNetworkHandler {
    private final Set<class_2960> clientChannels;
    private final Deque<class_8605> tasks = new ArrayDeque<>();
    private class_8605 current;

    /** @param clientChannels the payload types the client said it can receive */
    public class_8610(MinecraftServer server, class_2535 connection, GameProfile profile, Set<class_2960> clientChannels) {
        super(server, connection, profile);
        this.clientChannels = Set.copyOf(clientChannels);
    }

    public boolean canReceive(class_2960 id) {
        return clientChannels.contains(id);
    }

    @Override
    public synchronized void addTask(class_8605 task) {
        tasks.add(task);
    }

    @Override
    public synchronized void completeTask(class_8605.class_8606 key) {
        if (current == null || !current.method_52375().equals(key)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: "
                + (current == null ? null : current.method_52375()) + ", requested: " + key);
        }
        current = null;
        pollTask();
    }

    /** Host: runs the queued tasks (after the configure event). */
    public synchronized void startTasks() {
        pollTask();
    }

    private void pollTask() {
        if (!isConnectionOpen() || current != null) {
            return;
        }
        current = tasks.poll();
        if (current != null) {
            current.method_52376(this::method_14364);
        }
    }

    /** Connected, and every task done. */
    public synchronized boolean isFinished() {
        return isConnectionOpen() && current == null && tasks.isEmpty();
    }

    @Override
    protected synchronized void onDisconnected(class_2561 reason) {
        tasks.clear();
        current = null;
    }
}
