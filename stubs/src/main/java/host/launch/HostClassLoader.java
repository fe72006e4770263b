// Part of the stand-in host (not Fabric Loader or NeoForge/FML): the child-first class loader that
// holds Minecraft's stand-ins, the loader stand-ins and the mod, hands every class it defines to the
// Mixin transformer, and shows each loader's start only that loader's resources.
package host.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads every class of its class path itself (child first), except the JDK, the Mixin library,
 * ASM, MixinExtras, slf4j, JUnit and this package, which come from the parent.
 *
 * <p>Resources follow the loader {@link Side}: {@code META-INF/services/X} is read from
 * {@code META-INF/<side>/services/X} first (then from plain {@code META-INF/services/X}, as
 * libraries keep it), and the other loader's files ({@link Side#hides(String)}) are not seen.
 */
public final class HostClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.", "org.slf4j.",
        "org.junit.", "junit.", "org.opentest4j.", "org.apiguardian.",
        "host.launch."
    };
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";
    private static final String SERVICES = "META-INF/services/";

    private final Side side;
    private final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;
    private final List<ClassTransform> transforms = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** (added by J-A) The classes Mixin changed as they loaded, each with the mixins merged into it. */
    final Map<String, Set<String>> transformed = new ConcurrentHashMap<>();

    /** (added by J-A) The mixins named by the @MixinMerged marks Mixin leaves on what it merged into a class. */
    private static Set<String> mergedMixins(byte[] bytes) {
        Set<String> out = new java.util.TreeSet<>();
        org.objectweb.asm.tree.ClassNode node = new org.objectweb.asm.tree.ClassNode();
        new org.objectweb.asm.ClassReader(bytes).accept(node, org.objectweb.asm.ClassReader.SKIP_CODE);
        List<List<org.objectweb.asm.tree.AnnotationNode>> marks = new ArrayList<>();
        node.methods.forEach(m -> marks.add(m.visibleAnnotations));
        node.methods.forEach(m -> marks.add(m.invisibleAnnotations));
        node.fields.forEach(f -> marks.add(f.visibleAnnotations));
        node.fields.forEach(f -> marks.add(f.invisibleAnnotations));
        for (List<org.objectweb.asm.tree.AnnotationNode> list : marks) {
            if (list == null) {
                continue;
            }
            for (org.objectweb.asm.tree.AnnotationNode a : list) {
                if (a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;") && a.values != null) {
                    for (int i = 0; i + 1 < a.values.size(); i += 2) {
                        if ("mixin".equals(a.values.get(i))) {
                            out.add(String.valueOf(a.values.get(i + 1)));
                        }
                    }
                }
            }
        }
        return out;
    }

    /** A start's own rewrite of a class's bytes at load time, applied before Mixin's. */
    @FunctionalInterface
    public interface ClassTransform {
        /** The new bytes, or the same array when the class is left as it is. */
        byte[] transform(String className, byte[] bytes);
    }

    public HostClassLoader(URL[] urls, ClassLoader parent, Side side) {
        super("host", urls, parent);
        this.side = side;
    }

    public Side side() {
        return side;
    }

    /** Adds a start's transform for the classes loaded from now on. */
    public void addTransform(ClassTransform transform) {
        transforms.add(transform);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    void registerInvalid(String name) {
        invalid.add(name.replace('/', '.'));
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name.replace('/', '.')) != null;
    }

    static boolean parentFirst(String name) {
        if (name.startsWith(SYNTHETIC)) {
            return false;
        }
        for (String p : PARENT_FIRST) {
            if (name.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (invalid.contains(name)) {
                    throw new ClassNotFoundException(name + " (refused by Mixin)");
                }
                String path = name.replace('.', '/') + ".class";
                URL url = findResource(path);
                byte[] bytes = null;
                if (url != null) {
                    try (InputStream in = url.openStream()) {
                        bytes = in.readAllBytes();
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                IMixinTransformer t = transformer;
                if (bytes == null && name.startsWith(SYNTHETIC) && t != null) {
                    bytes = t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                }
                if (bytes == null) {
                    return getParent().loadClass(name);
                }
                for (ClassTransform own : transforms) {
                    bytes = own.transform(name, bytes);
                }
                if (t != null) {
                    byte[] before = bytes;
                    bytes = t.transformClassBytes(name, name, bytes);
                    if (bytes != before && !name.startsWith(SYNTHETIC)) {
                        Set<String> mixins = mergedMixins(bytes); // (J-A) for HostMixins.summary()
                        if (!mixins.isEmpty()) {
                            transformed.put(name, mixins);
                        }
                    }
                }
                c = defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private ProtectionDomain domainFor(URL url, String path) {
        if (url == null) {
            return null;
        }
        URL root;
        try {
            if ("jar".equals(url.getProtocol())) {
                root = ((JarURLConnection) url.openConnection()).getJarFileURL();
            } else {
                String s = url.toString();
                root = new URL(s.substring(0, s.length() - path.length()));
            }
        } catch (IOException e) {
            return null;
        }
        return domains.computeIfAbsent(root.toString(),
            k -> new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null));
    }

    /** The raw (untransformed) bytes of a class, from this class path or else the parent's. */
    byte[] classBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        URL url = parentFirst(name.replace('/', '.')) ? null : findResource(path);
        if (url == null) {
            url = getParent().getResource(path);
        }
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    // ----- resources -----

    @Override
    public URL getResource(String name) {
        if (side.hides(name)) {
            return null;
        }
        if (name.startsWith(SERVICES)) {
            URL own = findResource(side.servicesDir() + name.substring(SERVICES.length()));
            if (own != null) {
                return own;
            }
        }
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        if (side.hides(name)) {
            return Collections.emptyEnumeration();
        }
        List<URL> urls = new ArrayList<>();
        if (name.startsWith(SERVICES)) {
            urls.addAll(Collections.list(findResources(side.servicesDir() + name.substring(SERVICES.length()))));
        }
        urls.addAll(Collections.list(findResources(name)));
        if (urls.isEmpty()) {
            urls.addAll(Collections.list(getParent().getResources(name)));
        }
        return Collections.enumeration(urls);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        URL url = getResource(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
