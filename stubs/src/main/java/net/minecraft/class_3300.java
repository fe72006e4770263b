// Stand-in for Minecraft's net.minecraft.resource.ResourceManager (intermediary class_3300): not the real game; only what the mod calls.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Resources by id across the loaded packs. */
public interface class_3300 {
    /**
     * Every resource under "&lt;type dir&gt;/&lt;namespace&gt;/&lt;prefix&gt;/" (recursively) whose id passes the
     * filter; the id's path keeps the prefix and extension. A later pack replaces an earlier one's file.
     */
    Map<class_2960, class_3298> method_14488(String prefix, Predicate<class_2960> filter);

    /** The resource of that exact id, from the last pack that has it. */
    Optional<class_3298> method_14486(class_2960 id);

    /**
     * A resource manager over pack folders, each holding "&lt;type dir&gt;/&lt;namespace&gt;/...". Packs are
     * given lowest priority first.
     */
    final class Packs implements class_3300 {
        private final class_3264 type;
        private final List<Path> packRoots;

        public Packs(class_3264 type, List<Path> packRoots) {
            this.type = type;
            this.packRoots = List.copyOf(packRoots);
        }

        public List<Path> packRoots() {
            return packRoots;
        }

        /** A folder pack is named by its folder; a jar's root (which has no name) by its jar. */
        private static String packName(Path root) {
            return root.getFileName() != null ? root.getFileName().toString() : root.getFileSystem().toString();
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String prefix, Predicate<class_2960> filter) {
            Map<class_2960, class_3298> found = new TreeMap<>();
            for (Path root : packRoots) {
                Path typeDir = root.resolve(type.getDirectory());
                if (!Files.isDirectory(typeDir)) {
                    continue;
                }
                try (Stream<Path> namespaces = Files.list(typeDir)) {
                    for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                        String namespace = nsDir.getFileName().toString();
                        Path start = nsDir.resolve(prefix);
                        if (!Files.isDirectory(start)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                                String path = nsDir.relativize(file).toString().replace('\\', '/');
                                class_2960 id = class_2960.method_60655(namespace, path);
                                if (filter.test(id)) {
                                    found.put(id, new class_3298(packName(root), file));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException("could not list pack " + root, e);
                }
            }
            return found;
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            for (int i = packRoots.size() - 1; i >= 0; i--) {
                Path root = packRoots.get(i);
                Path file = root.resolve(type.getDirectory()).resolve(id.method_12836()).resolve(id.method_12832());
                if (Files.isRegularFile(file)) {
                    return Optional.of(new class_3298(packName(root), file));
                }
            }
            return Optional.empty();
        }
    }
}
