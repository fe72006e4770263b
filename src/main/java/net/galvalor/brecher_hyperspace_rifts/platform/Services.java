/*
 * Resolves the loader-specific implementations of the platform helper and network service through
 * ServiceLoader. Each one sits in its own nested holder class, whose static field is filled by JVM
 * class initialization the first time its accessor runs, so each lookup happens once and without
 * explicit locking.
 */
package net.galvalor.brecher_hyperspace_rifts.platform;

import java.util.ServiceLoader;

import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * ServiceLoader registry for loader-specific implementations of {@link IPlatformHelper} and
 * {@link INetworkService}.
 *
 * <p>Each service is loaded lazily on first access, once per JVM.
 */
public final class Services {

    private Services() {}

    // =========================================================================
    // Platform helper — loader-specific environment queries
    // =========================================================================

    public static IPlatformHelper platform() {
        return PlatformHolder.INSTANCE;
    }

    /**
     * The holder is not initialized until platform() first reads INSTANCE, so the lookup waits
     * until that call and never triggers the network lookup.
     */
    private static final class PlatformHolder {
        static final IPlatformHelper INSTANCE = load(IPlatformHelper.class);
    }

    // =========================================================================
    // Network service
    // =========================================================================

    public static INetworkService network() {
        return NetworkHolder.INSTANCE;
    }

    private static final class NetworkHolder {
        static final INetworkService INSTANCE = load(INetworkService.class);
    }

    // =========================================================================
    // ServiceLoader internals
    // =========================================================================

    private static <T> T load(Class<T> clazz) {
        // Takes whichever provider is found first. If none exists, the exception escapes the
        // holder's static initializer, so the first caller gets ExceptionInInitializerError and
        // later callers get NoClassDefFoundError.
        T service = ServiceLoader.load(clazz)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No ServiceLoader impl for " + clazz.getName()
                                + " — check META-INF/services on the active loader"));
        Constants.LOG.debug("Loaded {} for service {}", service, clazz);
        return service;
    }
}
