package net.galvalor.brecher_hyperspace_rifts.convergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 14: a crystal charges while its holder fights a raid boss; a remnant attunes a crystal, forms a
 * depleted crystal for an empty hand, counts its uses and expires; eight rift dust shards around an
 * attuned depleted crystal craft a legendary crystal; the crystal pouch keeps what its menu holds;
 * the trophy names its species and date; a currency spend takes dust all or nothing.
 */
class Job14CrystalsRemnantRecipePouchTrophyTest {
    static final String SHARD = "brecher_hyperspace_rifts:rift_dust_shard";
    /** The debug damage line that drains the incursion boss (as Job 10 wins a stage). */
    static final String DAMAGE = "fill Alice as Alice /brecherhyperspacerifts debug damage {raidId} 1000000";

    /** The craft line: eight shards around the given center item. */
    static String craft(String player, String center) {
        List<String> grid = new ArrayList<>(Collections.nCopies(9, SHARD));
        grid.set(4, center);
        return "craft " + player + " " + String.join(" ", grid);
    }

    @Test
    void chargeRemnantAndRecipe(@TempDir Path dir) throws IOException {
        Job12ConvergenceTest.config(dir, "{\"remnant_attune_uses\": 2}");
        List<String> lines = new ArrayList<>(List.of("setblock minecraft:overworld 5 64 5 brecher_hyperspace_rifts:altar"));
        lines.addAll(Job12ConvergenceTest.crystal("Alice", true, "mewtwo"));
        lines.add("useblock Alice 5 64 5");
        lines.addAll(Job12ConvergenceTest.crystal("Bob", true, null));
        lines.addAll(List.of("party Bob add pikachu 50", "useentity Bob minecraft:interaction",
            "give Bob brecher_hyperspace_rifts:legendary_crystal", "battle Bob nearest raid",
            "showdown Bob |split|p2\\n|-bhr_raiddamage|p2a: Boss|60\\n|-bhr_raiddamage|p2a: Boss|60", "tick 20",
            "inv Bob", "packets Bob",
            // A remnant in front of Carol (0 64 2), good for two uses.
            "join Carol", "op Carol", "join Dave", "as Carol /brecherhyperspacerifts debug remnant mewtwo 1000",
            "hold Dave minecraft:stick", "useblock Dave 0 64 2",
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", "useblock Carol 0 64 2", "useblock Carol 0 64 2",
            "hold Dave minecraft:air", "useblock Dave 0 64 2", "inv Dave", "block minecraft:overworld 0 64 2",
            // A short-lived remnant fades on its own.
            "pos Carol minecraft:overworld 10.5 64 10.5", "as Carol /brecherhyperspacerifts debug remnant zapdos 20",
            "block minecraft:overworld 10 64 12", "tick 25", "block minecraft:overworld 10 64 12",
            // The reconstitute recipe: only an attuned depleted crystal in the center.
            "give Dave " + SHARD + " 8", craft("Dave", "brecher_hyperspace_rifts:depleted_crystal"), "inv Dave",
            "give Dave " + SHARD + " 8", "give Dave brecher_hyperspace_rifts:depleted_crystal",
            craft("Dave", "brecher_hyperspace_rifts:depleted_crystal")));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));

        // Bob's damage charges the uncharged crystal he carries (the full one is left alone).
        String bob = out.after("inv Bob");
        Matcher charged = Pattern.compile("slot 1: 1 brecher_hyperspace_rifts:legendary_crystal \\[brecher_hyperspace_rifts:charge=(\\d+)]").matcher(bob);
        assertTrue(charged.find() && Integer.parseInt(charged.group(1)) > 0, bob);
        assertTrue(bob.contains("slot 0: 1 brecher_hyperspace_rifts:legendary_crystal [brecher_hyperspace_rifts:charge=100]"), bob);
        assertTrue(out.after("packets Bob").contains("CrystalChargeUpdatePacket[oldCharge=0, newCharge=" + charged.group(1) + "]"), out.text());

        // Remnant claims: wrong item, attune, already attuned, a depleted crystal for an empty hand; then spent.
        assertTrue(out.after("useblock Dave 0 64 2").contains("Only a Legendary Crystal can be attuned here."), out.text());
        assertTrue(out.after("useblock Carol 0 64 2", 1).contains("Your crystal is now attuned to mewtwo."), out.text());
        assertTrue(out.after("useblock Carol 0 64 2", 2).contains("This crystal is already attuned."), out.text());
        assertTrue(out.after("useblock Dave 0 64 2", 2).contains("A Depleted Crystal attuned to mewtwo formed."), out.text());
        assertTrue(out.after("inv Dave").contains("slot 0: 1 brecher_hyperspace_rifts:depleted_crystal [brecher_hyperspace_rifts:attunement=cobblemon:mewtwo]"), out.text());
        assertTrue(out.after("block minecraft:overworld 0 64 2").contains("minecraft:air"), out.text());
        assertTrue(out.after("block minecraft:overworld 10 64 12").contains("brecher_hyperspace_rifts:remnant"), out.text());
        assertTrue(out.after("block minecraft:overworld 10 64 12", 2).contains("minecraft:air"), out.text());

        // Crafting: the attuned depleted crystal becomes a legendary crystal of the same species.
        String crafted = out.after(craft("Dave", "brecher_hyperspace_rifts:depleted_crystal"));
        assertTrue(crafted.contains("crafted 1 brecher_hyperspace_rifts:legendary_crystal [brecher_hyperspace_rifts:attunement=cobblemon:mewtwo]"), crafted);
        String dave = out.after("inv Dave", 2);
        assertFalse(dave.contains("shard") || dave.contains("depleted"), dave);
        assertTrue(out.after(craft("Dave", "brecher_hyperspace_rifts:depleted_crystal"), 2).contains("no recipe matches"), out.text());
    }

    @Test
    void pouchTrophyAndCurrency(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob",
            // The pouch: its menu takes a crystal (not another pouch) and keeps it in the item.
            "hold Bob brecher_hyperspace_rifts:crystal_pouch", "give Bob brecher_hyperspace_rifts:legendary_crystal",
            "give Bob brecher_hyperspace_rifts:crystal_pouch", "useitem Bob", "menu Bob",
            "quickmove Bob 55", "quickmove Bob 56", "closemenu Bob", "inv Bob", "useitem Bob", "menu Bob",
            // The trophy, stamped as a completed run stamps it.
            "hold Bob brecher_hyperspace_rifts:rift_trophy", "itemname Bob",
            "stamp Bob brecher_hyperspace_rifts:trophy_species \"cobblemon:mewtwo\"",
            "stamp Bob brecher_hyperspace_rifts:trophy_received_date \"2026-12-17\"", "itemname Bob", "tooltip Bob",
            // A paid anomaly reroll between stages: 9 dust is not enough and nothing is taken; 12 pays 10.
            "party Alice add pikachu 50", "tick 1", "/brecherhyperspacerifts rift spawn unstable 10 64 10 force",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm", "send Alice rift_lobby_start",
            DAMAGE, DAMAGE, DAMAGE, DAMAGE, DAMAGE, DAMAGE,
            "tick 460", "send Alice facet_vote facetId={facetOptionIds[0]}",
            "hold Alice brecher_hyperspace_rifts:rift_dust 9", "send Alice anomaly_reroll", "inv Alice",
            "hold Alice brecher_hyperspace_rifts:rift_dust 12", "send Alice anomaly_reroll", "inv Alice");

        String menu = out.after("menu Bob");
        assertTrue(menu.contains("menu CrystalPouchMenu 'Crystal Pouch' slots 63") && menu.contains("slot 55: 1 brecher_hyperspace_rifts:legendary_crystal"), menu);
        assertTrue(out.after("quickmove Bob 55").contains("moved 1 brecher_hyperspace_rifts:legendary_crystal"), out.text());
        assertTrue(out.after("quickmove Bob 56").contains("nothing moved"), out.text());
        assertTrue(out.after("inv Bob").contains("slot 0: 1 brecher_hyperspace_rifts:crystal_pouch [minecraft:container=Container[1 brecher_hyperspace_rifts:legendary_crystal]]"), out.text());
        assertTrue(out.after("menu Bob", 2).contains("slot 0: 1 brecher_hyperspace_rifts:legendary_crystal"), out.text());

        assertTrue(out.after("itemname Bob").contains("name Rift Trophy"), out.text());
        assertTrue(out.after("itemname Bob", 2).contains("name mewtwo Rift Trophy"), out.text());
        assertTrue(out.after("tooltip Bob").contains("Received Dec 17, 2026"), out.text());

        assertTrue(out.after("send Alice anomaly_reroll", 1).contains("You do not have enough Rift Dust."), out.text());
        assertTrue(out.after("inv Alice", 1).contains("slot 0: 9 brecher_hyperspace_rifts:rift_dust"), out.text());
        assertTrue(out.after("inv Alice", 2).contains("slot 0: 2 brecher_hyperspace_rifts:rift_dust"), out.text());
    }
}
