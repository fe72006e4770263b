/*
 * Builds a datapack in which each content file either breaks one schema rule or is valid, together
 * with a config that names a balance profile no file defines, then starts Fabric and reads the
 * log. At start each malformed file is skipped with its reason, and the missing profile makes
 * start-up fall back to the default. The script then adds a duplicate roster override and reloads
 * twice: the first reload is refused because the profile is still missing; the second, once the
 * profile file exists, prepares it and then fails on the duplicate. The expectations depend on
 * this order.
 */
package net.galvalor.brecher_hyperspace_rifts.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/** The schema checks of the four content kinds, and the balance profile's start-up fallback. */
class DatapackRulesTest {
    /**
     * A complete dials object, so the hash and missing profiles below differ from a valid profile
     * only in the field under test.
     */
    private static final String DIALS = "{\"bossHpMultiplier\":1.0,\"bossOffenseMultiplier\":1.0,\"bossDefenseMultiplier\":1.0,"
        + "\"bossSpeedMultiplier\":1.0,\"bossAi\":\"random\",\"cheerBudget\":3,\"cheerHealFraction\":0.5,\"cheerBoostStages\":1,"
        + "\"shieldCount\":-1,\"enrageTrigger\":-1.0,\"enrageBoost\":-1,\"escalationEveryTurns\":-1,\"escalationMaxSteps\":-1,"
        + "\"secondWindTrigger\":-1.0,\"secondWindHealTo\":-1.0}";

