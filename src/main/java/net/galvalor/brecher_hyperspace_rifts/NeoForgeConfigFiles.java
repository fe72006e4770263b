/*
 * Moves the common config from the old top-level config path into the mod's own subfolder before
 * it is loaded. The namespaced file takes priority, and an existing one is never overwritten. A
 * missing legacy file is not an error, while any other failure throws, so the game will not start
 * on freshly written defaults.
 */
package net.galvalor.brecher_hyperspace_rifts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class NeoForgeConfigFiles {
    static final String LEGACY_COMMON_FILE_NAME = "brecher_hyperspace_rifts-common.toml";
    static final String COMMON_FILE_NAME = "brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml";

    private NeoForgeConfigFiles() {
    }

    static MigrationResult migrateLegacyCommonConfig(Path configDirectory) {
        Path legacyFile = configDirectory.resolve(LEGACY_COMMON_FILE_NAME);
        Path namespacedFile = configDirectory.resolve(COMMON_FILE_NAME);
        // The legacy file stays in place when both exist, and BOTH_FILES_EXIST tells the caller it
        // is being ignored.
        if (Files.exists(namespacedFile)) {
            return Files.exists(legacyFile)
                    ? MigrationResult.BOTH_FILES_EXIST
                    : MigrationResult.NAMESPACED_FILE_EXISTS;
        }
        if (!Files.exists(legacyFile)) {
            return MigrationResult.NOTHING_TO_MIGRATE;
        }
        // For example, a directory at the legacy path throws with no cause.
        if (!Files.isRegularFile(legacyFile)) {
            throw migrationFailure(legacyFile, namespacedFile, null);
        }

        try {
            // The subfolder may not exist yet, and Files.move with no options fails if the parent
            // is missing or the target already exists.
            Files.createDirectories(namespacedFile.getParent());
            Files.move(legacyFile, namespacedFile);
            return MigrationResult.MIGRATED;
        } catch (IOException | RuntimeException e) {
            throw migrationFailure(legacyFile, namespacedFile, e);
        }
    }

    private static IllegalStateException migrationFailure(Path legacyFile, Path namespacedFile, Throwable cause) {
        String message = "Failed to migrate NeoForge config from "
                + legacyFile + " to " + namespacedFile
                + "; refusing to start with replacement defaults";
        return cause == null ? new IllegalStateException(message) : new IllegalStateException(message, cause);
    }

    enum MigrationResult {
        NOTHING_TO_MIGRATE,
        NAMESPACED_FILE_EXISTS,
        BOTH_FILES_EXIST,
        MIGRATED
    }
}
