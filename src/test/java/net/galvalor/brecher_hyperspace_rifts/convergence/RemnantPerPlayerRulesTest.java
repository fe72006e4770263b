package net.galvalor.brecher_hyperspace_rifts.convergence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * A remnant counted per player: each player gets one use, by either path (attune a crystal or form a
 * depleted one), and a second use of either kind is refused; the block stays for the others and
 * keeps each player's count.
 */
class RemnantPerPlayerRulesTest {
    static final String CAROL = "useblock Carol 0 64 2";
    static final String DAVE = "useblock Dave 0 64 2";

    @Test
    void onePerPlayerByEitherPath(@TempDir Path dir) throws IOException {
        Job12ConvergenceTest.config(dir, "{\"remnant_attune_per_player\": true}");
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Carol", "op Carol", "join Dave", "as Carol /brecherhyperspacerifts debug remnant mewtwo 1000",
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", CAROL,
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", CAROL, "hold Carol minecraft:air", CAROL,
            DAVE, "hold Dave brecher_hyperspace_rifts:legendary_crystal", DAVE, "block minecraft:overworld 0 64 2");

        assertTrue(out.after(CAROL, 1).contains("Your crystal is now attuned to mewtwo."), out.text());
        assertTrue(out.after(CAROL, 2).contains("[actionbar -> Carol] You have already claimed this remnant."), out.text());
        assertTrue(out.after(CAROL, 3).contains("[actionbar -> Carol] You have already claimed this remnant."), out.text());
        assertTrue(out.after(DAVE, 1).contains("A Depleted Crystal attuned to mewtwo formed."), out.text());
        assertTrue(out.after(DAVE, 2).contains("[actionbar -> Dave] You have already claimed this remnant."), out.text());
        String block = out.after("block minecraft:overworld 0 64 2");
        assertTrue(block.contains("brecher_hyperspace_rifts:remnant") && block.contains("usesConsumed:2"), block);
    }

    /** A remnant whose shared uses are spent (its limit lowered under it) is refused to everyone as claimed. */
    @Test
    void usedUpForEveryone(@TempDir Path dir) throws IOException {
        Job12ConvergenceTest.config(dir, "{\"remnant_attune_uses\": 2}");
        Start.fabric(dir.resolve("world"), "join Carol", "op Carol",
            "as Carol /brecherhyperspacerifts debug remnant mewtwo 100000",
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", CAROL);
        Job12ConvergenceTest.config(dir, "{\"remnant_attune_uses\": 1}");
        Start.Output out = Start.fabric(dir.resolve("world"), "join Dave",
            "hold Dave brecher_hyperspace_rifts:legendary_crystal", DAVE);

        assertTrue(out.after(DAVE).contains("[actionbar -> Dave] This remnant has already been claimed."), out.text());
    }
}
