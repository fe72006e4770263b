// Stand-in for Minecraft's net.minecraft.world.PersistentStateManager (intermediary class_26): not the real game; only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The saved data of one world, by name: read from {@code <dir>/<name>.dat} on first use when that
 * file exists, kept in memory, and written back by {@link #save()} when marked dirty. A file holds a
 * compound {"data": <what the state wrote>, "DataVersion": 3955} in gzip-compressed binary NBT.
 */
public class class_26 {
    private final Path directory;
    private final Supplier<? extends class_7225.class_7874> registries;
    private final Map<String, class_18> loaded = new HashMap<>();

    public class_26(Path directory, Supplier<? extends class_7225.class_7874> registries) {
        this.directory = directory;
        this.registries = registries;
    }

    private Path file(String name) {
        return directory.resolve(name + ".dat");
    }

    /** getOrCreate: the cached state of that name; else read from its file; else a new one (kept). */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        class_18 present = loaded.get(name);
        if (present != null) {
            return (T) present;
        }
        T state = null;
        Path f = file(name);
        if (Files.isRegularFile(f)) {
            try {
                class_2487 root = class_2507.readCompressed(f);
                state = type.deserializer().apply(root.method_10562("data"), registries.get());
            } catch (IOException e) {
                throw new UncheckedIOException("could not read saved data " + f, e);
            }
        }
        if (state == null) {
            state = type.constructor().get();
        }
        loaded.put(name, state);
        return state;
    }

    /** Writes every dirty state to its file and marks it clean. */
    public void save() {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            class_18 state = e.getValue();
            if (!state.method_79()) continue;
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), registries.get()));
            root.method_10569("DataVersion", 3955);
            try {
                Files.createDirectories(directory);
                class_2507.writeCompressed(root, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("could not save saved data " + file(e.getKey()), ex);
            }
            state.setDirty(false);
        }
    }
}
