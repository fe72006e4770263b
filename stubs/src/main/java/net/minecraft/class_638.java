// Stand-in for Minecraft's net.minecraft.client.world.ClientWorld (intermediary class_638): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * The client's copy of a world, filled by the host the way the server's packets would fill it:
 * blocks and block entities are copied from the server world with {@link #syncBlock} (the block
 * entity reads the server's update tag), and its clock is the server world's. Display ticks run the
 * blocks' randomDisplayTick; the particles they add are recorded (see {@link class_1937#drainEffects}).
 */
public class class_638 extends class_1937 {
    private final class_1937 source;

    /** A client view of the given (server) world: same key, dimension and seed. */
    public class_638(class_1937 source) {
        super(source.method_27983(), source.method_40134(), true, source.method_8412());
        this.source = source;
    }

    /** The world this view mirrors. */
    public class_1937 source() {
        return source;
    }

    /** getTime: the server world's time (kept in step by the time packets). */
    @Override
    public long method_8510() {
        return source.method_8510();
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public class_5455 method_30349() {
        return source.method_30349();
    }

    @Override
    protected class_2818 createChunk(int chunkX, int chunkZ) {
        return new class_2818(this, new class_1923(chunkX, chunkZ),
                new class_1992(source.method_22387(chunkX << 2, class_5742.method_33100(method_31607()), chunkZ << 2)));
    }

    /** A chunk is loaded on the client once a block of it was synced. */
    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return existingChunk(chunkX, chunkZ) != null;
    }

    @Override
    protected class_6880<class_1959> generatorBiome(int biomeX, int biomeY, int biomeZ) {
        return source.method_22387(biomeX, biomeY, biomeZ);
    }

    /** getPlayers: the client players in this world. */
    @Override
    public List<class_746> method_18456() {
        List<class_746> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (e instanceof class_746 p) players.add(p);
        }
        return players;
    }

    /**
     * Copies the block at the position from the source world (a block update packet): the state, and
     * the block entity filled from the server block entity's update tag (toInitialChunkDataNbt).
     * Returns the client block entity, or null when the block has none.
     */
    public class_2586 syncBlock(class_2338 pos) {
        class_2680 state = source.method_8320(pos);
        method_8652(pos, state, 3);
        class_2586 serverBe = source.method_8321(pos);
        class_2586 clientBe = method_8321(pos);
        if (serverBe != null && clientBe != null) {
            clientBe.method_31664(state);
            clientBe.method_58690(serverBe.method_16887(method_30349()), method_30349());
        }
        return clientBe;
    }

    /** Runs the block's randomDisplayTick at the position (what the client does for blocks near the player). */
    public void displayTick(class_2338 pos) {
        class_2680 state = method_8320(pos);
        state.method_26204().method_9496(state, this, pos, method_8409());
    }
}
