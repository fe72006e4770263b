// Stand-in for Minecraft's net.minecraft.world.World (intermediary class_1937): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * An in-memory world: chunks of block states and biomes, block entities, entities by UUID and id,
 * time, a world border and a spawn point. Particles and sounds are recorded (not drawn) so a host can
 * print them.
 */
public abstract class class_1937 implements class_1922, net.minecraft.world.level.Level { // (H10: Mojang name)
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));

    /** isClient */
    public final boolean field_9236;

    private final class_5321<class_1937> registryKey;
    private final class_6880<class_2874> dimensionEntry;
    private final class_2874 dimensionType;
    private final long seed;
    private final class_5819 random;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Map<UUID, class_1297> entitiesByUuid = new LinkedHashMap<>();
    private final Map<Integer, class_1297> entitiesById = new HashMap<>();
    private final class_2784 worldBorder = new class_2784();
    private final List<String> effects = new ArrayList<>();
    private class_2338 spawnPos = class_2338.field_10980;
    private long time;

    protected class_1937(class_5321<class_1937> registryKey, class_6880<class_2874> dimensionEntry, boolean isClient, long seed) {
        this.registryKey = registryKey;
        this.dimensionEntry = dimensionEntry;
        this.dimensionType = dimensionEntry.value();
        this.field_9236 = isClient;
        this.seed = seed;
        this.random = class_5819.method_43049(seed);
    }

    // ---- identity, time --------------------------------------------------------------------

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getDimensionEntry */
    public class_6880<class_2874> method_40134() {
        return dimensionEntry;
    }

    /** isClient */
    public boolean method_8608() {
        return field_9236;
    }

    /** getTime: ticks this world has run. */
    public long method_8510() {
        return time;
    }

    /** Advances the world clock by one tick (called from the world's tick). */
    protected void advanceTime() {
        time++;
    }

    /** Sets the world clock (when a saved world is loaded). */
    public void setTime(long time) {
        this.time = time;
    }

    /** getSeed */
    public long method_8412() {
        return seed;
    }

    /** getRandom */
    public class_5819 method_8409() {
        return random;
    }

    /** getServer: null on a client world. */
    public abstract net.minecraft.server.MinecraftServer method_8503();

    /** getRegistryManager */
    public abstract class_5455 method_30349();

    /** getWorldBorder */
    public class_2784 method_8621() {
        return worldBorder;
    }

    /** getSpawnPos */
    public class_2338 method_43126() {
        return spawnPos;
    }

    /** setSpawnPos */
    public void setSpawnPos(class_2338 pos) {
        this.spawnPos = pos.method_10062();
    }

    // ---- height --------------------------------------------------------------------------

    @Override
    public int method_31607() {
        return dimensionType.minY();
    }

    @Override
    public int method_31600() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean isOutOfHeightLimit(int y) {
        return y < method_31607() || y >= method_31600();
    }

    // ---- chunks --------------------------------------------------------------------------

    /** Makes the chunk at chunk coordinates when it is first needed (generation on a server world). */
    protected abstract class_2818 createChunk(int chunkX, int chunkZ);

    /** Called when a chunk is accessed, so a server world can count it as loaded. */
    protected void onChunkAccessed(class_2818 chunk) {
    }

    /** getChunk (chunk coordinates): the chunk, made on first access. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        long key = new class_1923(chunkX, chunkZ).toLong();
        class_2818 chunk = chunks.get(key);
        if (chunk == null) {
            chunk = createChunk(chunkX, chunkZ);
            chunks.put(key, chunk);
        }
        onChunkAccessed(chunk);
        return chunk;
    }

    /** getWorldChunk: the chunk holding a block position. */
    public class_2818 getWorldChunk(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** The chunk if it has been made, without making it. */
    protected class_2818 existingChunk(int chunkX, int chunkZ) {
        return chunks.get(new class_1923(chunkX, chunkZ).toLong());
    }

    protected Collection<class_2818> allChunks() {
        return chunks.values();
    }

    /** isChunkLoaded (block position) */
    public boolean method_22340(class_2338 pos) {
        return isChunkLoaded(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** isChunkLoaded (chunk coordinates) */
    public abstract boolean isChunkLoaded(int chunkX, int chunkZ);

    // ---- blocks --------------------------------------------------------------------------

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (isOutOfHeightLimit(pos.method_10264())) {
            return class_2246.field_10124.method_9564();
        }
        return getWorldChunk(pos).method_8320(pos);
    }

    /** getFluidState: still water or lava where those blocks stand, else empty. */
    public class_3610 method_8316(class_2338 pos) {
        return class_3610.of(method_8320(pos));
    }

    /** isAir */
    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    /**
     * setBlockState: stores the state; the old block's onStateReplaced runs (which removes its block
     * entity), and a block that provides a block entity gets a new one. False when out of the build
     * height or nothing changed.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (isOutOfHeightLimit(pos.method_10264())) {
            return false;
        }
        pos = pos.method_10062();
        class_2818 chunk = getWorldChunk(pos);
        class_2680 old = chunk.setBlockStateRaw(pos, state);
        if (old.equals(state)) {
            return false;
        }
        if (!field_9236) {
            old.onStateReplaced(this, pos, state, false);
        }
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 existing = chunk.method_8321(pos);
            if (existing == null || !old.method_27852(state.method_26204())) {
                class_2586 created = provider.method_10123(pos, state);
                if (created != null) {
                    addBlockEntity(created);
                }
            } else {
                existing.method_31664(state);
            }
        }
        return true;
    }

    /** removeBlock: sets air. */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** breakBlock */
    public boolean method_22352(class_2338 pos, boolean drop) {
        return method_30093(pos, drop, null, 512);
    }

    /** breakBlock (with the breaking entity): air takes the block's place; false when it was air. Nothing is dropped (the stand-in has no block drops here). */
    public boolean method_30093(class_2338 pos, boolean drop, class_1297 breakingEntity, int maxUpdateDepth) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** updateListeners: the stand-in has no renderer or packet listener to tell. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        if (isOutOfHeightLimit(pos.method_10264())) {
            return null;
        }
        return getWorldChunk(pos).method_8321(pos);
    }

    /** addBlockEntity: stores it at its position with this world set. */
    public void addBlockEntity(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016();
        if (isOutOfHeightLimit(pos.method_10264())) {
            return;
        }
        blockEntity.method_31662(this);
        getWorldChunk(pos).addBlockEntity(blockEntity);
    }

    /** markDirty (block position): the chunk holding it must be saved. */
    public void method_8524(class_2338 pos) {
        if (!isOutOfHeightLimit(pos.method_10264())) {
            getWorldChunk(pos).method_12008(true);
        }
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        if (isOutOfHeightLimit(pos.method_10264())) {
            return;
        }
        getWorldChunk(pos).method_12041(pos);
    }

    // ---- heightmaps, biomes, light -------------------------------------------------------

    /** getTopY (heightmap): one above the highest counted block of a loaded column; bottom Y when unloaded. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        if (!isChunkLoaded(x >> 4, z >> 4)) {
            return method_31607();
        }
        return method_8497(x >> 4, z >> 4).sampleHeightmap(type, x, z) + 1;
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        int y = Math.max(method_31607(), Math.min(method_31600() - 1, pos.method_10264()));
        return getWorldChunk(pos).getBiomeForNoiseGen(class_5742.method_33100(pos.method_10263()),
                class_5742.method_33100(y), class_5742.method_33100(pos.method_10260()));
    }

    /** getGeneratorStoredBiome (quart coordinates): the stored biome when the chunk exists, else the generator's. */
    public class_6880<class_1959> method_22387(int biomeX, int biomeY, int biomeZ) {
        class_2818 chunk = existingChunk(biomeX >> 2, biomeZ >> 2);
        if (chunk != null) {
            int minQ = class_5742.method_33100(method_31607());
            int maxQ = class_5742.method_33100(method_31600() - 1);
            return chunk.getBiomeForNoiseGen(biomeX, Math.max(minQ, Math.min(maxQ, biomeY)), biomeZ);
        }
        return generatorBiome(biomeX, biomeY, biomeZ);
    }

    /** The biome the world's generator gives at quart coordinates. */
    protected abstract class_6880<class_1959> generatorBiome(int biomeX, int biomeY, int biomeZ);

    /** isSkyVisible: no non-air block above the position up to the top of the world. */
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13194, pos.method_10263(), pos.method_10260());
    }

    /**
     * getLightLevel: sky light is 15 under open sky and 0 otherwise; block light is the brightest
     * luminance of the blocks around, less one per block of taxicab distance (light does not bend
     * around walls in the stand-in).
     */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) {
            return method_8311(pos) ? 15 : 0;
        }
        int best = 0;
        int r = 14;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist > r || 15 - dist <= best) continue;
                    class_2338 p = new class_2338(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz);
                    if (isOutOfHeightLimit(p.method_10264())) continue;
                    class_2818 chunk = existingChunk(p.method_10263() >> 4, p.method_10260() >> 4);
                    if (chunk == null) continue;
                    int lum = chunk.method_8320(p).method_26213() - dist;
                    if (lum > best) best = lum;
                }
            }
        }
        return best;
    }

    // ---- entities ------------------------------------------------------------------------

    /** spawnEntity: adds the entity; false when one with its UUID is already here or it was removed. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481()) {
            return false;
        }
        class_1297 present = entitiesByUuid.get(entity.method_5667());
        if (present != null && !present.method_31481()) {
            return false;
        }
        entitiesByUuid.put(entity.method_5667(), entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Takes an entity out of this world without removing it (it moves to another world). */
    public void removeEntityForTransfer(class_1297 entity) {
        entitiesByUuid.remove(entity.method_5667(), entity);
        entitiesById.remove(entity.getId(), entity);
    }

    /** Entities present and not removed, in the order they were added. */
    protected List<class_1297> liveEntities() {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entitiesByUuid.values()) {
            if (!e.method_31481()) out.add(e);
        }
        return out;
    }

    /** Drops removed entities from the lookups. */
    protected void purgeRemovedEntities() {
        entitiesByUuid.values().removeIf(class_1297::method_31481);
        entitiesById.values().removeIf(class_1297::method_31481);
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        class_1297 e = entitiesById.get(id);
        return e == null || e.method_31481() ? null : e;
    }

    /** Entity by UUID, or null. */
    protected class_1297 entityByUuid(UUID uuid) {
        class_1297 e = entitiesByUuid.get(uuid);
        return e == null || e.method_31481() ? null : e;
    }

    /** getEntitiesByClass: entities of the class whose box meets the box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (type.isInstance(e) && e.method_5829().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** getNonSpectatingEntities */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> !e.method_7325());
    }

    /** getPlayers */
    public abstract List<? extends class_1657> method_18456();

    // ---- particles, sounds ---------------------------------------------------------------

    /** Records an effect line for the host to print. */
    protected void recordEffect(String line) {
        effects.add(line);
        if (effects.size() > 10_000) effects.removeFirst();
    }

    /** Returns and clears the recorded particle and sound lines. */
    public List<String> drainEffects() {
        List<String> out = new ArrayList<>(effects);
        effects.clear();
        return out;
    }

    /** addParticle (a client-side particle): recorded. */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        recordEffect(String.format(java.util.Locale.ROOT, "particle %s %.2f %.2f %.2f", particle.describe(), x, y, z));
    }

    /** playSound (at a block, except for the given player): recorded. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch, false);
    }

    /** playSound (at a point): recorded. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        recordEffect(String.format(java.util.Locale.ROOT, "sound %s %s %.2f %.2f %.2f volume %.2f pitch %.2f",
                sound, category.name(), x, y, z, volume, pitch));
    }

    // ---- explosions ----------------------------------------------------------------------

    /** createExplosion: runs explode() (collects blocks, damages entities), then breaks the blocks left in its list. */
    public class_1927 method_8437(class_1297 entity, double x, double y, double z, float power, class_7867 sourceType) {
        class_1927 explosion = new class_1927(this, entity, x, y, z, power, sourceType != null);
        explosion.explode();
        explosion.affectWorld();
        return explosion;
    }

    /** The damage an explosion deals to the entities it reaches ("player_explosion" when a player caused it). */
    public class_1282 explosionDamage(class_1927 explosion, class_1297 attacker) {
        return new class_1282(attacker instanceof class_1657 ? "player_explosion" : "explosion");
    }

    /** World.ExplosionSourceType */
    public enum class_7867 {
        /** TNT: breaks blocks. */
        field_40891
    }
}
