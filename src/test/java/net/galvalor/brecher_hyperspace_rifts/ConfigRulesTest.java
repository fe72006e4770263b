/*
 * Checks how the legacy NeoForge common config is carried over to the namespaced file name inside
 * a temporary config directory. Each call reports one of four outcomes, and an existing namespaced
 * file is never overwritten. A directory sitting at the legacy path stops startup with an
 * exception rather than letting default settings be written over it.
 */
package net.galvalor.brecher_hyperspace_rifts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3's rules for the NeoForge legacy config file. */
class ConfigRulesTest {

    @Test
    void legacyFileIsMovedOnlyWhenTheNamespacedOneIsMissing(@TempDir Path config) throws IOException {
        // An empty directory has no legacy file, so the first call reports nothing to do.
        assertEquals(NeoForgeConfigFiles.MigrationResult.NOTHING_TO_MIGRATE, NeoForgeConfigFiles.migrateLegacyCommonConfig(config));

        Path legacy = config.resolve(NeoForgeConfigFiles.LEGACY_COMMON_FILE_NAME);
        Path namespaced = config.resolve(NeoForgeConfigFiles.COMMON_FILE_NAME);
        Files.writeString(legacy, "a = 1\n");
        assertEquals(NeoForgeConfigFiles.MigrationResult.MIGRATED, NeoForgeConfigFiles.migrateLegacyCommonConfig(config));
        assertEquals("a = 1\n", Files.readString(namespaced));
        // Once the namespaced file exists, a repeat call changes nothing.
        assertEquals(NeoForgeConfigFiles.MigrationResult.NAMESPACED_FILE_EXISTS, NeoForgeConfigFiles.migrateLegacyCommonConfig(config));

        Files.writeString(legacy, "a = 2\n");
        // With both files present, neither is rewritten, and each keeps its own content.
        assertEquals(NeoForgeConfigFiles.MigrationResult.BOTH_FILES_EXIST, NeoForgeConfigFiles.migrateLegacyCommonConfig(config));
        assertEquals("a = 1\n", Files.readString(namespaced));
        assertEquals("a = 2\n", Files.readString(legacy));
    }

    @Test
    void aLegacyPathThatIsNoFileRefusesToStart(@TempDir Path config) throws IOException {
        // The legacy name now points at a directory, not a file.
        Files.createDirectories(config.resolve(NeoForgeConfigFiles.LEGACY_COMMON_FILE_NAME));
        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> NeoForgeConfigFiles.migrateLegacyCommonConfig(config));
        assertTrue(e.getMessage().contains("refusing to start with replacement defaults"));
    }
}
