package net.galvalor.brecher_hyperspace_rifts.convergence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * The altar's and the portal's refusals, each with its message, checked in the order the altar
 * judges them (item, charge, attunement, a species outside the boss roster; a battle or a raid before anything else), and a
 * refused crystal left as it was.
 */
class ConvergenceRefusalsRulesTest {
    static final String USE_ALICE = "useblock Alice 5 64 5";

    @Test
    void eachRefusalGivesItsMessage(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob", "op Bob", "join Carol", "op Carol", "join Dave", "op Dave",
            "setblock minecraft:overworld 5 64 5 brecher_hyperspace_rifts:altar",
            // Alice: the summon checks in order.
            "hold Alice minecraft:stick", USE_ALICE,
            "hold Alice brecher_hyperspace_rifts:legendary_crystal", USE_ALICE,
            "as Alice /brecherhyperspacerifts debug crystal charge 100", USE_ALICE,
            "as Alice /brecherhyperspacerifts debug crystal attune missingno", USE_ALICE, "inv Alice",
            "as Alice /brecherhyperspacerifts debug crystal attune mewtwo", USE_ALICE,
            // Bob is in a wild battle: the altar and the portal refuse him whatever he holds.
            "party Bob add pikachu 50", "summon minecraft:overworld 2 64 2 cobblemon:pokemon magikarp 5", "battle Bob nearest",
            "hold Bob brecher_hyperspace_rifts:legendary_crystal", "useblock Bob 5 64 5", "useentity Bob minecraft:interaction",
            // Carol joins, then walks back out: she is still in the raid.
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", "as Carol /brecherhyperspacerifts debug crystal charge 100",
            "useblock Carol 5 64 5", "pos Carol minecraft:overworld 3.5 64 3.5",
            "useblock Carol 5 64 5", "useentity Carol minecraft:interaction",
            // Dave at the portal: no crystal, then an uncharged one.
            "hold Dave minecraft:stick", "useentity Dave minecraft:interaction",
            "hold Dave brecher_hyperspace_rifts:legendary_crystal", "useentity Dave minecraft:interaction");

        assertTrue(out.after(USE_ALICE, 1).contains("[actionbar -> Alice] The altar needs a Legendary Crystal."), out.text());
        assertTrue(out.after(USE_ALICE, 2).contains("[actionbar -> Alice] The crystal is not fully charged."), out.text());
        assertTrue(out.after(USE_ALICE, 3).contains("[actionbar -> Alice] The crystal must be attuned first."), out.text());
        assertTrue(out.after(USE_ALICE, 4).contains("[actionbar -> Alice] This crystal is attuned to a species the altar cannot summon."), out.text());
        assertTrue(out.after("inv Alice").contains("legendary_crystal [brecher_hyperspace_rifts:charge=100, brecher_hyperspace_rifts:attunement=cobblemon:missingno]"), out.text());
        assertTrue(out.after(USE_ALICE, 5).contains("Alice has summoned mewtwo"), out.text());

        assertTrue(out.after("useblock Bob 5 64 5").contains("[actionbar -> Bob] You cannot use the altar while in a battle."), out.text());
        assertTrue(out.after("useentity Bob minecraft:interaction").contains("[actionbar -> Bob] You cannot join while in a battle."), out.text());

        assertTrue(out.after("useblock Carol 5 64 5", 1).contains("You joined the convergence."), out.text());
        assertTrue(out.after("useblock Carol 5 64 5", 2).contains("[actionbar -> Carol] You are already in a raid."), out.text());
        assertTrue(out.after("useentity Carol minecraft:interaction").contains("[actionbar -> Carol] You are already in a raid."), out.text());

        assertTrue(out.after("useentity Dave minecraft:interaction", 1).contains("[actionbar -> Dave] You need a Legendary Crystal to join."), out.text());
        assertTrue(out.after("useentity Dave minecraft:interaction", 2).contains("[actionbar -> Dave] Your crystal is not charged enough to join."), out.text());
    }
}
