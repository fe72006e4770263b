package net.galvalor.brecher_hyperspace_rifts.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The NeoForge start reaches the same common code as the Fabric start for the jobs the Fabric tests
 * play, through NeoForge's own wiring: the DeferredRegister entries (items, components, blocks,
 * entity, menu, recipe serializer), ServerPlayerGameMode's NeoForge hooks and the mod's mixin on
 * them, the game-bus events (EntityInteract, LeftClickBlock, BreakEvent, EntityPlaceEvent,
 * PlayerLoggedIn/Out, AddReloadListenerEvent, server lifecycle and tick) and the payload registrar.
 * Jobs 2, 3, 5, 6, 9, 11, 17 and 18 have their NeoForge runs in their own tests.
 */
class NeoForgeWiringTest {
    private static final String B = "/brecherhyperspacerifts";
    private static final String RW = "brecher_hyperspace_rifts:raid_world";
    private static final String SHARD = "brecher_hyperspace_rifts:rift_dust_shard";
    private static final String WEAKENED = "brecher_hyperspace_rifts:weakened_legendary";
    private static final String PACK = "world/datapacks/ops/data/ops/";
    private static final String DAMAGE = "fill Alice as Alice " + B + " debug damage {raidId} 1000000";

    /** Jobs 7, 8 and 14: the resonator, an omen, a remnant claim, the recipe, the pouch menu and the trophy. */
    @Test
    void itemsBlocksMenuAndRecipeThroughNeoForgeRegistrationAndHooks(@TempDir Path dir) {
        List<String> grid = new ArrayList<>(Collections.nCopies(9, SHARD));
        grid.set(4, "brecher_hyperspace_rifts:depleted_crystal");
        String craft = "craft Bob " + String.join(" ", grid);
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob", "tick 1",
            B + " rift spawn fading 10 64 10 force",
            // Job 7: auto-track on the 20-tick scan, pin, sneak-use cycles the filter.
            "hold Alice brecher_hyperspace_rifts:resonator", "tick 20", "tooltip Alice", "useitem Alice",
            "sneak Alice on", "useitem Alice", "sneak Alice off",
            // Job 8: a stable omen on the fading rift.
            "hold Alice brecher_hyperspace_rifts:omen_stable 2", "useblock Alice 10 64 10",
            // Job 14: a remnant forms a depleted crystal for an empty hand; the recipe; the pouch; the trophy.
            "as Alice " + B + " debug remnant mewtwo 1000", "hold Bob minecraft:air", "useblock Bob 0 64 2",
            "give Bob " + SHARD + " 8", craft,
            "hold Bob brecher_hyperspace_rifts:crystal_pouch", "give Bob brecher_hyperspace_rifts:legendary_crystal",
            "useitem Bob", "menu Bob", "quickmove Bob 55", "closemenu Bob", "inv Bob",
            "hold Bob brecher_hyperspace_rifts:rift_trophy",
            "stamp Bob brecher_hyperspace_rifts:trophy_species \"cobblemon:mewtwo\"", "itemname Bob");

