package net.galvalor.brecher_hyperspace_rifts.raid;

import static net.galvalor.brecher_hyperspace_rifts.raid.Job11RaidBattlesTest.concat;
import static net.galvalor.brecher_hyperspace_rifts.raid.Job11RaidBattlesTest.incursion;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * The rules raid battles rest on, in a two-stage incursion with two lives per stage: who may
 * challenge the boss (membership, reach, lead, one battle at a time, lives), and how a defeat,
 * a flight, a logout and an abort end a battle, bench a player or end the raid.
 */
class RaidBattleRulesTest {
    static final String RAID = "brecher_hyperspace_rifts:raid_world";

    @Test
    void challengesAreRefusedByMembershipReachLeadBattleAndLives(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("unstable"),
            // A player who is not in the raid is ignored without a message.
            "join Carol", "party Carol add rattata 10", "pos Carol " + RAID + " 1 65 1", "battle Carol nearest raid",
            // Too far from the boss.
            "pos Alice " + RAID + " 0.5 65 60.5", "battle Alice nearest raid", "pos Alice " + RAID + " 0.5 65 0.5",
            // A lead that is not in the party (the boss is entity #4).
            "c2s Alice brecher_hyperspace_rifts:raid_battle_challenge varint:4 uuid:00000000-0000-0000-0000-000000000001",
            // One battle at a time.
            "battle Alice nearest raid", "battle Alice nearest raid",
            // Two defeats spend both lives; a re-entry in between is allowed (and heals the party).
            "win Alice p2", "battle Alice nearest raid", "win Alice p2",
            "battle Alice nearest raid", "battle Alice nearest",
            // Bob spends his lives too: nobody can fight, the stage fails.
            "battle Bob nearest raid", "win Bob p2", "battle Bob nearest raid", "win Bob p2", "packets Bob"));

        assertTrue(out.after("battle Carol nearest raid").endsWith("battle not started\n"), out.text());
        assertFalse(out.after("battle Carol nearest raid").contains("actionbar"), out.text());
        assertTrue(out.after("battle Alice nearest raid", 1).contains("[actionbar -> Alice] You are too far from the boss."), out.text());
        assertTrue(out.after("c2s Alice brecher_hyperspace_rifts:raid_battle_challenge varint:4 uuid:00000000-0000-0000-0000-000000000001")
            .contains("[actionbar -> Alice] Your lead Pokémon cannot fight here."), out.text());
        assertTrue(out.after("battle Alice nearest raid", 2).contains("battle started"), out.text());
        assertTrue(out.after("battle Alice nearest raid", 3).contains("[actionbar -> Alice] You are already in a battle."), out.text());

        assertTrue(out.after("win Alice p2", 1).contains("Your team was defeated.\n[chat -> Alice] Lives left this stage: 1"), out.text());
        assertTrue(out.after("battle Alice nearest raid", 4).contains("battle started"), out.text());
        assertTrue(out.after("win Alice p2", 2).contains("You have spent all your lives this stage."), out.text());
        assertTrue(out.after("battle Alice nearest raid", 5).contains("[actionbar -> Alice] You have no lives left this stage.\nbattle not started"), out.text());
        // Outside the challenge payload, the stage-lives gate vetoes the battle itself.
        assertTrue(out.after("battle Alice nearest").contains("battle refused: You have no lives left this stage."), out.text());

        assertTrue(out.after("win Bob p2", 2).contains("outcome=FAILED reason=party-wipe-defeated"), out.text());
        assertTrue(out.after("packets Bob").contains("RaidOutcomePacket[") && out.after("packets Bob").contains("outcome=FAILED"), out.text());
    }

    @Test
    void fleeAndLogoutBenchOrDropAPlayerAndAnAbortEndsTheRaid(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("unstable"),
            "battle Alice nearest raid", "battle Bob nearest raid",
            // Bob walks out of the flee distance: his battle ends as a flight, he spends a life.
            "pos Bob " + RAID + " 0.5 65 300.5", "tick 2", "pos Bob " + RAID + " 0.5 65 0.5",
            // Back in, then he logs out: his battle stops and he leaves the raid, Alice fights on.
            "battle Bob nearest raid", "leave Bob", "tick 2", "battles", "packets Alice",
            // An operator aborts the raid: Alice's battle ends and she is sent home.
            "fill Alice /brecherhyperspacerifts debug close-raid {raidId}", "tick 2", "battles", "packets Alice",
            "entities minecraft:overworld"));

        assertTrue(out.after("tick 2").contains("You fled the battle.\n[chat -> Bob] Lives left this stage: 1"), out.text());
        assertTrue(out.after("battle Bob nearest raid", 2).contains("battle started"), out.text());
        String afterLogout = out.after("battles");
        assertTrue(afterLogout.contains("PLAYER 10920508-d5d8-3eed-93d2-92f193afe7d7") && !afterLogout.contains("faa5dca3"), afterLogout);
        String alive = out.after("packets Alice");
        assertTrue(alive.contains("lifecycleState=ACTIVE") && alive.contains("participantCount=1,") && !alive.contains("RaidOutcomePacket"), alive);

        assertTrue(out.text().contains("outcome=ABORTED reason=debug"), out.text());
        assertTrue(out.after("battles", 2).contains("(no battles)"), out.text());
        assertTrue(out.after("packets Alice", 2).contains("outcome=ABORTED"), out.text());
        assertTrue(out.after("entities minecraft:overworld").contains("name 'Alice'"), out.text());
    }
}
