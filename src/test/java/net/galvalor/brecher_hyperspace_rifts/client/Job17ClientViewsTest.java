package net.galvalor.brecher_hyperspace_rifts.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.galvalor.brecher_hyperspace_rifts.support.Start;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 17: with the client in the start, the preview screen opens from a rift, its Join sends the
 * confirm payload and the server's answer turns it into the lobby view; Start runs a stage and the
 * combat HUD draws; the pouch item opens its screen; the block-entity renderers (rift, an active
 * altar portal) record vertices; the resonator has its angle and tint; a disconnect resets the
 * client. A won stage draws the outcome card and opens the between-stage screen, whose facet,
 * reroll and vote buttons send their payloads and whose resolution closes it.
 */
class Job17ClientViewsTest {

    private static final String[] PREVIEW_AND_LOBBY = {
        "join Alice", "op Alice", "tick 1",
        "as Alice /brecherhyperspacerifts rift spawn stable force",
        "useblock Alice 0 64 0", "screen", "press Join", "screen",
    };

    @Test
    void fabricClientViews(@TempDir Path dir) {
        Path png = dir.resolve("preview.png");
        String[] lines = concat(PREVIEW_AND_LOBBY,
            "png screen " + png,
            "render 0 64 0", "particles 0 64 0",
            // Carol summons a Convergence at an altar; Alice, within label range, sees its portal.
            "setblock minecraft:overworld 5 64 5 brecher_hyperspace_rifts:altar", "join Carol", "op Carol",
            "hold Carol brecher_hyperspace_rifts:legendary_crystal", "as Carol /brecherhyperspacerifts debug crystal charge 100",
            "as Carol /brecherhyperspacerifts debug crystal attune mewtwo", "party Carol add pikachu 50",
            "useblock Carol 5 64 5", "pos Alice minecraft:overworld 5 64 8", "tick 1", "render 5 64 5",
            "press Start", "hud",
            "hold Alice brecher_hyperspace_rifts:resonator", "useitem Alice", "resonator",
            "hold Alice brecher_hyperspace_rifts:crystal_pouch", "give Alice brecher_hyperspace_rifts:legendary_crystal",
            "useitem Alice", "screen", "png screen " + dir.resolve("pouch.png"),
            "disconnect", "hud", "screen");
        Start.Output out = Start.run("fabric", dir.resolve("world"), List.of("--client"), lines);

        assertTrue(out.after("join Alice").contains("[client] joined as Alice"), out.text());
        String preview = out.after("useblock Alice 0 64 0");
        assertTrue(preview.contains("[client <- brecher_hyperspace_rifts:rift_preview"), preview);
        String screen = out.after("screen");
        assertTrue(screen.contains("screen: RiftPreviewScreen") && screen.contains("\"Stable Rift\"")
            && screen.contains("button [Join]"), screen);
        String join = out.after("press Join");
        assertTrue(join.contains("[client -> brecher_hyperspace_rifts:rift_join_confirm")
            && join.contains("joinResultId=JOINED"), join);
        String lobby = out.text().substring(out.text().indexOf("> press Join"));
        assertTrue(lobby.contains("\"RIFT LOBBY\"") && lobby.contains("button [Start]") && lobby.contains("button [Leave]"), lobby);
        assertTrue(Files.isRegularFile(png), "the screen was saved as PNG");

        assertTrue(out.after("render 0 64 0").matches("(?s)rendered RiftBlockEntity: [1-9]\\d* vertices.*"), out.after("render 0 64 0"));
        assertTrue(out.after("particles 0 64 0").contains("particle minecraft:dust"), out.after("particles 0 64 0"));
        String altar = out.after("render 5 64 5");
        assertTrue(altar.startsWith("rendered AltarBlockEntity: ") && altar.contains("end_portal: ")
            && altar.contains("text \"mewtwo (1/") && altar.contains("text \"Use to join\""), altar);
        assertTrue(out.after("resonator").contains("tint layer0 #FF75A743"), out.after("resonator"));
        String pouch = out.text().substring(out.text().indexOf("> hold Alice brecher_hyperspace_rifts:crystal_pouch"));
        assertTrue(pouch.contains("screen: CrystalPouchScreen \"Crystal Pouch\"")
            && pouch.contains("slot 55: 1 brecher_hyperspace_rifts:legendary_crystal"), pouch);
        assertTrue(Files.isRegularFile(dir.resolve("pouch.png")), "the pouch screen was saved as PNG");

        String hud = out.after("hud");
        assertTrue(hud.contains("Scorching"), "the combat HUD draws the stage's anomaly:\n" + hud);
        assertTrue(hud.contains("text \"You joined the rift lobby.\" at "), "the server's action bar reaches the client's HUD:\n" + hud);
        String afterDisconnect = out.text().substring(out.text().indexOf("> disconnect"));
        assertTrue(afterDisconnect.contains("[client] disconnected"), afterDisconnect);
        assertFalse(afterDisconnect.contains("Scorching"), "the client's raid HUD state was reset:\n" + afterDisconnect);
        assertTrue(afterDisconnect.contains("screen: none"), afterDisconnect);
    }

