// Stand-in for Minecraft's net.minecraft.server.world.ServerWorld (intermediary class_3218): not the real game; only what the mod calls.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * A server world: the in-memory world of {@link class_1937} plus chunk generation and loading
 * ({@link class_3215}), saved data kept under {@code <folder>/data} ({@link class_26}), changed chunks
 * kept under {@code <folder>/chunks} (blocks and block entities), the entities other than players kept
 * per chunk under {@code <folder>/entities} (read back when their chunk is made or found loaded), and a
 * tick that runs entities and ticking block entities.
 */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_2794 generator;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager;
    private final Path chunkFolder;
    private final Path entityFolder;

    /**
     * @param server        the server that owns the world
     * @param registryKey   the world's key (e.g. {@link class_1937#field_25179})
     * @param dimensionType the dimension type's key; its build limits are the generator's
     *                      (minimum Y and world height)
     * @param generator     fills new chunks and gives their biomes
     * @param seed          the world seed
     * Saved data lives in {@code <world folder>/data} for the overworld and in
     * {@code <world folder>/dimensions/<namespace>/<path>/data} for other worlds.
     */
    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, class_5321<class_2874> dimensionType,
                      class_2794 generator, long seed) {
        super(registryKey, new class_6880.class_6883<>(dimensionType, new class_2874(generator.method_33730(), generator.method_12104())),
                false, seed);
        this.server = server;
        this.generator = generator;
        this.chunkManager = new class_3215(this, generator, new class_7138(seed));
        this.persistentStateManager = new class_26(saveFolder(server, registryKey).resolve("data"), server::method_30611);
        this.chunkFolder = saveFolder(server, registryKey).resolve("chunks");
        this.entityFolder = saveFolder(server, registryKey).resolve("entities");
        setSpawnPos(new class_2338(0, generator.method_16397(0, 0, class_2902.class_2903.field_13194, this,
                chunkManager.method_41248()), 0));
        if (isOverworld()) {
            loadLevelTime();
        }
    }

    private boolean isOverworld() {
        return method_27983().equals(field_25179);
    }

    /** The world folder's level.dat, which keeps the game time ("Data"/"Time"). */
    private Path levelDat() {
        return server.method_27050(class_5218.field_24188).resolve("level.dat");
    }

    private void loadLevelTime() {
        Path file = levelDat();
        if (java.nio.file.Files.isRegularFile(file)) {
            try {
                setTime(class_2507.readCompressed(file).method_10562("Data").method_10537("Time"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("could not read " + file, e);
            }
        }
    }

    private void saveLevelTime() {
        Path file = levelDat();
        try {
            class_2487 root = java.nio.file.Files.isRegularFile(file) ? class_2507.readCompressed(file) : new class_2487();
            class_2487 data = root.method_10562("Data");
            data.method_10544("Time", method_8510());
            root.method_10566("Data", data);
            java.nio.file.Files.createDirectories(file.getParent());
            class_2507.writeCompressed(root, file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException("could not write " + file, e);
        }
    }

    /** getTime: every world keeps the overworld's game time, as in the game. */
    @Override
    public long method_8510() {
        if (!isOverworld()) {
            class_3218 overworld = server.method_30002();
            if (overworld != null && overworld != this) {
                return overworld.method_8510();
            }
        }
        return super.method_8510();
    }

    private static Path saveFolder(MinecraftServer server, class_5321<class_1937> key) {
        Path root = server.method_27050(class_5218.field_24188);
        if (key.equals(field_25179)) {
            return root;
        }
        class_2960 id = key.method_29177();
        return root.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    /** getChunkManager */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** getPersistentStateManager */
    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** getStructureTemplateManager: the server's. */
    public class_3485 method_14183() {
        return server.method_27727();
    }

    // ---- chunks ----------------------------------------------------------------------

    /** A chunk saved before is read back from its file; any other is generated. */
    @Override
    protected class_2818 createChunk(int chunkX, int chunkZ) {
        class_2818 chunk = new class_2818(this, new class_1923(chunkX, chunkZ), generator.getBiomeSource());
        Path file = chunkFile(chunkX, chunkZ);
        if (java.nio.file.Files.isRegularFile(file)) {
            try {
                readChunk(chunk, class_2507.readCompressed(file));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("could not read chunk " + file, e);
            }
        } else {
            generator.generate(chunk, method_8412(), chunkManager.method_41248());
        }
        chunk.method_12008(false);
        loadEntities(chunkX, chunkZ);
        return chunk;
    }

    private Path entityFile(int chunkX, int chunkZ) {
        return entityFolder.resolve("c." + chunkX + "." + chunkZ + ".dat");
    }

    /** The entities saved with the chunk ("entities": each with its type "id") join this world. */
    private void loadEntities(int chunkX, int chunkZ) {
        Path file = entityFile(chunkX, chunkZ);
        if (!java.nio.file.Files.isRegularFile(file)) return;
        try {
            for (class_2520 e : class_2507.readCompressed(file).method_10554("entities", class_2520.COMPOUND_TYPE)) {
                class_1299.method_5892((class_2487) e, this).ifPresent(this::method_8649);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException("could not read entities " + file, e);
        }
    }

    /**
     * Writes the entities (players aside) of every made chunk to its entity file, and deletes the file
     * of a made chunk that has none left.
     */
    private void saveEntities() {
        for (class_1297 e : liveEntities()) {
            if (!(e instanceof class_1657)) {
                method_8497((int) Math.floor(e.method_23317()) >> 4, (int) Math.floor(e.method_23321()) >> 4);
            }
        }
        java.util.Map<Long, class_2499> byChunk = new java.util.HashMap<>();
        for (class_1297 e : liveEntities()) {
            if (e instanceof class_1657) continue;
            class_2487 nbt = new class_2487();
            if (!e.method_5662(nbt)) continue;
            long key = new class_1923((int) Math.floor(e.method_23317()) >> 4, (int) Math.floor(e.method_23321()) >> 4).toLong();
            byChunk.computeIfAbsent(key, k -> new class_2499()).add(nbt);
        }
        for (class_2818 chunk : new ArrayList<>(allChunks())) {
            class_1923 pos = chunk.getPos();
            Path file = entityFile(pos.field_9181, pos.field_9180);
            class_2499 list = byChunk.get(pos.toLong());
            try {
                if (list == null) {
                    java.nio.file.Files.deleteIfExists(file);
                    continue;
                }
                class_2487 root = new class_2487();
                root.method_10566("entities", list);
                java.nio.file.Files.createDirectories(entityFolder);
                class_2507.writeCompressed(root, file);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("could not save entities " + file, e);
            }
        }
    }

    private Path chunkFile(int chunkX, int chunkZ) {
        return chunkFolder.resolve("c." + chunkX + "." + chunkZ + ".dat");
    }

    /**
     * The chunk as NBT: "sections" (non-empty ones: "Y" index, "palette" of {Name, Properties},
     * "data" palette index per block) and "block_entities" (each with id, x, y, z).
     */
    private class_2487 writeChunk(class_2818 chunk) {
        class_2487 root = new class_2487();
        class_2499 sections = new class_2499();
        class_2826[] array = chunk.method_12006();
        for (int i = 0; i < array.length; i++) {
            class_2826 section = array[i];
            if (section == null || section.method_38292()) continue;
            java.util.List<class_2680> palette = new ArrayList<>();
            java.util.Map<class_2680, Integer> index = new java.util.HashMap<>();
            int[] data = new int[4096];
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2680 state = section.getBlockState(x, y, z);
                        Integer id = index.get(state);
                        if (id == null) {
                            id = palette.size();
                            palette.add(state);
                            index.put(state, id);
                        }
                        data[(y * 16 + z) * 16 + x] = id;
                    }
                }
            }
            class_2487 s = new class_2487();
            s.method_10569("Y", i);
            class_2499 paletteNbt = new class_2499();
            for (class_2680 state : palette) paletteNbt.add(class_3499.stateToNbt(state));
            s.method_10566("palette", paletteNbt);
            s.method_10566("data", new class_2495(data));
            sections.add(s);
        }
        root.method_10566("sections", sections);
        class_2499 blockEntities = new class_2499();
        for (class_2586 be : chunk.method_12214().values()) {
            blockEntities.add(be.method_38242(method_30349()));
        }
        root.method_10566("block_entities", blockEntities);
        return root;
    }

    private void readChunk(class_2818 chunk, class_2487 root) {
        class_2826[] array = chunk.method_12006();
        int x0 = chunk.getPos().field_9181 << 4;
        int z0 = chunk.getPos().field_9180 << 4;
        for (class_2520 e : root.method_10554("sections", class_2520.COMPOUND_TYPE)) {
            class_2487 s = (class_2487) e;
            int i = s.method_10550("Y");
            if (i < 0 || i >= array.length) continue;
            java.util.List<class_2680> palette = new ArrayList<>();
            for (class_2520 p : s.method_10554("palette", class_2520.COMPOUND_TYPE)) {
                palette.add(class_3499.stateFromNbt((class_2487) p));
            }
            int[] data = s.get("data") instanceof class_2495 a ? a.getIntArray() : new int[0];
            int baseY = chunk.method_31607() + i * 16;
            for (int n = 0; n < data.length && n < 4096; n++) {
                int id = data[n];
                if (id < 0 || id >= palette.size()) continue;
                class_2680 state = palette.get(id);
                if (state.method_26215()) continue;
                chunk.setBlockStateRaw(new class_2338(x0 + (n & 15), baseY + (n >> 8), z0 + ((n >> 4) & 15)), state);
            }
        }
        for (class_2520 e : root.method_10554("block_entities", class_2520.COMPOUND_TYPE)) {
            class_2487 nbt = (class_2487) e;
            class_2338 pos = new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z"));
            class_2586 be = class_2586.method_11005(pos, chunk.method_8320(pos), nbt, method_30349());
            if (be != null) {
                be.method_31662(this);
                chunk.addBlockEntity(be);
            }
        }
    }

    @Override
    protected void onChunkAccessed(class_2818 chunk) {
        chunkManager.touch(chunk.getPos().field_9181, chunk.getPos().field_9180);
    }

    /** A loaded chunk not made yet that has saved entities is made now, so its entities are in the world. */
    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        boolean loaded = chunkManager.isChunkLoaded(chunkX, chunkZ);
        if (loaded && existingChunk(chunkX, chunkZ) == null && java.nio.file.Files.isRegularFile(entityFile(chunkX, chunkZ))) {
            method_8497(chunkX, chunkZ);
        }
        return loaded;
    }

    @Override
    protected class_6880<class_1959> generatorBiome(int biomeX, int biomeY, int biomeZ) {
        return generator.getBiomeSource().getBiome(biomeX, biomeY, biomeZ);
    }

    // ---- entities ----------------------------------------------------------------------

    /** getEntity (by UUID) */
    public class_1297 method_14190(UUID uuid) {
        return entityByUuid(uuid);
    }

    /** iterateEntities: a snapshot of the entities in this world. */
    public Iterable<class_1297> method_27909() {
        return liveEntities();
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (e instanceof class_3222 p) players.add(p);
        }
        return players;
    }

    /**
     * spawnParticles: recorded; returns how many players in this world were near enough (32 blocks)
     * to be sent them.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                   double deltaX, double deltaY, double deltaZ, double speed) {
        recordEffect(String.format(java.util.Locale.ROOT, "particle %s x%d %.2f %.2f %.2f", particle.describe(), count, x, y, z));
        int sent = 0;
        for (class_3222 p : method_18456()) {
            double dx = p.method_23317() - x, dy = p.method_23318() - y, dz = p.method_23321() - z;
            if (dx * dx + dy * dy + dz * dz < 32 * 32) sent++;
        }
        return sent;
    }

    // ---- tick, save --------------------------------------------------------------------

    /**
     * One server tick of this world: the clock advances (the overworld's, which all worlds read), the loaded chunk set is worked out again,
     * entities tick, then the block entities of loaded chunks whose block gives a ticker.
     */
    public void tick() {
        if (isOverworld()) {
            advanceTime();
        }
        chunkManager.tick();
        for (class_1297 e : liveEntities()) {
            if (!e.method_31481() && e.method_37908() == this) {
                e.method_5773();
            }
        }
        purgeRemovedEntities();
        List<class_2586> ticking = new ArrayList<>();
        for (class_2818 chunk : new ArrayList<>(allChunks())) {
            if (isChunkLoaded(chunk.getPos().field_9181, chunk.getPos().field_9180)) {
                ticking.addAll(chunk.method_12214().values());
            }
        }
        for (class_2586 be : ticking) {
            if (!be.method_11015()) {
                tickBlockEntity(be);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tickBlockEntity(T be) {
        class_2680 state = be.method_11010();
        if (state.method_26204() instanceof class_2343 provider) {
            class_5558<T> ticker = (class_5558<T>) provider.method_31645(this, state, (class_2591<T>) be.method_11017());
            if (ticker != null) {
                ticker.method_31700(this, be.method_11016(), state, be);
            }
        }
    }

    /** Writes every dirty saved data and every changed chunk of this world to disk (and, for the overworld, the game time to level.dat). */
    public void save() {
        persistentStateManager.save();
        saveEntities();
        for (class_2818 chunk : new ArrayList<>(allChunks())) {
            if (!chunk.needsSaving()) continue;
            Path file = chunkFile(chunk.getPos().field_9181, chunk.getPos().field_9180);
            try {
                java.nio.file.Files.createDirectories(chunkFolder);
                class_2507.writeCompressed(writeChunk(chunk), file);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("could not save chunk " + file, e);
            }
            chunk.method_12008(false);
        }
        if (isOverworld()) {
            saveLevelTime();
        }
    }

    @Override
    public String toString() {
        return "ServerWorld[" + method_27983().method_29177() + "]";
    }
}
