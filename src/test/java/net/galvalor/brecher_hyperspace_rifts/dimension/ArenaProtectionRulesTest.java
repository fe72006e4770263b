/*
 * Runs scripted server sessions through Start, on Fabric and on NeoForge, each in a fresh
 * temporary world, and checks the printed transcript to see that protection holds around region R
 * in the raid world. Each script has an operator allocate R, then tests placing, breaking,
 * explosions, pistons, fluids and damage against it, and clears R at the end. Every test also
 * fails if an "error:" line appears anywhere in the transcript, even after steps that no assertion
 * reads.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.nio.file.Path;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of arena protection in a leased region (centre 0,0: x and z from -128 to 127): players
 * are refused with the action-bar message and the block resent, only a creative operator passes;
 * explosions, pistons and fluids from outside are kept out; only damage that bypasses
 * invulnerability hurts in the raid world.
 */
class ArenaProtectionRulesTest {
    private static final String RW = "brecher_hyperspace_rifts:raid_world";
    /**
     * Fixed region id given to both allocate and clear, so each test's lease is paired with its
     * release.
     */
    private static final String R = "11111111-1111-1111-1111-111111111111";

    /**
     * JUnit injects a new temporary directory for each test, so no world, lease or block carries
     * over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void playersAreRefusedExceptCreativeOperators() {
        // Alice is an operator but still in survival, so her first placement is refused. Bob turns
        // creative without op, which shows creative alone is not enough. The final hurt uses
        // bypass, the one kind of damage the rules let through.
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob",
            "as Alice /brecherhyperspacerifts allocate " + R,
            "pos Bob " + RW + " 4 65 4",
            "hold Alice minecraft:stone 4",
            "useblock Alice 2 64 0 up",
            "blockupdates Alice",
            "gamemode Alice creative",
            "useblock Alice 2 64 0 up",
            "breakblock Alice 2 65 0",
            "gamemode Bob creative",
            "hold Bob minecraft:stone 4",
            "useblock Bob 4 64 2 up",
            "hurt Alice 5 bypass",
            "/brecherhyperspacerifts clear " + R);

        // The refused placement must leave 4 stone in the hand, so a refusal does not use up the
        // item.
        String refused = out.after("useblock Alice 2 64 0 up");
        assertTrue(refused.contains("[actionbar -> Alice] This arena is protected.")
            && refused.contains("useblock FAIL") && refused.contains("hand 4 minecraft:stone"), refused);
        // Using the top face of 2 64 0 targets 2 65 0, and the server resends that position as air
        // so the client drops its predicted stone.
        assertTrue(out.after("blockupdates Alice").contains("BlockUpdateS2CPacket{2, 65, 0 -> Block{minecraft:air}}"), out.text());
        // A plain out.after would find the first, refused use, so the second use is found by
        // searching for its echoed command only after the gamemode change. The next line, starting
        // one past that echo's newline, must report success.
        int second = out.text().indexOf("> useblock Alice 2 64 0 up", out.text().indexOf("> gamemode Alice creative"));
        assertTrue(out.text().startsWith("useblock SUCCESS (block now Block{minecraft:stone}", out.text().indexOf('\n', second) + 1),
            "a creative operator places:\n" + out.text());
        assertTrue(out.after("breakblock Alice 2 65 0").contains("breakblock broken"), "and breaks:\n" + out.text());
        assertTrue(out.after("useblock Bob 4 64 2 up").contains("useblock FAIL"), "creative without op is refused:\n" + out.text());
        assertTrue(out.after("hurt Alice 5 bypass").contains("hurt damaged"), out.text());
        assertFalse(out.text().contains("error:"), out.text());
    }

    @Test
    void explosionsPistonsAndFluidsStayOut() {
        // The region runs to z=127, so z=128 is the first row outside its edge. The piston and the
        // water there press against the region, while the piston at z=140 is far enough away to
        // move freely. The last explosion is centred just outside the edge.
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice",
            "as Alice /brecherhyperspacerifts allocate " + R,
            "explode " + RW + " 3 65 3 4",
            "setblock " + RW + " 0 64 128 minecraft:piston",
            "piston " + RW + " 0 64 128 extend",
            "setblock " + RW + " 0 64 140 minecraft:piston",
            "piston " + RW + " 0 64 140 extend",
            "setblock " + RW + " 1 65 128 minecraft:water",
            "flow " + RW + " 1 65 128",
            "explode " + RW + " 0 65 129 3",
            "block " + RW + " 0 64 0",
            "/brecherhyperspacerifts clear " + R);

        assertTrue(out.after("explode " + RW + " 3 65 3 4").contains("explode broke 0 block(s)"), out.text());
        assertTrue(out.after("piston " + RW + " 0 64 128 extend").contains("piston did not move"), out.text());
        assertTrue(out.after("piston " + RW + " 0 64 140 extend").contains("piston moved"), out.text());
        // Water at z=128 tries to spread into z=127, the region's outermost row, and that step is
        // refused.
        assertTrue(out.after("flow " + RW + " 1 65 128").contains("refused at [1, 65, 127]"), out.text());
        assertFalse(out.after("explode " + RW + " 0 65 129 3").contains("broke 0 block(s)"), "outside the region blocks break:\n" + out.text());
        assertTrue(out.after("block " + RW + " 0 64 0").contains("minecraft:stone"), out.text());
        assertFalse(out.text().contains("error:"), out.text());
    }

    @Test
    void neoForgeEventsAndMixinReachTheSameRules() {
        // The same rules must hold when they are reached through the NeoForge start. Here hurt has
        // no bypass, so it must do no damage.
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "join Alice", "op Alice",
            "as Alice /brecherhyperspacerifts allocate " + R,
            "breakblock Alice 0 64 0",
            "tick 40",
            "hold Alice minecraft:stone 4",
            "useblock Alice 2 64 0 up",
            "gamemode Alice creative",
            "useblock Alice 2 64 0 up",
            "setblock " + RW + " 1 65 128 minecraft:water",
            "flow " + RW + " 1 65 128",
            "hurt Alice 5",
            "/brecherhyperspacerifts clear " + R);

        String broken = out.after("breakblock Alice 0 64 0");
        assertTrue(broken.contains("[actionbar -> Alice] This arena is protected.") && broken.contains("not broken"), out.text());
        String placed = out.after("useblock Alice 2 64 0 up");
        assertTrue(placed.contains("[actionbar -> Alice] This arena is protected.") && placed.contains("useblock FAIL"), out.text());
        // The count of 2 reads the second placement, made after Alice turned creative.
        assertTrue(out.after("useblock Alice 2 64 0 up", 2).contains("useblock SUCCESS"), "a creative operator places:\n" + out.text());
        assertTrue(out.after("flow " + RW + " 1 65 128").contains("refused at [1, 65, 127]"), out.text());
        assertTrue(out.after("hurt Alice 5").contains("no damage"), out.text());
        assertFalse(out.text().contains("error:"), out.text());
    }
}
