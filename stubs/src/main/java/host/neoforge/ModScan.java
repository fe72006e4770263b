// Part of the stand-in host (not the real NeoForge/FML): FML's annotation scan of the mod's classes.
package host.neoforge;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the class files of the class path's folders (not jars: libraries) without loading them,
 * and lists the classes carrying each annotation, as FML's scan does; classes load only when the
 * start uses them (after Mixin is ready).
 */
final class ModScan {
    static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    static final String GAME_TEST_HOLDER = "Lnet/neoforged/neoforge/gametest/GameTestHolder;";

    private final Map<String, List<String>> byAnnotation = new TreeMap<>();

    static ModScan scan(ClassLoader loader) throws IOException {
        ModScan scan = new ModScan();
        if (!(loader instanceof URLClassLoader urls)) {
            throw new IllegalStateException("the start runs in a URL class loader");
        }
        for (URL url : urls.getURLs()) {
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root;
            try {
                root = Path.of(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(f)) {
                        scan.read(in.readAllBytes());
                    }
                }
            }
        }
        return scan;
    }

    private void read(byte[] bytes) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD) || descriptor.equals(SUBSCRIBER) || descriptor.equals(GAME_TEST_HOLDER)) {
                    List<String> list = byAnnotation.computeIfAbsent(descriptor, k -> new ArrayList<>());
                    if (!list.contains(name)) {
                        list.add(name);
                    }
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** The names of the classes with that annotation, sorted. */
    List<String> classesWith(String descriptor) {
        List<String> list = new ArrayList<>(byAnnotation.getOrDefault(descriptor, List.of()));
        list.sort(null);
        return list;
    }
}
