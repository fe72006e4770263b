// Stand-in for Minecraft's net.minecraft.server.world.ServerLightingProvider (intermediary class_3227): not the real game; only what the mod calls.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** Lighting of a server world. The stand-in world works light out from the blocks whenever it is asked. */
public final class class_3227 {
    /** light: nothing is stored to rebuild, so the chunk is lit as soon as this is asked. */
    public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean excludeBlocks) {
        return CompletableFuture.completedFuture(chunk);
    }
}
