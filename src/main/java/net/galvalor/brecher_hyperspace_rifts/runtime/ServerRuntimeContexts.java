/*
 * Keeps a process-wide registry that maps each server, by identity, to its one runtime context.
 * Lookups by level or player resolve that object's server and then use the server lookup. create
 * and removeLast bracket a context's life, and removal is allowed only after markStopping and a
 * passing empty-state check. Methods that touch the shared locator directly are synchronized on
 * the class.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerRuntimeContexts {
    private static final IdentityContextLocator<MinecraftServer, ServerRuntimeContext> CONTEXTS =
            new IdentityContextLocator<>();

    public static synchronized ServerRuntimeContext create(
            MinecraftServer server,
            RuntimeConfigSnapshot config,
            ReloadedContentSnapshot content,
            ReloadContentInputs reloadInputs
    ) {
        Objects.requireNonNull(server, "server");
        ServerRuntimeContext context = new ServerRuntimeContext(
                server, config, content, reloadInputs);
        CONTEXTS.create(server, context);
        return context;
    }

    public static synchronized ServerRuntimeContext require(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        return CONTEXTS.require(server);
    }

    /**
     * Not synchronized itself; it resolves method_8503() and delegates to the synchronized
     * require(MinecraftServer), and a null result fails with "level server".
     */
    public static ServerRuntimeContext require(class_3218 level) {
        Objects.requireNonNull(level, "level");
        return require(Objects.requireNonNull(level.method_8503(), "level server"));
    }

    public static ServerRuntimeContext require(class_3222 player) {
        Objects.requireNonNull(player, "player");
        return require(Objects.requireNonNull(player.method_5682(), "player server"));
    }

    public static synchronized Optional<ServerRuntimeContext> find(MinecraftServer server) {
        return CONTEXTS.find(server);
    }

    /**
     * Returns empty when no server is registered and throws with the count when there are two or
     * more; with exactly one, it returns the first element of the snapshot.
     */
    public static synchronized Optional<ServerRuntimeContext> onlyActive() {
        if (CONTEXTS.size() == 0) return Optional.empty();
        if (CONTEXTS.size() != 1) {
            throw new IllegalStateException("ambiguous runtime context: "
                    + CONTEXTS.size() + " servers");
        }
        return Optional.of(CONTEXTS.snapshot().getFirst());
    }

    /**
     * Order matters: require throws for an unknown server, then the phase check runs, then the
     * empty-state check, and only after both pass is the entry removed; either failure leaves the
     * context registered.
     */
    public static synchronized void removeLast(MinecraftServer server) {
        ServerRuntimeContext context = require(server);
        if (context.phase() != ServerRuntimeContext.Phase.STOPPING) {
            throw new IllegalStateException("context must be stopping before removal");
        }
        context.assertEmptyForRemoval();
        CONTEXTS.remove(server, context);
    }

    public static synchronized int size() {
        return CONTEXTS.size();
    }

    private ServerRuntimeContexts() { }
}
