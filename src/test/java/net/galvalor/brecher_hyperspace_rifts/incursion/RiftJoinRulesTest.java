package net.galvalor.brecher_hyperspace_rifts.incursion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * The rules a join, a start and a leave rest on, each reported to the client as a
 * RiftJoinResultS2CPacket: the refusals of a join, the host-only start, host migration when the
 * host leaves, disbanding when the last member leaves, and the lobby timeout starting the run.
 */
class RiftJoinRulesTest {

    @Test
    void joinStartAndLeaveRefusals(@TempDir Path dir) {
        // A stable rift seats two.
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob", "join Carol", "tick 1",
            "/brecherhyperspacerifts rift spawn stable 10 64 10 force",
            "/brecherhyperspacerifts rift spawn stable 20 64 10 force",
            // a confirm without a preview token
            "send Alice rift_join_confirm riftId=00000000-0000-0000-0000-000000000001",
            "packets Alice",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm",
            "useblock Bob 10 64 10", "send Bob rift_join_confirm",
            // the lobby is full
            "useblock Carol 10 64 10", "send Carol rift_join_confirm",
            "packets Carol",
            // already in an incursion (previewing another rift)
            "useblock Alice 20 64 10", "send Alice rift_join_confirm",
            "packets Alice",
            // only the host starts; Carol has no lobby to leave
            "send Bob rift_lobby_start",
            "send Carol rift_lobby_leave",
            "packets Bob",
            "packets Carol",
            // the host starts (its client back on this rift's preview); a started stage admits
            // nobody, and can no longer be started or left
            "useblock Alice 10 64 10", "send Alice rift_lobby_start",
            "send Alice rift_lobby_start",
            "send Bob rift_lobby_leave",
            "useblock Carol 10 64 10", "send Carol rift_join_confirm",
            "packets Alice",
            "packets Bob",
            "packets Carol",
            // a start for a rift without lobby
            "send Carol rift_lobby_start riftId=00000000-0000-0000-0000-000000000002",
            "packets Carol");

        assertTrue(out.after("packets Alice").contains("joinResultId=RIFT_NOT_SPAWNABLE"), out.toString());
        String carol = out.after("packets Carol");
        assertTrue(carol.contains("joinable=false") && carol.contains("joinBlockedReasonId=rift_full")
            && carol.contains("joinResultId=RIFT_FULL"), carol);
        assertTrue(out.after("packets Alice", 2).contains("joinResultId=ALREADY_JOINED"), out.toString());
        assertTrue(out.after("packets Bob", 1).contains("joinResultId=INTERNAL_ERROR"), out.toString());
        assertTrue(out.after("packets Carol", 2).contains("joinResultId=LEAVE_UNAVAILABLE"), out.toString());
        String started = out.after("packets Alice", 3);
        assertTrue(started.indexOf("joinResultId=JOINED") >= 0
            && started.indexOf("joinResultId=JOINED") < started.indexOf("joinResultId=START_UNAVAILABLE"), started);
        assertTrue(out.after("packets Bob", 2).contains("joinResultId=LEAVE_UNAVAILABLE"), out.toString());
        String late = out.after("packets Carol", 3);
        assertTrue(late.contains("joinBlockedReasonId=already_active") && late.contains("joinResultId=ALREADY_ACTIVE"), late);
        assertTrue(out.after("packets Carol", 4).contains("joinResultId=START_UNAVAILABLE"), out.toString());
    }

    @Test
    void hostMigrationDisbandAndLobbyTimeout(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "join Bob", "tick 1",
            "/brecherhyperspacerifts rift spawn stable 10 64 10 force",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm",
            "useblock Bob 10 64 10", "send Bob rift_join_confirm",
            "packets Bob",
            // the host leaves: Bob becomes host
            "send Alice rift_lobby_leave",
            "packets Alice",
            "packets Bob",
            // the last member leaves: the lobby disbands and the rift opens again
            "send Bob rift_lobby_leave",
            "packets Bob",
            "/brecherhyperspacerifts rift dump",
            // a new lobby nobody starts: its countdown starts the first stage
            "useblock Bob 10 64 10", "send Bob rift_join_confirm",
            "packets Bob",
            "tick 601",
            "packets Bob");

        assertTrue(out.after("packets Bob").contains("viewerIsHost=false"), out.toString());
        assertTrue(out.after("packets Alice").contains("joinResultId=LEFT"), out.toString());
        assertTrue(out.after("packets Bob", 2).contains("partySize=1, maxPartySize=2, viewerIsHost=true"), out.toString());
        assertTrue(out.after("packets Bob", 3).contains("joinResultId=LEFT"), out.toString());
        assertTrue(out.after("/brecherhyperspacerifts rift dump").contains("state=spawned"), out.toString());
        assertTrue(out.after("packets Bob", 4).contains("viewerIsHost=true"), out.toString());
        String timedOut = out.after("tick 601") + out.after("packets Bob", 5);
        assertTrue(timedOut.contains("spawned for raid") && timedOut.contains("StageAnomalyS2CPacket[")
            && timedOut.contains("RaidStatePacket["), timedOut);
    }

    @Test
    void multiStageRiftsGatedByConfig(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"), "{\"multi_stage_enabled\": false}");
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "tick 1",
            "/brecherhyperspacerifts rift spawn unstable 10 64 10 force",
            "/brecherhyperspacerifts rift spawn fading 20 64 10 force",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm",
            "packets Alice",
            "useblock Alice 20 64 10", "send Alice rift_join_confirm",
            "packets Alice");
        String gated = out.after("packets Alice");
        assertTrue(gated.contains("joinBlockedReasonId=multi_stage_gated") && gated.contains("joinResultId=MULTI_STAGE_GATED"), gated);
        assertTrue(out.after("packets Alice", 2).contains("joinResultId=JOINED"), out.toString());
    }
}