        assertTrue(out.after("tooltip Alice").contains("Tracking: Fading rift"), out.text());
        assertTrue(out.after("useitem Alice").contains("[actionbar -> Alice] Pinned the Fading rift: SE, 14 blocks away."), out.text());
        assertTrue(out.after("useitem Alice", 2).contains("Filter: Stable or higher"), out.text());
        assertTrue(out.after("useblock Alice 10 64 10").contains("The rift grows stronger: it is now Stable."), out.text());
        assertTrue(out.after("useblock Bob 0 64 2").contains("A Depleted Crystal attuned to mewtwo formed."), out.text());
        assertTrue(out.after(craft).contains(
            "crafted 1 brecher_hyperspace_rifts:legendary_crystal [brecher_hyperspace_rifts:attunement=cobblemon:mewtwo]"), out.text());
        assertTrue(out.after("menu Bob").contains("menu CrystalPouchMenu 'Crystal Pouch'"), out.text());
        assertTrue(out.after("inv Bob").contains(
            "crystal_pouch [minecraft:container=Container[1 brecher_hyperspace_rifts:legendary_crystal]]"), out.text());
        assertTrue(out.after("itemname Bob").contains("name mewtwo Rift Trophy"), out.text());
    }

    /** Jobs 12, 13 and 14: summon at the altar, join through the portal (EntityInteract), charge, win, seal. */
    @Test
    void convergenceSealAndChargeThroughNeoForgeEventsAndPayloads(@TempDir Path dir) {
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "setblock minecraft:overworld 5 64 5 brecher_hyperspace_rifts:altar",
            "join Alice", "op Alice", "party Alice add pikachu 50", "hold Alice brecher_hyperspace_rifts:legendary_crystal",
            "as Alice " + B + " debug crystal charge 100", "as Alice " + B + " debug crystal attune mewtwo",
            "useblock Alice 5 64 5",
            "join Bob", "op Bob", "party Bob add pikachu 50", "hold Bob brecher_hyperspace_rifts:legendary_crystal",
            "as Bob " + B + " debug crystal charge 100", "useentity Bob minecraft:interaction",
            "give Bob brecher_hyperspace_rifts:legendary_crystal", "battle Bob nearest raid",
            "showdown Bob |split|p2\\n|-bhr_raiddamage|p2a: Boss|60\\n|-bhr_raiddamage|p2a: Boss|60", "tick 20",
            "packets Bob", "win Bob p1", "tick 2", B + " weakened list",
            "as Alice " + B + " debug crystal attune mewtwo", "useentity Alice " + WEAKENED,
            "throwball Bob cobblemon:pokemon", "throwball Alice cobblemon:pokemon", "party Alice");

        assertTrue(out.after("useblock Alice 5 64 5").contains("[broadcast] Alice has summoned mewtwo at a Convergence Altar!"), out.text());
        assertTrue(out.after("useentity Bob minecraft:interaction").contains("[actionbar -> Bob] You joined the convergence."), out.text());
        Matcher charge = Pattern.compile("CrystalChargeUpdatePacket\\[oldCharge=0, newCharge=(\\d+)]").matcher(out.after("packets Bob"));
        assertTrue(charge.find() && Integer.parseInt(charge.group(1)) > 0, out.text());
        assertTrue(out.after(B + " weakened list").contains("cobblemon:mewtwo") && out.after(B + " weakened list").contains("participants=2"), out.text());
        assertTrue(out.after("useentity Alice " + WEAKENED).contains("[actionbar -> Alice] The seal begins!"), out.text());
        assertTrue(out.after("throwball Bob cobblemon:pokemon").contains("not caught: cobblemon:mewtwo"), out.text());
        assertTrue(out.after("throwball Alice cobblemon:pokemon").contains("caught cobblemon:mewtwo"), out.text());
        assertTrue(out.after("party Alice").contains("slot 1: cobblemon:mewtwo"), out.text());
    }

    /**
     * Jobs 4, 10, 15 and 16: datapack content on /reload (AddReloadListenerEvent); the arena's
     * protection (EntityPlaceEvent for a block placed into it from outside) and its exit block (the
     * right click reaches the block); a run surfaced through the registrar's between-stage payloads;
     * and a restart: the datapack read again, the rift and incursion records read back, and the
     * player who was in the raid world at the stop brought home with his payout on login.
     */
    @Test
    void reloadProtectionIncursionAndRestartThroughNeoForgeEvents(@TempDir Path dir) {
        List<String> lines = new ArrayList<>(List.of("join Alice", "op Alice", "join Bob", "tick 1", B + " status",
            "file write " + PACK + "arenas/cavern.json {\"arenaId\":\"ops:cavern\",\"weight\":3,\"tags\":[\"incursion\"],\"tiers\":[\"fading\"]}",
            "file write " + PACK + "arenas/broken.json {\"tags\":[\"lava\"]}",
            "file write " + PACK + "boss_roster_overrides/growlithe.json {\"schemaVersion\":1,\"species\":\"cobblemon:growlithe\",\"weight\":5}",
            "/reload", B + " status", B + " debug roster \"cobblemon:growlithe\"",
            "pos Alice minecraft:overworld 10 65 20", "as Alice " + B + " allocate 11111111-1111-1111-1111-111111111111",
            "setblock " + RW + " 128 64 0 minecraft:stone", "pos Alice " + RW + " 131 65 0", "hold Alice minecraft:stone 4",
            "useblock Alice 128 64 0 west", "block " + RW + " 127 64 0",
            "hold Alice minecraft:air", "pos Alice " + RW + " 5 65 0", "useblock Alice 7 65 0",
            "entities minecraft:overworld 10 65 20 1", B + " clear 11111111-1111-1111-1111-111111111111",
            "party Alice add pikachu 50", B + " rift spawn unstable 10 64 10 force", "useblock Alice 10 64 10",
            "send Alice rift_join_confirm", "send Alice rift_lobby_start"));
        for (int i = 0; i < 6; i++) lines.add(DAMAGE);
        lines.addAll(List.of("tick 460", "packets Alice", "send Alice facet_vote facetId={facetOptionIds[0]}",
            "send Alice between_stage_vote voteChoiceId=SURFACE", "packets Alice", "entities minecraft:overworld 10 65 20 1",
            "party Bob add magikarp 50", "pos Bob minecraft:overworld 35 65 40", B + " rift spawn stable 40 64 40 force",
            "useblock Bob 40 64 40", "send Bob rift_join_confirm", "send Bob rift_lobby_start",
            "entities " + RW + " 0 65 0 1", B + " rift spawn fading 60 64 60 force"));
        Start.Output first = Start.neoforge(dir.resolve("world"), lines.toArray(String[]::new));

        // Job 4: the new arena, boss roster override and the bad file, through the reload listeners.
        String after = first.after(B + " status", 2);
        assertNotEquals(hash(first.after(B + " status"), "arenas"), hash(after, "arenas"), first.text());
        assertNotEquals(hash(first.after(B + " status"), "roster"), hash(after, "roster"), first.text());
        assertTrue(first.text().contains("skipping malformed arena 'ops:broken'"), first.text());
        assertTrue(first.after(B + " debug roster \"cobblemon:growlithe\"").contains("weight=5"), first.text());

        // Job 15: a block placed into the arena from outside is refused with the message; the exit sends Alice home.
        assertTrue(first.after("useblock Alice 128 64 0 west").contains("[actionbar -> Alice] This arena is protected."), first.text());
        assertTrue(first.after("block " + RW + " 127 64 0").contains("minecraft:air"), first.text());
        assertTrue(first.after("useblock Alice 7 65 0").contains("[actionbar -> Alice] You left the rift."), first.text());
        assertTrue(first.after("entities minecraft:overworld 10 65 20 1").contains("name 'Alice'"), first.text());

        // Job 10: the between-stage screen state, the facet draft and the SURFACE vote end the run at home.
        assertTrue(first.after("packets Alice").contains("BetweenStageStateS2CPacket[") && first.after("packets Alice")
            .contains("facetOptionIds=[brecher_hyperspace_rifts:facet_"), first.text());
        assertTrue(first.after("send Alice facet_vote facetId={facetOptionIds[0]}").contains("Facet gained: "), first.text());
        assertTrue(first.after("packets Alice", 2).contains("outcomeId=SURFACED"), first.text());
        assertTrue(first.after("entities minecraft:overworld 10 65 20 1", 2).contains("name 'Alice'"), first.text());
        assertTrue(first.after("entities " + RW + " 0 65 0 1").contains("name 'Bob'"), first.text());

        // Job 16: the next start on the same folder.
        Start.Output second = Start.neoforge(dir.resolve("world"),
            B + " status", B + " rift dump", "join Bob", "entities minecraft:overworld 35 65 40 1", "inv Bob");
        assertEquals(after.substring(after.indexOf("content:")),
            second.after(B + " status").substring(second.after(B + " status").indexOf("content:")), second.text());
        assertTrue(second.text().contains("terminal incursion records at reconcile"), second.text());
        assertTrue(second.after(B + " rift dump").contains("state=spawned tier=fading")
            && second.after(B + " rift dump").contains("{x=60, y=64, z=60}"), second.text());
        assertTrue(second.after("entities minecraft:overworld 35 65 40 1").contains("name 'Bob'"), "Bob comes back home:\n" + second.text());
        assertTrue(second.after("inv Bob").contains("brecher_hyperspace_rifts:rift_dust"), "the payout is delivered:\n" + second.text());
        assertFalse(first.text().contains("error:") || second.text().contains("error:"), first.text() + second.text());
    }

    private static String hash(String status, String name) {
        Matcher m = Pattern.compile(name + "=(sha256:[0-9a-f]{64})").matcher(status);
        assertTrue(m.find(), status);
        return m.group(1);
    }
}
