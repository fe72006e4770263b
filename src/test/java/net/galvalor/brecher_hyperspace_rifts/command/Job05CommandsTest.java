/*
 * Drives a single Fabric world through one long script, then opens the same world a second time to
 * see what survived the stop. The order of lines matters: each "with" line uses an id captured
 * earlier, so the rift is spawned before setactive and transition, the raid is allocated before
 * damage and close, and a weakened entry is created before the list that captures its id. Each
 * expectation looks only at the text after its own line, so it checks that line's reply, not
 * earlier output.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 5: an operator walks each branch of /brecherhyperspacerifts from the Fabric start's console
 * and as an opped player: rifts (spawn, dump, transition, setactive, orphanhook, reconcile),
 * regions (allocate, home, clear), arenas, the altar, convergence and weakened lists, and the
 * debug branch. Ids printed by one command are used in the next through capture/with.
 */
class Job05CommandsTest {
    private static final String C = "/brecherhyperspacerifts ";
    /**
     * One fixed region id lets allocate, clear and the final allocate act on the same region, and
     * lets the clear check name it exactly.
     */
    private static final String REGION = "00000000-0000-0000-0000-0000000000aa";

    @Test
    void everyBranchRunsFromTheConsole(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "tick 2",
            C + "status",
            "capture rift " + C + "rift spawn stable 60 65 60 force",
            C + "rift dump",
            "with " + C + "rift setactive $rift",
            "with " + C + "rift transition $rift cooldown",
            C + "rift orphanhook false",
            C + "rift reconcile",
            "as Alice " + C + "allocate " + REGION,
            "as Alice " + C + "home",
            C + "clear " + REGION,
            C + "arenas",
            C + "arenas validate brecher_hyperspace_rifts:default",
            C + "arenas roll fading 50",
            "as Alice " + C + "arenas place brecher_hyperspace_rifts:default 1",
            "as Alice " + C + "arenas marker boss_spawn",
            "as Alice " + C + "arenas clear",
            "hold Alice brecher_hyperspace_rifts:altar",
            "pos Alice minecraft:overworld 10 64 10",
            "useblock Alice 10 63 12 up",
            C + "altar reset 10 64 12",
            "capture raid as Alice " + C + "debug allocate-raid",
            C + "convergence list",
            "with as Alice " + C + "debug damage $raid 10",
            "with " + C + "debug siminspect $raid",
            "with " + C + "debug feature-effect $raid weather",
            "with " + C + "debug close-raid $raid",
            "as Alice " + C + "debug weakened \"cobblemon:lugia\" 200",
            "capture weak " + C + "weakened list",
            "with " + C + "weakened expire $weak",
            "as Alice " + C + "debug remnant \"cobblemon:mewtwo\" 100",
            "hold Alice brecher_hyperspace_rifts:legendary_crystal",
            "as Alice " + C + "debug crystal attune \"cobblemon:mewtwo\"",
            "as Alice " + C + "debug crystal charge 50",
            "inv Alice",
            C + "debug hp chaotic 4",
            C + "debug roster",
            C + "debug record 00000000-0000-0000-0000-0000000000bb 3 5",
            C + "debug reconcile",
            C + "debug dump",
            C + "debug skeletons",
            C + "debug essence-clouds true",
            C + "debug combat true",
            C + "debug desync on",
            // A region left allocated at the stop is released, so the stop saves.
            "as Alice " + C + "allocate " + REGION);

