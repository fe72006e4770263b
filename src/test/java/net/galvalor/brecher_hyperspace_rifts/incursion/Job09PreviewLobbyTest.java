/*
 * Walks through the rift preview and lobby flow in scripted sessions and reads the packets each
 * player received. On Fabric, Alice uses a forced rift at 10 64 10 and confirms, which makes her
 * host. Bob previews through the interaction entity and joins, and Alice's start puts both players
 * in the raid world with a Pokémon. The NeoForge session covers only preview and join for a lone
 * host.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 9: using a rift block (or its portal marker) sends the preview; the client's Join confirm
 * founds the lobby (host) and lets a second player in; the host's Start begins the first stage.
 * The C2S payloads are sent as the client would (through their codecs, to the loader's receiver).
 */
class Job09PreviewLobbyTest {

    @Test
    void previewJoinAndStartOnFabric(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "join Bob", "tick 1",
            "/brecherhyperspacerifts rift spawn unstable 10 64 10 force",
            "useblock Alice 10 64 10",
            "packets Alice",
            "send Alice rift_join_confirm",
            "packets Alice",
            "useentity Bob minecraft:interaction",
            "packets Bob",
            "send Bob rift_join_confirm",
            "packets Bob",
            "send Alice rift_lobby_start",
            "packets Alice",
            "entities brecher_hyperspace_rifts:raid_world");

        // The preview may appear in either the use's output or the packet log, so both are joined
        // before checking. An unstable rift reports two stages.
        String preview = out.after("useblock Alice 10 64 10") + out.after("packets Alice");
        assertTrue(preview.contains("RiftPreviewS2CPacket[") && preview.contains("tierId=unstable")
            && preview.contains("currentStateId=spawned") && preview.contains("joinable=true")
            && preview.contains("stageCount=2"), out.toString());
        // In Alice's second packet log, after her confirm, she is host of a party of 1 out of 2.
        String hostLobby = out.after("packets Alice", 2);
        assertTrue(hostLobby.contains("partySize=1, maxPartySize=2, viewerIsHost=true")
            && hostLobby.contains("joinResultId=JOINED"), hostLobby);

        // The portal marker previews the same rift, now with the host inside.
        String markerPreview = out.after("packets Bob");
        // Bob's preview shows the rift as active with one player inside and still joinable, since
        // one slot is free.
        assertTrue(markerPreview.contains("currentStateId=active_incursion, currentPlayerCount=1, joinable=true"), markerPreview);
        String joined = out.after("packets Bob", 2);
        assertTrue(joined.contains("partySize=2, maxPartySize=2, viewerIsHost=false")
            && joined.contains("joinResultId=JOINED"), joined);

        // The third log, after the start, shows a full party and that the stage anomaly and raid
        // state packets were sent.
        String started = out.after("packets Alice", 3);
        assertTrue(started.contains("partySize=2, maxPartySize=2, viewerIsHost=true"), started);
        assertTrue(started.contains("StageAnomalyS2CPacket[") && started.contains("RaidStatePacket[")
            && started.contains("joinResultId=JOINED"), started);
        String arena = out.after("entities brecher_hyperspace_rifts:raid_world");
        // Both players and a Cobblemon Pokémon are now entities in the raid world.
        assertTrue(arena.contains("cobblemon:pokemon") && arena.contains("name 'Alice'") && arena.contains("name 'Bob'"), arena);
    }

    @Test
    void previewAndJoinThroughNeoForgeRegistrar(@TempDir Path dir) {
        // A stable rift and a single non-operator player are enough to preview and become host.
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "join Alice", "tick 1",
            "/brecherhyperspacerifts rift spawn stable 10 64 10 force",
            "useblock Alice 10 64 10",
            "send Alice rift_join_confirm",
            "packets Alice");
        String sent = out.after("packets Alice");
        assertTrue(sent.contains("RiftPreviewS2CPacket[") && sent.contains("tierId=stable"), out.toString());
        assertTrue(sent.contains("viewerIsHost=true") && sent.contains("joinResultId=JOINED"), out.toString());
    }
}
