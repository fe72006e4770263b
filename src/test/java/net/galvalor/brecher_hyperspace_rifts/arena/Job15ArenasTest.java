/*
 * Runs scripted Fabric server sessions through the Start harness and checks their text output.
 * Each script line is a harness command, and out.after returns the output that follows a given
 * command. The order of commands matters: a player's position before an allocate becomes their
 * home, and a later leave and join tests the return home on login. The second test makes an arena
 * template in one session, writes datapack JSON files, and then loads them in a second session on
 * the same world.
 */
package net.galvalor.brecher_hyperspace_rifts.arena;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 15 from the Fabric start: the arena catalog, a rotated preview placement with its markers,
 * a leased and protected region in raid_world, no damage there, the exit block, home on
 * logout/login, and the kill plane catching a raid participant who falls out; and an arena of an
 * operator's own (a structure template with DATA markers, in a world datapack) that validates and
 * places with rotation, while a broken one is reported and falls back to the procedural platform.
 */
class Job15ArenasTest {
    /**
     * Dimension id of the raid world, where regions and arena blocks are checked.
     */
    private static final String RW = "brecher_hyperspace_rifts:raid_world";
    /**
     * Fixed raid ids, so the allocate and clear commands can address each region.
     */
    private static final String R1 = "11111111-1111-1111-1111-111111111111";
    private static final String R2 = "22222222-2222-2222-2222-222222222222";

    /**
     * A fresh directory for each test, so every world starts empty.
     */
    @TempDir
    Path dir;

    @Test
    void arenasRegionsProtectionAndHome() {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice",
            "/brecherhyperspacerifts arenas",
            "as Alice /brecherhyperspacerifts arenas place brecher_hyperspace_rifts:default 1",
            "as Alice /brecherhyperspacerifts arenas clear",
            "pos Alice minecraft:overworld 10 65 20",
            "as Alice /brecherhyperspacerifts allocate " + R1,
            "block " + RW + " 7 65 0",
            "breakblock Alice 0 64 0",
            "hurt Alice 5",
            "useblock Alice 7 65 0",
            "entities minecraft:overworld",
            "pos Alice minecraft:overworld 30 65 40",
            "as Alice /brecherhyperspacerifts allocate " + R2,
            "leave Alice",
            "join Alice",
            "entities minecraft:overworld",
            "/brecherhyperspacerifts clear " + R1,
            "/brecherhyperspacerifts clear " + R2,
            "as Alice /brecherhyperspacerifts debug allocate-raid",
            "pos Alice " + RW + " 3 40 3",
            "tick 1",
            "entities " + RW + " 0 65 0 2");