        // A fresh world reports the release default balance profile.
        expect(out, C + "status", "balance: id=brecher_hyperspace_rifts:release_v1_legacy_loadouts");
        expect(out, "capture rift " + C + "rift spawn stable 60 65 60 force", "[S21] spawned rift riftId=");
        expect(out, C + "rift dump", "state=spawned tier=stable");
        // The block's active flag is true after setactive and false again once the rift moves to
        // cooldown.
        expect(out, "with " + C + "rift setactive $rift", "blockACTIVE=true");
        expect(out, "with " + C + "rift transition $rift cooldown", "-> cooldown state=cooldown blockACTIVE=false");
        expect(out, C + "rift orphanhook false", "INCURSION_LOOKUP_HOOK = false");
        // Only the rift spawned above exists, so the count is 1.
        expect(out, C + "rift reconcile", "reconcile done; riftCount=1");
        expect(out, "as Alice " + C + "allocate " + REGION, "teleported=true");
        expect(out, "as Alice " + C + "home", "returned home");
        expect(out, C + "clear " + REGION, "cleared region for " + REGION);
        expect(out, C + "arenas", "arena catalog: 1 entry");
        expect(out, C + "arenas validate brecher_hyperspace_rifts:default", "OK — placeable");
        // The requested count of 50 comes back as 50/50 at 100.0%.
        expect(out, C + "arenas roll fading 50", "50/50 (100.0%)");
        expect(out, "as Alice " + C + "arenas place brecher_hyperspace_rifts:default 1", "placed arena preview");
        expect(out, "as Alice " + C + "arenas marker boss_spawn", "placed DATA marker 'boss_spawn");
        expect(out, "as Alice " + C + "arenas clear", "arena preview cleared");
        // Using the altar item on the top face of the block at 10 63 12 places it at 10 64 12,
        // which is the position the reset names.
        expect(out, C + "altar reset 10 64 12", "altar reset at 10, 64, 12");
        expect(out, "capture raid as Alice " + C + "debug allocate-raid", "[S6] allocated raid raidId=");
        expect(out, C + "convergence list", "ACTIVE ");
        // Ten damage leaves the shared pool at 90.0, so this debug raid started from 100.
        expect(out, "with as Alice " + C + "debug damage $raid 10", "sharedHP=90.0 closed=false");
        expect(out, "with " + C + "debug siminspect $raid", "has no active battles");
        expect(out, "with " + C + "debug feature-effect $raid weather", "No matching active battle");
        // Closing the only raid leaves none active, which is why the later debug reconcile reports
        // activeRaids=0.
        expect(out, "with " + C + "debug close-raid $raid", "removedFromActive=true activeRaidCount=0");
        expect(out, "as Alice " + C + "debug weakened \"cobblemon:lugia\" 200", "SEALABLE weakened species=cobblemon:lugia");
        expect(out, "with " + C + "weakened expire $weak", "expired weakened");
        expect(out, "as Alice " + C + "debug remnant \"cobblemon:mewtwo\" 100", "[debug] remnant species=cobblemon:mewtwo");
        expect(out, "as Alice " + C + "debug crystal attune \"cobblemon:mewtwo\"", "crystal attuned to cobblemon:mewtwo");
        expect(out, "as Alice " + C + "debug crystal charge 50", "crystal charge set to 50");
        expect(out, "inv Alice", "attunement=cobblemon:mewtwo");
        expect(out, C + "debug hp chaotic 4", "tier=chaotic");
        expect(out, C + "debug roster", "[roster] species=");
        // Recording 3 then 5 for the epoch id leaves the high-water mark at 5.
        expect(out, C + "debug record 00000000-0000-0000-0000-0000000000bb 3 5", "highWater now 5");
        expect(out, C + "debug reconcile", "reconcile done; activeRaids=0");
        // The expected next epoch is the high-water mark plus one: 5 + 1 = 6.
        expect(out, C + "debug dump", "epochHighWater=5 expectedNextEpoch=6");
        expect(out, C + "debug skeletons", "skeletons ok");
        expect(out, C + "debug essence-clouds true", "= true");
        expect(out, C + "debug combat true", "= ON");
        expect(out, C + "debug desync on", "desync log ENABLED");

        // Reopening the same world directory reads what the first run saved, so the rift is still
        // stable and still in the cooldown state it was moved to.
        Start.Output second = Start.fabric(dir.resolve("world"), C + "rift dump");
        expect(second, C + "rift dump", "state=cooldown tier=stable");
    }

    private static void expect(Start.Output out, String line, String printed) {
        // The failure message names the line and the expected text and carries the whole log.
        assertTrue(out.after(line).contains(printed), line + " should print " + printed + "\n" + out.text());
    }
}