    private static final String DAMAGE = "fill Alice as Alice /brecherhyperspacerifts debug damage {raidId} 1000000";

    /** Alice (the client) and Bob in a two-stage incursion whose first stage is won by debug damage. */
    private static final String[] STAGE_WON = {
        "join Alice", "op Alice", "join Bob", "tick 1", "party Alice add pikachu 50",
        "/brecherhyperspacerifts rift spawn unstable 10 64 10 force",
        "useblock Alice 10 64 10", "press Join", "useblock Bob 10 64 10", "send Bob rift_join_confirm", "press Start",
        DAMAGE, DAMAGE, DAMAGE, DAMAGE, DAMAGE, DAMAGE, "tick 460",
    };

    @Test
    void fabricBetweenStageScreen(@TempDir Path dir) {
        Path png = dir.resolve("between.png");
        Start.Output out = Start.run("fabric", dir.resolve("world"), List.of("--client"), concat(STAGE_WON,
            "hud", "screen", "png screen " + png, "press Quickstep", "send Bob facet_vote facetId={facetOptionIds[0]}",
            "screen", "press Reroll", "screen", "press Push On", "send Bob between_stage_vote voteChoiceId=PUSH",
            "screen", "hud"));

        // The raid outcome card after the stage win, then the between-stage screen from its state payload.
        String outcome = out.after("hud");
        assertTrue(outcome.contains("\"VICTORY\"") && outcome.contains("\"The raid boss was defeated!\""), outcome);
        String screen = out.after("screen");
        assertTrue(screen.contains("screen: BetweenStageScreen") && screen.contains("\"Stage 1 of 2\"")
            && screen.contains("\"Alice: 1/1 Pokémon, 100% HP  [Waiting]\"") && screen.contains("\"Bob: ")
            && screen.contains("button [Surface]") && screen.contains("button [Push On]") && screen.contains("button [Quickstep]"), screen);
        assertTrue(Files.isRegularFile(png), "the screen was saved as PNG");

        // A facet button sends the facet vote; once the draft resolves the paid reroll is offered.
        String vote = out.after("press Quickstep");
        assertTrue(vote.contains("[client -> brecher_hyperspace_rifts:facet_vote") && vote.contains("[client <- brecher_hyperspace_rifts:between_stage_state"), vote);
        String drafted = out.after("screen", 2);
        assertTrue(drafted.contains("\"Quickstep NEW") && drafted.contains("button [Reroll Anomalies (10 Dust)]"), drafted);
        String reroll = out.after("press Reroll");
        assertTrue(reroll.contains("[client -> brecher_hyperspace_rifts:anomaly_reroll") && reroll.contains("paid 10 Dust"), reroll);
        assertTrue(out.after("screen", 3).contains("button [Reroll Used] (inactive)"), out.after("screen", 3));

        // Push On sends the vote; when Bob pushes too, the resolved payload closes the screen and the
        // next stage's combat card shows the rerolled anomalies.
        String next = out.after("screen", 3).replaceAll("(?s).*\"Next stage: ([^\"]*)\".*", "$1").split(", ")[0];
        assertTrue(out.after("press Push On").contains("[client -> brecher_hyperspace_rifts:between_stage_vote")
            && out.after("press Push On").contains("voteChoiceId=PUSH"), out.text());
        assertTrue(out.after("send Bob between_stage_vote voteChoiceId=PUSH")
            .contains("[client <- brecher_hyperspace_rifts:between_stage_resolved BetweenStageResolvedS2CPacket[incursionId=")
            && out.after("send Bob between_stage_vote voteChoiceId=PUSH").contains("outcomeId=NEXT_STAGE"), out.text());
        assertTrue(out.after("screen", 4).contains("screen: none"), out.text());
        assertTrue(out.after("hud", 2).contains("text \"" + next + " — "), next + "\n" + out.after("hud", 2));
    }

    @Test
    void neoForgeClientViews(@TempDir Path dir) {
        Start.Output out = Start.run("neoforge", dir.resolve("world"), List.of("--client"), concat(STAGE_WON,
            "hud", "screen", "press Surface", "hold Alice brecher_hyperspace_rifts:crystal_pouch", "useitem Alice",
            "screen", "disconnect"));
        // The registrar's S2C payloads, the registered GUI layer, screens and menu screen.
        assertTrue(out.after("useblock Alice 10 64 10").contains("[client <- brecher_hyperspace_rifts:rift_preview"), out.text());
        assertTrue(out.after("press Join").contains("[client -> brecher_hyperspace_rifts:rift_join_confirm")
            && out.after("press Join").contains("joinResultId=JOINED"), out.text());
        assertTrue(out.after("hud").contains("\"VICTORY\""), out.text());
        assertTrue(out.after("screen").contains("screen: BetweenStageScreen"), out.text());
        assertTrue(out.after("press Surface").contains("[client <- brecher_hyperspace_rifts:between_stage_resolved")
            && out.after("press Surface").contains("outcomeId=SURFACED"), out.text());
        assertTrue(out.after("screen", 2).contains("screen: CrystalPouchScreen"), out.text());
        assertTrue(out.after("disconnect").contains("[client] disconnected"), out.text());
    }


    private static String[] concat(String[] head, String... tail) {
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
