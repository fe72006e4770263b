package net.galvalor.brecher_hyperspace_rifts.incursion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 10: an incursion run played from a start. Stages are won through the mod's debug damage
 * command (the boss HP pool falls to zero and the victory seals); the clients' between-stage
 * payloads are sent through their codecs with the values the players received.
 */
class Job10IncursionRunTest {
    private static final String DAMAGE = "fill Alice as Alice /brecherhyperspacerifts debug damage {raidId} 1000000";

    private static void winStage(List<String> lines) {
        // Segmented shields drop the damage past each boundary, so the pool takes several hits.
        for (int i = 0; i < 6; i++) lines.add(DAMAGE);
    }

    private static List<String> lobby(String tier, String... first) {
        List<String> lines = new ArrayList<>(List.of(first));
        lines.addAll(List.of("tick 1",
            "/brecherhyperspacerifts rift spawn " + tier + " 10 64 10 force",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm"));
        return lines;
    }

    @Test
    void chaoticRunPushedToCompletion(@TempDir Path dir) throws IOException {
        List<String> lines = lobby("chaotic", "join Alice", "op Alice", "join Bob",
            "party Alice add pikachu 50", "give Bob minecraft:stone 2304");
        lines.addAll(List.of("useentity Bob minecraft:interaction", "send Bob rift_join_confirm",
            "send Alice rift_lobby_start",
            "entities brecher_hyperspace_rifts:raid_world",
            "battle Alice nearest raid"));
        for (int stage = 0; stage < 4; stage++) {
            winStage(lines);
            lines.add("tick 460");
            if (stage == 0) lines.addAll(List.of("packets Alice", "inv Alice", "inv Bob"));
            lines.add("send Alice facet_vote facetId={facetOptionIds[0]}");
            lines.add("send Bob facet_vote facetId={facetOptionIds[0]}");
            if (stage == 0) lines.addAll(List.of("send Alice anomaly_reroll", "packets Alice"));
            lines.add("send Alice between_stage_vote voteChoiceId=PUSH");
            lines.add("send Bob between_stage_vote voteChoiceId=PUSH");
        }
        winStage(lines);
        lines.addAll(List.of("tick 200", "packets Alice", "inv Alice", "block minecraft:overworld 10 64 10",
            // Bob's inventory was full: his rewards wait in secure overflow until a slot frees up.
            "hold Bob brecher_hyperspace_rifts:rift_dust 1", "tick 100", "inv Bob"));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));
        String text = out.text();

        // Stage start: boss bound in a leased raid_world region, both players teleported there.
        String arena = out.after("entities brecher_hyperspace_rifts:raid_world");
        assertTrue(arena.contains("cobblemon:pokemon") && arena.contains("name 'Alice' tags [brecher_hyperspace_rifts:region")
            && arena.contains("name 'Bob' tags [brecher_hyperspace_rifts:region"), arena);
        assertEquals(5, count(text, "[S15b] boss cobblemon:"), text);
        assertTrue(text.contains("at (0.5, 65.0, 0.5)") && text.contains("at (2048.5, 65.0, -2047.5)"), "stages alternate regions\n" + text);

        // Stage victory: Dust and loot paid; Bob's full inventory keeps his share in overflow.
        assertEquals(5, count(text, "Dust plus tier loot to each of 2 member(s)"), text);
        assertTrue(out.after("inv Alice").contains("brecher_hyperspace_rifts:rift_dust"), text);
        assertFalse(out.after("inv Bob").contains("rift_dust"), text);

        // The between-stage screen state, the facet draft and the paid reroll.
        String screen = out.after("packets Alice");
        assertTrue(screen.contains("BetweenStageStateS2CPacket[") && screen.contains("currentStage=0, stageCount=5")
            && screen.contains("facetOptionIds=[brecher_hyperspace_rifts:facet_"), screen);
        assertTrue(text.contains("Facet gained: "), text);
        String rerolled = out.after("packets Alice", 2);
        assertTrue(text.contains("paid 10 Dust") && rerolled.contains("anomalyRerollUsed=true"), rerolled);

        // Completion: the remnant of a chaotic win, the terminal payout (Apex token), the rift decayed.
        String end = out.after("packets Alice", 3);
        assertEquals(4, count(text, "outcomeId=NEXT_STAGE"), text);
        assertTrue(end.contains("outcome=VICTORY"), end);
        assertTrue(text.contains("placed in-arena Attunement Remnant species=cobblemon:"), text);
        assertTrue(out.after("inv Alice", 2).contains("brecher_hyperspace_rifts:apex_token"), text);
        assertTrue(out.after("block minecraft:overworld 10 64 10").contains("minecraft:air"), text);
        assertTrue(out.after("inv Bob", 2).contains("slot 0: 64 brecher_hyperspace_rifts:rift_dust"), text);

        // Telemetry lines go under the world folder.
        Path telemetry = dir.resolve("world/brecher_hyperspace_rifts");
        assertTrue(Files.readString(telemetry.resolve("encounter_runs.jsonl")).contains("\"terminal\":\"COMPLETED\""));
        assertTrue(Files.readString(telemetry.resolve("encounter_outcomes.jsonl")).contains("\"stageIndex\":0"));
    }

