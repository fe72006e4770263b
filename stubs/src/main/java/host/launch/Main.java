// Part of the stand-in host (not Fabric Loader or NeoForge/FML): the launcher's entry point. It
// stays in the system class loader and runs a loader's start inside a HostClassLoader.
package host.launch;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * {@code java -cp <mod classes>:<stubs classes>:<deps> host.launch.Main fabric|neoforge [args...]}.
 * The start class of the side ({@link Side#startClass()}) gets the remaining arguments through its
 * {@code public static void main(String[])}.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Throwable {
        if (args.length == 0) {
            System.err.println("usage: host.launch.Main fabric|neoforge [worldDir] [options]");
            System.exit(2);
        }
        Side side;
        try {
            side = Side.of(args[0]);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
            return;
        }
        launch(side, Arrays.copyOfRange(args, 1, args.length));
    }

    /** Builds the host class loader over this JVM's class path and runs the side's start in it. Once per JVM. */
    public static void launch(Side side, String[] args) throws Throwable {
        HostClassLoader loader = new HostClassLoader(classPath(), Main.class.getClassLoader(), side);
        HostMixins.boot(loader);
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> start = Class.forName(side.startClass(), true, loader);
        try {
            start.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The JVM's class path; a manifest-only jar (as test runners use) is expanded to its Class-Path. */
    static URL[] classPath() throws IOException {
        Set<URL> urls = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            File f = new File(entry);
            urls.add(f.toURI().toURL());
            if (f.isFile() && f.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(f)) {
                    Manifest mf = jar.getManifest();
                    String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                    if (cp != null) {
                        for (String rel : cp.trim().split("\\s+")) {
                            if (!rel.isEmpty()) {
                                urls.add(resolve(f, rel));
                            }
                        }
                    }
                }
            }
        }
        return urls.toArray(new URL[0]);
    }

    private static URL resolve(File jar, String rel) throws MalformedURLException {
        return jar.toURI().resolve(rel).toURL();
    }
}
