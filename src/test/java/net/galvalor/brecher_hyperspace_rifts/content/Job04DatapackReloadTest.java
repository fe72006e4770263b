package net.galvalor.brecher_hyperspace_rifts.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 4: datapack content and /reload, as an operator does it. A datapack of one's own in
 * world/datapacks gives arenas, boss builds, roster overrides and balance profiles (the bad file of
 * each kind refused); /reload rebuilds the content snapshot and `status` shows the new hashes; a
 * reload whose build fails keeps the old content; the active balance profile follows the config,
 * and a reload that loses it is refused with the old data kept.
 */
class Job04DatapackReloadTest {
    private static final String PACK = "world/datapacks/ops/data/ops/";
    private static final String STATUS = "/brecherhyperspacerifts status";
    private static final String TUNED = "{\"schemaVersion\":1,\"id\":\"ops:tuned\",\"dials\":{\"bossHpMultiplier\":1.5,"
        + "\"bossOffenseMultiplier\":1.0,\"bossDefenseMultiplier\":1.0,\"bossSpeedMultiplier\":1.0,\"bossAi\":\"random\","
        + "\"cheerBudget\":3,\"cheerHealFraction\":0.5,\"cheerBoostStages\":1,\"shieldCount\":-1,\"enrageTrigger\":-1.0,"
        + "\"enrageBoost\":-1,\"escalationEveryTurns\":-1,\"escalationMaxSteps\":-1,\"secondWindTrigger\":-1.0,"
        + "\"secondWindHealTo\":-1.0}}";

    @Test
    void reloadRebuildsContentAtomically(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"), "{\"boss_builds\": true}");

        Start.Output out = Start.fabric(dir.resolve("world"),
            STATUS,
            "file write " + PACK + "arenas/cavern.json {\"arenaId\":\"ops:cavern\",\"weight\":3,\"tags\":[\"incursion\"],\"tiers\":[\"fading\"]}",
            "file write " + PACK + "arenas/broken.json {\"tags\":[\"lava\"]}",
            "file write " + PACK + "boss_builds/growlithe_alt.json {\"species\":\"cobblemon:growlithe\",\"buildId\":\"ops:growlithe_alt\",\"moves\":[\"flamethrower\"]}",
            "file write " + PACK + "boss_builds/broken.json {\"buildId\":\"ops:nospecies\"}",
            "file write " + PACK + "boss_roster_overrides/growlithe.json {\"schemaVersion\":1,\"species\":\"cobblemon:growlithe\",\"weight\":5}",
            "file write " + PACK + "boss_roster_overrides/broken.json {\"schemaVersion\":1,\"species\":\"cobblemon:pikachu\",\"color\":\"red\"}",
            "file write " + PACK + "rift_balance_profiles/tuned.json " + TUNED,
            "file write " + PACK + "rift_balance_profiles/broken.json {\"schemaVersion\":1,\"id\":\"ops:other\"}",
            "/reload",
            STATUS,
            "/brecherhyperspacerifts arenas",
            "/brecherhyperspacerifts debug roster \"cobblemon:growlithe\"",
            // Every fading species moved away: the build fails and the published content stays.
            "file write " + PACK + "boss_roster_overrides/r.json {\"schemaVersion\":1,\"species\":\"cobblemon:rattata\",\"tier\":\"chaotic\"}",
            "file write " + PACK + "boss_roster_overrides/m.json {\"schemaVersion\":1,\"species\":\"cobblemon:magikarp\",\"tier\":\"chaotic\"}",
            "file write " + PACK + "boss_roster_overrides/c.json {\"schemaVersion\":1,\"species\":\"cobblemon:caterpie\",\"tier\":\"chaotic\"}",
            "file write " + PACK + "boss_roster_overrides/p.json {\"schemaVersion\":1,\"species\":\"cobblemon:pikachu\",\"tier\":\"chaotic\"}",
            "/reload",
            STATUS,
            "/brecherhyperspacerifts debug roster \"cobblemon:rattata\"");

        String before = out.after(STATUS, 1);
        String after = out.after(STATUS, 2);
        assertNotEquals(hash(before, "roster"), hash(after, "roster"), out.text());
        assertNotEquals(hash(before, "bossBuilds"), hash(after, "bossBuilds"));
        assertNotEquals(hash(before, "arenas"), hash(after, "arenas"));
        assertTrue(after.contains("balance: id=brecher_hyperspace_rifts:release_v1_legacy_loadouts"), after);
        assertTrue(out.after("/brecherhyperspacerifts arenas").contains("ops:cavern [procedural] weight=3"));
        assertTrue(out.after("/brecherhyperspacerifts debug roster \"cobblemon:growlithe\"").contains("weight=5"));
        // Each kind's bad file is refused by its own schema check.
        assertTrue(out.text().contains("skipping malformed arena 'ops:broken'"));
        assertTrue(out.text().contains("skipping malformed boss_build 'ops:broken'"));
        assertTrue(out.text().contains("ignoring malformed override 'ops:broken'"));
        assertTrue(out.text().contains("skipping malformed profile 'ops:broken'"));
        // The failed build kept the snapshot: the same hashes, rattata still in fading.
        assertTrue(out.text().contains("datapack reload failed — retaining previous snapshot"));
        String kept = out.after(STATUS, 3);
        assertEquals(after.substring(after.indexOf("content:")), kept.substring(kept.indexOf("content:")));
        assertTrue(out.after("/brecherhyperspacerifts debug roster \"cobblemon:rattata\"").contains("tier=fading"));

        // The config selects the datapack's profile; losing it at /reload keeps the old data.
        Files.delete(dir.resolve(PACK + "boss_roster_overrides/r.json"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"),
            "{\"boss_builds\": true, \"active_balance_profile\": \"ops:tuned\"}");
        Start.Output second = Start.fabric(dir.resolve("world"),
            STATUS,
            "file delete " + PACK + "rift_balance_profiles/tuned.json",
            "/reload",
            STATUS);
        assertTrue(second.after(STATUS).contains("balance: id=ops:tuned"), second.text());
        assertTrue(second.after("/reload").contains("Reload failed; keeping old data"), second.text());
        assertTrue(second.after(STATUS, 2).contains("balance: id=ops:tuned"));
    }

    private static String hash(String status, String name) {
        Matcher m = Pattern.compile(name + "=(sha256:[0-9a-f]{64})").matcher(status);
        assertTrue(m.find(), status);
        return m.group(1);
    }
}