    @Test
    void surfaceVoteEndsTheRun(@TempDir Path dir) throws IOException {
        List<String> lines = lobby("unstable", "join Alice", "op Alice", "join Bob", "party Alice add pikachu 50");
        lines.addAll(List.of("useblock Bob 10 64 10", "send Bob rift_join_confirm", "send Alice rift_lobby_start",
            "partyhp Alice 0 10"));
        winStage(lines);
        lines.addAll(List.of("tick 460", "party Alice", "send Bob between_stage_vote voteChoiceId=SURFACE", "packets Alice",
            "party Alice", "entities minecraft:overworld", "block minecraft:overworld 10 64 10"));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));

        // Between stages the party is lifted to the tier's HP carryover floor; the end restores it.
        assertTrue(out.after("party Alice").contains("pikachu lv50 hp 47/95"), out.toString());
        assertTrue(out.after("party Alice", 2).contains("pikachu lv50 hp 95/95"), out.toString());

        assertTrue(out.after("packets Alice").contains("outcomeId=SURFACED"), out.toString());
        String home = out.after("entities minecraft:overworld");
        assertTrue(home.contains("name 'Alice'") && home.contains("name 'Bob'"), home);
        assertTrue(out.after("block minecraft:overworld 10 64 10").contains("minecraft:air"), out.toString());
        assertTrue(Files.readString(dir.resolve("world/brecher_hyperspace_rifts/encounter_runs.jsonl"))
            .contains("\"terminal\":\"SURFACED\""));
    }

    @Test
    void timePressureRunningOutWipesTheRun(@TempDir Path dir) throws IOException {
        // With the default world seed, this rift's second stage rolls Time Pressure.
        List<String> lines = lobby("unstable", "join Alice", "op Alice");
        lines.add("send Alice rift_lobby_start");
        winStage(lines);
        lines.addAll(List.of("tick 460", "send Alice facet_vote facetId={facetOptionIds[0]}",
            "send Alice between_stage_vote voteChoiceId=PUSH", "packets Alice",
            "tick 12000", "packets Alice", "inv Alice", "entities minecraft:overworld"));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));

        String armed = out.after("packets Alice");
        assertTrue(java.util.regex.Pattern.compile("StageAnomalyS2CPacket\\[[^\\n]*time_pressure[^\\n]*stageDeadline=[1-9]")
            .matcher(armed).find(), armed);
        String expired = out.after("tick 12000");
        assertTrue(expired.contains("outcome=FAILED reason=time-pressure-timeout"), expired);
        assertTrue(out.after("packets Alice", 2).contains("outcome=FAILED"), out.toString());
        assertTrue(out.after("entities minecraft:overworld").contains("name 'Alice'"), out.toString());
        assertTrue(Files.readString(dir.resolve("world/brecher_hyperspace_rifts/encounter_runs.jsonl"))
            .contains("\"terminal\":\"WIPED\",\"reason\":\"time-pressure-timeout\""));
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }
}
