/*
 * Heals the Cobblemon party of an incursion member, falling back to a restore queue in
 * IncursionRestoreData when the player is offline or the heal throws. restore() heals right away
 * or queues; retryOnLogin() heals a queued player and clears the entry only after the heal
 * succeeds. Healing and queuing go through replaceable ports that default to the Cobblemon party
 * heal and IncursionRestoreData, but retryOnLogin reads and clears IncursionRestoreData directly.
 * Every method runs threadCheck first.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import com.cobblemon.mod.common.Cobblemon;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.persistence.IncursionRestoreData;

public final class PartyRestorationService {
    private final MinecraftServer server;
    private final Runnable threadCheck;
    /**
     * Both ports can be swapped with the setters below; a replaced queuePort is not used by
     * retryOnLogin.
     */
    private Consumer<class_3222> healPort;
    private RestoreQueue queuePort;

    @FunctionalInterface
    public interface RestoreQueue {
        void queue(UUID playerId);
    }

    public PartyRestorationService(MinecraftServer server, Runnable threadCheck) {
        this.server = Objects.requireNonNull(server, "server");
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
        this.healPort = player -> Cobblemon.INSTANCE.getStorage().getParty(player).heal();
        this.queuePort = playerId -> IncursionRestoreData.get(server).queueRestore(playerId);
    }

    public void healOnline(final class_3222 player) {
        this.threadCheck.run();
        // No fallback here: a null player throws, and any heal failure propagates to the caller.
        this.healPort.accept(Objects.requireNonNull(player, "player"));
    }

    public void restore(final UUID playerId) {
        this.threadCheck.run();
        // A null result means the player is not online, so the restore is queued.
        final class_3222 online = this.server.method_3760().method_14602(playerId);
        if (online == null) {
            this.queuePort.queue(playerId);
            return;
        }
        try {
            this.healPort.accept(online);
        } catch (final Throwable failure) {
            Constants.LOG.warn("[S12-TERMINAL] online party heal failed for player {} "
                + "(enqueuing for next-login retry)", playerId, failure);
            this.queuePort.queue(playerId);
        }
    }

    public void retryOnLogin(final class_3222 player) {
        this.threadCheck.run();
        final IncursionRestoreData restore = IncursionRestoreData.get(this.server);
        // A player with no queued restore is left untouched.
        if (!restore.isQueued(player.method_5667())) {
            return;
        }
        try {
            this.healPort.accept(player);
            // Cleared only after the heal returns; if the heal throws, the entry stays queued.
            restore.clearRestore(player.method_5667());
        } catch (final Throwable failure) {
            Constants.LOG.error("[S13] offline Pillar-10 restore heal failed for {} (retained for retry)",
                    player.method_5667(), failure);
        }
    }

    public Consumer<class_3222> healPort() {
        this.threadCheck.run();
        return this.healPort;
    }

    public void healPort(final Consumer<class_3222> replacement) {
        this.threadCheck.run();
        this.healPort = Objects.requireNonNull(replacement, "replacement");
    }

    public RestoreQueue queuePort() {
        this.threadCheck.run();
        return this.queuePort;
    }

    public void queuePort(final RestoreQueue replacement) {
        this.threadCheck.run();
        this.queuePort = Objects.requireNonNull(replacement, "replacement");
    }
}
