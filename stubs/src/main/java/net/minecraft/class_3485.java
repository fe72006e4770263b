// Stand-in for Minecraft's net.minecraft.structure.StructureTemplateManager (intermediary class_3485): not the real game; only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Templates by id: read once from the datapack ("data/&lt;ns&gt;/structure/&lt;path&gt;.nbt", gzip NBT)
 * and kept; getTemplateOrBlank keeps a new empty template under an id that has none.
 */
public class class_3485 {
    private final Function<class_2960, Path> files;
    private final Map<class_2960, Optional<class_3499>> templates = new ConcurrentHashMap<>();

    /**
     * @param files maps a resource id such as "ns:structure/arenas/x.nbt" to its file, or null when the
     *              datapacks have none.
     */
    public class_3485(Function<class_2960, Path> files) {
        this.files = files;
    }

    /** getTemplate */
    public Optional<class_3499> method_15094(class_2960 id) {
        return templates.computeIfAbsent(id, this::load);
    }

    /** getTemplateOrBlank */
    public class_3499 method_15091(class_2960 id) {
        Optional<class_3499> t = method_15094(id);
        if (t.isPresent()) return t.get();
        class_3499 blank = new class_3499();
        templates.put(id, Optional.of(blank));
        return blank;
    }

    private Optional<class_3499> load(class_2960 id) {
        Path file = files.apply(class_2960.method_60655(id.method_12836(), "structure/" + id.method_12832() + ".nbt"));
        if (file == null || !Files.isRegularFile(file)) return Optional.empty();
        try {
            class_3499 t = new class_3499();
            t.method_15183(class_2507.readCompressed(file));
            return Optional.of(t);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Couldn't load structure " + id, e);
        }
    }
}
