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
 * combat HUD draws; the pouch item opens its screen; the block-entity renderers record vertices; the
 * resonator has its angle and tint; a disconnect resets the client.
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
            "press Start", "hud",
            "hold Alice brecher_hyperspace_rifts:resonator", "useitem Alice", "resonator",
            "hold Alice brecher_hyperspace_rifts:crystal_pouch", "useitem Alice", "screen",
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
        assertTrue(out.after("resonator").contains("tint layer0 #FF75A743"), out.after("resonator"));
        String pouch = out.text().substring(out.text().indexOf("> hold Alice brecher_hyperspace_rifts:crystal_pouch"));
        assertTrue(pouch.contains("screen: CrystalPouchScreen \"Crystal Pouch\""), pouch);

        String hud = out.after("hud");
        assertTrue(hud.contains("Scorching"), "the combat HUD draws the stage's anomaly:\n" + hud);
        String afterDisconnect = out.text().substring(out.text().indexOf("> disconnect"));
        assertTrue(afterDisconnect.contains("[client] disconnected"), afterDisconnect);
        assertFalse(afterDisconnect.contains("Scorching"), "the client's raid HUD state was reset:\n" + afterDisconnect);
        assertTrue(afterDisconnect.contains("screen: none"), afterDisconnect);
    }

    @Test
    void neoForgeClientViews(@TempDir Path dir) {
        Start.Output out = Start.run("neoforge", dir.resolve("world"), List.of("--client"),
            concat(PREVIEW_AND_LOBBY, "disconnect"));
        assertTrue(out.after("useblock Alice 0 64 0").contains("[client <- brecher_hyperspace_rifts:rift_preview"), out.text());
        assertTrue(out.after("press Join").contains("[client -> brecher_hyperspace_rifts:rift_join_confirm")
            && out.after("press Join").contains("joinResultId=JOINED"), out.text());
        assertTrue(out.after("disconnect").contains("[client] disconnected"), out.text());
    }

    private static String[] concat(String[] head, String... tail) {
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