    @Test
    void schemaChecksRefuseBadFilesAndStartFallsBackToTheDefaultProfile(@TempDir Path dir) throws Exception {
        Path pack = dir.resolve("world/datapacks/rules/data/ops");
        // The valid override with weight 4; the later duplicate b_growlithe is reported after it,
        // and the final roster check expects this weight.
        write(pack.resolve("boss_roster_overrides/a_growlithe.json"), "{\"schemaVersion\":1,\"species\":\"cobblemon:growlithe\",\"weight\":4}");
        // Version 2, weight 0 and empty roles each break exactly one rule, giving three separate
        // skip messages.
        write(pack.resolve("boss_roster_overrides/version.json"), "{\"schemaVersion\":2,\"species\":\"cobblemon:rattata\"}");
        write(pack.resolve("boss_roster_overrides/weight.json"), "{\"schemaVersion\":1,\"species\":\"cobblemon:rattata\",\"weight\":0}");
        write(pack.resolve("boss_roster_overrides/roles.json"), "{\"schemaVersion\":1,\"species\":\"cobblemon:rattata\",\"roles\":[]}");
        // 252 × 3 = 756 EVs, which exceeds the 510 limit.
        write(pack.resolve("boss_builds/evs.json"), "{\"species\":\"cobblemon:growlithe\",\"evs\":{\"hp\":252,\"attack\":252,\"speed\":252}}");
        // Five moves against a limit of four.
        write(pack.resolve("boss_builds/moves.json"), "{\"species\":\"cobblemon:growlithe\",\"moves\":[\"a\",\"b\",\"c\",\"d\",\"e\"]}");
        // legendary is not a RiftTier id, so the whole arena file is skipped.
        write(pack.resolve("arenas/tier.json"), "{\"tiers\":[\"legendary\"]}");
        // Uses the built-in default's id, so it replaces that arena with weight 7 and the catalog
        // still holds one entry.
        write(pack.resolve("arenas/default.json"), "{\"arenaId\":\"brecher_hyperspace_rifts:default\",\"weight\":7}");
        // md5:1 is neither empty nor prefixed with sha256:, so the profile is refused.
        write(pack.resolve("rift_balance_profiles/hash.json"), "{\"schemaVersion\":1,\"id\":\"ops:hash\",\"resolvedHash\":\"md5:1\",\"dials\":" + DIALS + "}");
        write(pack.resolve("rift_balance_profiles/dials.json"), "{\"schemaVersion\":1,\"id\":\"ops:dials\"}");
        // Names ops:missing, which no profile file defines at start-up; missing.json is written
        // only later in the script.
        write(dir.resolve("config/brecher_hyperspace_rifts.json"),
            "{\"boss_builds\": true, \"active_balance_profile\": \"ops:missing\"}");

        Start.Output out = Start.fabric(dir.resolve("world"),
            "/brecherhyperspacerifts status",
            "/brecherhyperspacerifts debug roster \"cobblemon:growlithe\"",
            "/brecherhyperspacerifts arenas",
            // A second override for the same species refuses the whole content build.
            "file write world/datapacks/rules/data/ops/boss_roster_overrides/b_growlithe.json"
                + " {\"schemaVersion\":1,\"species\":\"cobblemon:growlithe\",\"weight\":9}",
            // While the configured profile is missing, a reload is refused outright.
            "/reload",
            "file write world/datapacks/rules/data/ops/rift_balance_profiles/missing.json"
                + " {\"schemaVersion\":1,\"id\":\"ops:missing\",\"dials\":" + DIALS + "}",
            "/reload",
            "/brecherhyperspacerifts debug roster \"cobblemon:growlithe\"");
        String log = out.text();

        // Roster overrides: version, weight and roles are checked; a duplicate species fails the
        // reload's build, and the published roster keeps the first override.
        assertTrue(out.after("/reload").contains("Reload failed; keeping old data"), log);
        // The fallback message comes from start-up; the prepared line appears only after
        // missing.json exists and the second reload runs.
        assertTrue(log.contains("configured balance profile ops:missing was missing or malformed"));
        assertTrue(log.contains("[RIFT-BALANCE] prepared profile=ops:missing"));
        assertTrue(log.contains("duplicate roster overrides for cobblemon:growlithe: ops:a_growlithe and ops:b_growlithe"));
        assertTrue(log.contains("datapack reload failed — retaining previous snapshot"));
        // lastIndexOf picks the roster printed after the failed second reload, not the one printed
        // right after start.
        String roster = log.substring(log.lastIndexOf("> /brecherhyperspacerifts debug roster"));
        assertTrue(roster.contains("weight=4"), roster);
        assertTrue(log.contains("'ops:version': java.lang.IllegalArgumentException: schemaVersion must equal 1"));
        assertTrue(log.contains("'ops:weight': java.lang.IllegalArgumentException: weight must be > 0"));
        assertTrue(log.contains("'ops:roles': java.lang.IllegalArgumentException: roles must not be empty"));
        // Boss builds: the EV total and the move count.
        assertTrue(log.contains("skipping malformed boss_build 'ops:evs'"));
        assertTrue(log.contains("total EVs must be <= 510"));
        assertTrue(log.contains("BossBuild.moves: at most 4 moves, got 5"));
        // Arenas: an unknown tier is refused; a datapack arena replaces the built-in of the same id.
        assertTrue(log.contains("skipping malformed arena 'ops:tier': java.lang.IllegalArgumentException: Unknown RiftTier id: legendary"));
        // The arenas reply shows the datapack weight of 7 in place of the built-in entry.
        String arenas = out.after("/brecherhyperspacerifts arenas");
        assertTrue(arenas.contains("brecher_hyperspace_rifts:default [procedural] weight=7"), arenas);
        assertTrue(arenas.contains("arena catalog: 1 entry"));
        // Balance profiles: a malformed hash, missing dials; the missing configured profile falls
        // back at start (and refuses the reload above).
        assertTrue(log.contains("'ops:hash': java.lang.IllegalArgumentException: resolvedHash must be empty or sha256:"));
        assertTrue(log.contains("'ops:dials': java.lang.IllegalArgumentException: missing dials object"));
        // With ops:missing absent, start-up selects the release default, and status reports that
        // profile.
        assertTrue(log.contains("configured profile ops:missing was not loaded; startup selected brecher_hyperspace_rifts:release_v1_legacy_loadouts"));
        assertTrue(out.after("/brecherhyperspacerifts status").contains("balance: id=brecher_hyperspace_rifts:release_v1_legacy_loadouts"));
    }

    private static void write(Path file, String text) throws Exception {
        // The pack folders do not exist in a fresh temp directory, so they are created before each
        // write.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
