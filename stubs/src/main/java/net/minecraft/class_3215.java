// Stand-in for Minecraft's net.minecraft.server.world.ServerChunkManager (intermediary class_3215): not the real game; only what the mod calls.
package net.minecraft;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of which chunks of a server world are loaded: chunks within a ticket's radius, chunks
 * within view distance of a player, the overworld's spawn chunks, and chunks accessed since the last
 * tick (as a one-tick ticket would keep them).
 */
public final class class_3215 {
    /** Server view distance in chunks. */
    public static final int VIEW_DISTANCE = 10;
    /** Spawn chunk radius of the overworld. */
    public static final int SPAWN_CHUNK_RADIUS = 2;

    private record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument) {
    }

    private final class_3218 world;
    private final class_2794 generator;
    private final class_7138 noiseConfig;
    private final class_3227 lightingProvider = new class_3227();
    private final Set<Ticket> tickets = new LinkedHashSet<>();
    private final Set<Long> loaded = new HashSet<>();
    private final Set<Long> touched = new HashSet<>();

    public class_3215(class_3218 world, class_2794 generator, class_7138 noiseConfig) {
        this.world = world;
        this.generator = generator;
        this.noiseConfig = noiseConfig;
    }

    /** getChunkGenerator */
    public class_2794 method_12129() {
        return generator;
    }

    /** getNoiseConfig */
    public class_7138 method_41248() {
        return noiseConfig;
    }

    /** getLightingProvider */
    public class_3227 method_17293() {
        return lightingProvider;
    }

    /** addTicket: chunks within the radius of the position stay loaded until the same ticket is removed. */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        if (tickets.add(new Ticket(type, pos, radius, argument))) {
            markSquare(loaded, pos, radius);
        }
    }

    /** removeTicket: the chunks it held unload at the next tick unless something else holds them. */
    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.remove(new Ticket(type, pos, radius, argument));
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        long key = new class_1923(chunkX, chunkZ).toLong();
        return loaded.contains(key) || touched.contains(key) || isSpawnChunk(chunkX, chunkZ);
    }

    /** The overworld's spawn chunks stay loaded from the start, around wherever the spawn is now. */
    private boolean isSpawnChunk(int chunkX, int chunkZ) {
        if (!world.method_27983().equals(class_1937.field_25179)) {
            return false;
        }
        class_1923 spawn = new class_1923(world.method_43126());
        return Math.abs(chunkX - spawn.field_9181) <= SPAWN_CHUNK_RADIUS && Math.abs(chunkZ - spawn.field_9180) <= SPAWN_CHUNK_RADIUS;
    }

    /** A chunk was accessed: it counts as loaded until the next tick. */
    void touch(int chunkX, int chunkZ) {
        touched.add(new class_1923(chunkX, chunkZ).toLong());
    }

    /** Works out the loaded set again from tickets and players (once a tick; spawn chunks are always loaded). */
    public void tick() {
        loaded.clear();
        for (Ticket t : tickets) {
            markSquare(loaded, t.pos(), t.radius());
        }
        for (class_3222 player : world.method_18456()) {
            markSquare(loaded, new class_1923(player.method_24515()), VIEW_DISTANCE);
        }
        touched.clear();
    }

    private static void markSquare(Set<Long> into, class_1923 center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                into.add(new class_1923(center.field_9181 + dx, center.field_9180 + dz).toLong());
            }
        }
    }
}
