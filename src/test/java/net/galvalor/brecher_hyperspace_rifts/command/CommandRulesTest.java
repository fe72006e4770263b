/*
 * Runs scripted lines against the NeoForge and Fabric starts and checks what each line prints:
 * which /brecherhyperspacerifts branches a player reaches at each operator level, the error text
 * of malformed arguments, and the completion list offered at a cursor. In a suggest line the text
 * before "|" is what has been typed, as "debug hp c|" completing only to chaotic shows. Suggestion
 * lists are compared as whole strings in alphabetical order, so adding, removing or renaming a
 * literal or tier changes these expectations.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/** The command tree's rules: permission levels, argument errors and suggestions (NeoForge start). */
class CommandRulesTest {
    /**
     * The trailing space lets each script line append a branch directly after the root literal.
     */
    private static final String C = "/brecherhyperspacerifts ";

    @Test
    void levelZeroIsRefusedLevelTwoGetsTheOperatorBranchesAndLevelFourTheRest(@TempDir Path dir) {
        // Alice has no operator level, Bob gets level 2 through oplevel, and Carol is opped with
        // plain op and reaches the branches Bob is refused.
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "join Alice", "join Bob", "join Carol", "oplevel Bob 2", "op Carol", "tick 2",
            "as Alice " + C + "status",
            "as Bob " + C + "status",
            "as Bob " + C + "debug dump",
            "as Bob " + C + "rift spawn stable 60 65 60 force",
            "as Bob " + C + "rift dump",
            "as Carol " + C + "debug dump",
            "suggest Alice " + C + "|",
            "suggest Bob " + C + "rift |",
            "suggest Carol " + C + "rift |",
            "suggest Bob " + C + "rift spawn stable |",
            "suggest Carol " + C + "rift spawn stable |");

        // At level zero even the root literal is unparsable, so the refusal is the parser's
        // unknown-command text rather than a permission message.
        assertTrue(out.after("as Alice " + C + "status").contains("Unknown or incomplete command"), out.text());
        assertTrue(out.after("as Bob " + C + "status").contains("[chat -> Bob] balance: id="));
        // A child the sender may not use is simply absent from their tree, so Brigadier reports an
        // incorrect argument instead of a permission error.
        assertTrue(out.after("as Bob " + C + "debug dump").contains("Incorrect argument for command"));
        // The rift branch is open to Bob, but the force literal is not, as the empty suggestions
        // for him further down also show.
        assertTrue(out.after("as Bob " + C + "rift spawn stable 60 65 60 force").contains("Incorrect argument for command"));
        // Zero rifts confirms that Bob's refused spawn had no effect.
        assertTrue(out.after("as Bob " + C + "rift dump").contains("[S11] riftCount=0"));
        assertTrue(out.after("as Carol " + C + "debug dump").contains("activeRaids=0"));
        assertEquals("suggestions: (none)", suggested(out, "suggest Alice " + C + "|"));
        assertEquals("suggestions: dump, reconcile, spawn", suggested(out, "suggest Bob " + C + "rift |"));
        // Carol's list adds orphanhook, setactive and transition to the three Bob sees.
        assertEquals("suggestions: dump, orphanhook, reconcile, setactive, spawn, transition", suggested(out, "suggest Carol " + C + "rift |"));
        assertEquals("suggestions: (none)", suggested(out, "suggest Bob " + C + "rift spawn stable |"));
        assertEquals("suggestions: force", suggested(out, "suggest Carol " + C + "rift spawn stable |"));
    }

    @Test
    void badArgumentsGiveTheirErrorsAndTiersArenasPoolsAndMarkersAreSuggested(@TempDir Path dir) {
        // These lines have no "as" prefix and run from the console, so every failure here comes
        // from argument parsing or validation, not from permissions.
        Start.Output out = Start.fabric(dir.resolve("world"),
            C + "rift spawn legendary 0 65 0",
            C + "debug hp 6",
            C + "debug hp chaotic 101",
            C + "arenas roll fading 20000",
            C + "arenas roll nosuch",
            C + "weakened expire not-a-uuid",
            C + "debug damage 00000000-0000-0000-0000-0000000000cc -1",
            C + "rift transition 00000000-0000-0000-0000-000000000001 bogus",
            C + "arenas validate ops:none",
            "suggest " + C + "rift spawn |",
            "suggest " + C + "debug hp c|",
            "suggest " + C + "arenas validate |",
            "suggest " + C + "arenas roll |",
            "suggest " + C + "arenas marker |");

        assertTrue(out.after(C + "rift spawn legendary 0 65 0").contains("[S21] unknown tier: legendary"), out.text());
        // Tiers may be named or given as the numbers 1 to 5 (see the suggestions below), so both
        // an unknown name and 6 get the same [S21] message.
        assertTrue(out.after(C + "debug hp 6").contains("[S21] unknown tier: 6"));
        // The hp value is bounded at 100 and the roll count at 10000; these messages are
        // Brigadier's own integer-bound errors.
        assertTrue(out.after(C + "debug hp chaotic 101").contains("Integer must not be more than 100, found 101"));
        assertTrue(out.after(C + "arenas roll fading 20000").contains("Integer must not be more than 10000, found 20000"));
        assertTrue(out.after(C + "arenas roll nosuch").contains("unknown pool 'nosuch'"));
        assertTrue(out.after(C + "weakened expire not-a-uuid").contains("Invalid UUID"));
        // Damage is a float argument with a minimum of 0.0, so -1 fails before any raid is looked
        // up.
        assertTrue(out.after(C + "debug damage 00000000-0000-0000-0000-0000000000cc -1").contains("Float must not be less than 0.0"));
        assertTrue(out.after(C + "rift transition 00000000-0000-0000-0000-000000000001 bogus").contains("[S11] unknown state: bogus"));
        assertTrue(out.after(C + "arenas validate ops:none").contains("unknown arena 'ops:none'"));
        // Rift spawn offers the five numeric tier ids plus five names; arenas roll below also
        // accepts convergence, which rift spawn does not offer.
        assertEquals("suggestions: 1, 2, 3, 4, 5, chaotic, fading, stable, unstable, volatile", suggested(out, "suggest " + C + "rift spawn |"));
        assertEquals("suggestions: chaotic", suggested(out, "suggest " + C + "debug hp c|"));
        // A fresh world's arena catalog holds only the built-in default arena.
        assertEquals("suggestions: brecher_hyperspace_rifts:default", suggested(out, "suggest " + C + "arenas validate |"));
        assertEquals("suggestions: chaotic, convergence, fading, stable, unstable, volatile", suggested(out, "suggest " + C + "arenas roll |"));
        assertEquals("suggestions: boss_spawn, exit, player_spawn", suggested(out, "suggest " + C + "arenas marker |"));
    }

    /** The suggestions line a suggest line printed. */
    private static String suggested(Start.Output out, String line) {
        // Takes the first line starting with "suggestions: " among the text following that suggest
        // line; if none appears the test fails with the whole log attached instead of a bare
        // NoSuchElementException.
        return out.after(line).lines().filter(l -> l.startsWith("suggestions: ")).findFirst()
            .orElseThrow(() -> new AssertionError(line + " printed no suggestions\n" + out.text()));
    }
}
