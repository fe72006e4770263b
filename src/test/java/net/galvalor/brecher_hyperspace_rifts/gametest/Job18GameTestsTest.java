package net.galvalor.brecher_hyperspace_rifts.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 18: each start's game-test runner finds the mod's game tests as its loader registers them
 * (Fabric: the fabric-gametest entry points; NeoForge: the @GameTestHolder classes) and every one
 * passes, without any scenario skipping for want of a raid world or region.
 */
class Job18GameTestsTest {
    private static final Pattern SUMMARY = Pattern.compile("(?m)^(\\d+) passed, (\\d+) failed$");

    @Test
    void fabricGameTestsAllPass(@TempDir Path dir) {
        assertAllPass(Start.fabric(dir.resolve("world"), "gametest").after("gametest"), 138);
    }

    @Test
    void neoForgeGameTestsAllPass(@TempDir Path dir) {
        assertAllPass(Start.neoforge(dir.resolve("world"), "gametest").after("gametest"), 74);
    }

    private static void assertAllPass(String out, int registered) {
        Matcher m = SUMMARY.matcher(out);
        assertTrue(m.find(), "no summary line:\n" + out);
        assertEquals(0, Integer.parseInt(m.group(2)), "failed game tests:\n" + failures(out));
        assertEquals(registered, Integer.parseInt(m.group(1)), out);
        assertFalse(out.contains("SKIPPED") || out.contains("no region slot"), "a scenario skipped:\n" + out);
    }

    private static String failures(String out) {
        StringBuilder b = new StringBuilder();
        for (String line : out.split("\n")) {
            if (line.startsWith("FAIL ")) {
                b.append(line).append('\n');
            }
        }
        return b.toString();
    }
}
