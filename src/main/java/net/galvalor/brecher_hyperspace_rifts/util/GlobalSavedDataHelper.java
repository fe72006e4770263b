package net.galvalor.brecher_hyperspace_rifts.util;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Utility for retrieving a piece of server-wide saved data kept on the Overworld's
 * data storage.
 */
public final class GlobalSavedDataHelper {

    private GlobalSavedDataHelper() {}

    /**
     * Returns (or lazily creates) the named saved data on the Overworld's
     * data storage, using {@code constructor} for new data and {@code loader}
     * for stored data.
     */
    public static <T extends class_18> T get(
            MinecraftServer server,
            String dataName,
            Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> loader) {
        // Storage comes from the Overworld, so all dimensions share one instance per dataName.
        // Repeated calls with the same name return the cached instance instead of constructing or
        // loading again.
        return server.method_30002()
                .method_17983()
                .method_17924(new class_18.class_8645<>(constructor, loader, null), dataName);
    }
}