        // The built-in default arena is listed as procedural.
        assertTrue(out.after("/brecherhyperspacerifts arenas").contains("brecher_hyperspace_rifts:default [procedural]"), out.text());
        String placed = out.after("as Alice /brecherhyperspacerifts arenas place brecher_hyperspace_rifts:default 1");
        // Placing with the rotation argument 1 reports its rotation, an exit position and a kill
        // plane at Y 58.
        assertTrue(placed.contains("rotation=field_11463") && placed.contains("exit=") && placed.contains("killPlaneY=58"), placed);
        assertTrue(out.after("as Alice /brecherhyperspacerifts arenas clear").contains("arena preview cleared"), out.text());
        assertTrue(out.after("as Alice /brecherhyperspacerifts allocate " + R1).contains("teleported=true"), out.text());
        // The exit block sits at 7 65 0 in the raid world.
        assertTrue(out.after("block " + RW + " 7 65 0").contains("brecher_hyperspace_rifts:rift_exit"), out.text());
        String broken = out.after("breakblock Alice 0 64 0");
        // Breaking a block in the protected region is refused with an action-bar notice.
        assertTrue(broken.contains("[actionbar -> Alice] This arena is protected.") && broken.contains("not broken"), broken);
        assertTrue(out.after("hurt Alice 5").contains("no damage"), out.text());
        assertTrue(out.after("useblock Alice 7 65 0").contains("You left the rift."), out.text());
        assertTrue(out.after("entities minecraft:overworld").contains("'Alice'"), out.text());
        // The first allocate was made from 10 65 20, so using the exit block returns the player
        // there.
        assertTrue(out.text().contains("minecraft:player at 10.00 65.00 20.00"), "exit sends Alice home:\n" + out.text());
        // The second allocate was made from 30 65 40; after leaving and rejoining, the player is
        // sent back to that point.
        assertTrue(out.text().contains("minecraft:player at 30.00 65.00 40.00"), "login sends Alice home:\n" + out.text());
        assertTrue(out.after("/brecherhyperspacerifts clear " + R2).contains("cleared region for " + R2), out.text());
        // The player was placed at Y 40, below the kill plane at 58; one tick later they are found
        // at 0.50 65.00 0.50 near 0 65 0.
        assertTrue(out.after("entities " + RW + " 0 65 0 2").contains("minecraft:player at 0.50 65.00 0.50"),
            "the kill plane returns a falling raid participant to the spawn:\n" + out.text());
        // Any error line anywhere in the session fails the test.
        assertFalse(out.text().contains("error:"), out.text());
    }

    @Test
    void anArenaOfYourOwnPlacesAndABrokenOneFallsBack() throws IOException {
        Path world = dir.resolve("world");
        String b = "/brecherhyperspacerifts";
        // Markers at 102 64 102, 106 64 106 and 104 64 100 fall inside the 9 by 4 by 9 structure
        // saved from 100 63 100.
        Start.Output built = Start.fabric(world,
            "join Alice", "op Alice",
            "pos Alice minecraft:overworld 102 64 102", "as Alice " + b + " arenas marker player_spawn",
            "pos Alice minecraft:overworld 106 64 106", "as Alice " + b + " arenas marker boss_spawn",
            "pos Alice minecraft:overworld 104 64 100", "as Alice " + b + " arenas marker exit",
            "pos Alice minecraft:overworld 0 64 0",
            "savestructure minecraft:overworld 100 63 100 9 4 9 myarenas myarenas:ring");
        assertTrue(built.after("savestructure minecraft:overworld 100 63 100 9 4 9 myarenas myarenas:ring")
            .contains("saved structure myarenas:ring (9, 4, 9)"), built.text());
        // The datapack is written between the two sessions, so the second start loads it.
        Path arenas = Files.createDirectories(world.resolve("datapacks/myarenas/data/myarenas/arenas"));
        Files.writeString(arenas.resolve("ring.json"),
            "{\"structure\":\"myarenas:ring\",\"weight\":5,\"tags\":[\"incursion\"],\"floorLevel\":0}");
        Files.writeString(arenas.resolve("broken.json"), "{\"structure\":\"myarenas:missing\"}");
        // A file with no structure field; loading skips it and reports it as malformed.
        Files.writeString(arenas.resolve("bad.json"), "{\"tags\":[\"weird\"]}");

        Start.Output out = Start.fabric(world,
            "join Alice", "op Alice",
            b + " arenas validate myarenas:ring",
            b + " arenas validate myarenas:broken",
            "as Alice " + b + " arenas place myarenas:ring 1",
            "block " + RW + " 4 65 0",
            "as Alice " + b + " arenas place myarenas:broken",
            "as Alice " + b + " arenas clear");

        assertTrue(out.text().contains("skipping malformed arena 'myarenas:bad'"), out.text());
        String ring = out.after(b + " arenas validate myarenas:ring");
        // The marker at 102 64 102 minus the origin 100 63 100 gives the relative position (2, 1,
        // 2).
        assertTrue(ring.contains("player_spawn at class_2338{x=2, y=1, z=2} facing=south")
            && ring.contains("OK — placeable"), ring);
        assertTrue(out.after(b + " arenas validate myarenas:broken").contains("ERROR: template 'myarenas:missing' not found"), out.text());
        String placed = out.after("as Alice " + b + " arenas place myarenas:ring 1");
        // With rotation 1 the spawn ends up at (2.5, 65.0, -1.5) facing west and the exit at 4 65
        // 0, and the next check finds the exit block there.
        assertTrue(placed.contains("placed arena preview 'myarenas:ring'")
            && placed.contains("spawn=(2.5, 65.0, -1.5) facing=west") && placed.contains("exit=class_2338{x=4, y=65, z=0}")
            && !placed.contains("no sturdy floor"), placed);
        assertTrue(out.after("block " + RW + " 4 65 0").contains("brecher_hyperspace_rifts:rift_exit"), out.text());
        // The template it names is missing, so placement falls back to the default arena.
        assertTrue(out.after("as Alice " + b + " arenas place myarenas:broken")
            .contains("placement FELL BACK to 'brecher_hyperspace_rifts:default'"), out.text());
    }
}
