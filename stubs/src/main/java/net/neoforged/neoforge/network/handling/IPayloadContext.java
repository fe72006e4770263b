// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: not the real loader; only what the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player it came from (server side) or the local player (client side). */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the main thread (the host's only game thread: the work runs now). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
