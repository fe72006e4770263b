package net.galvalor.brecher_hyperspace_rifts.network;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.client.AnomalyDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesTypeColors;
import net.galvalor.brecher_hyperspace_rifts.client.screen.BetweenStageScreen;
import net.galvalor.brecher_hyperspace_rifts.client.screen.RiftPreviewScreen;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.CrystalChargeUpdatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidOutcomePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidStatePacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinResultS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.StageAnomalyS2CPacket;

/**
 * Client-side network handlers — platform-agnostic.
 *
 * <p>Platform registration code only registers the receivers; all handler
 * bodies for these server-to-client packets live here.
 */
public final class CommonPacketHandlers {

    private CommonPacketHandlers() {}

    // ================================================================
    // raid state — client HUD (S2C)
    // ================================================================

	    public static void handleRaidState(RaidStatePacket pkt) {
	        class_746 player = class_310.method_1551().field_1724;
	        if (player == null) return;
	        // Packets that fail the raidId/seq check are only counted per raid, and HUD state
	        // stays as it was.
	        if (!RaidHudState.shouldAccept(pkt.raidId(), pkt.seq())) {
	            RaidDebugStats.incStaleDroppedClient(pkt.raidId());
	            return; // stale / duplicate — reject before state mutation
	        }
	        try {
	            // An IllegalArgumentException from applyState is taken as an unknown lifecycle id.
	            // The packet is dropped and logged, and nothing is thrown out of the handler.
	            RaidHudState.applyState(pkt);
	        } catch (IllegalArgumentException e) {
	            Constants.LOG.warn("Ignoring raid state with unknown lifecycle id: {}", pkt.lifecycleState());
	        }
	    }

	    // ================================================================
	    // raid outcome — client victory/defeat (S2C)
	    // ================================================================

		    public static void handleRaidOutcome(RaidOutcomePacket pkt) {
		        class_746 player = class_310.method_1551().field_1724;
		        if (player == null) return;
		        // Reject duplicate or stale outcome packets.
		        if (RaidHudState.alreadyShownOutcome(pkt.raidId(), pkt.seq())) return;
		        RaidHudState.showOutcome(pkt.outcome(), pkt.localizedResultKey());
	        // Stores the raidId and seq of the shown outcome, then clear drops the HUD state for
	        // that raid.
	        RaidHudState.lastOutcome = Pair.of(pkt.raidId(), pkt.seq());
	        RaidHudState.clear(pkt.raidId());
	    }

    // ================================================================
    // crystal charge update (S2C)
    // ================================================================

    /**
     * Shows the old and new crystal charge on the player's action bar.
     */
    public static void handleCrystalChargeUpdate(CrystalChargeUpdatePacket pkt) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        player.method_7353(
            class_2561.method_43469(
                "brecher_hyperspace_rifts.crystal.charged",
                pkt.oldCharge(),
                pkt.newCharge()),
            true); // true = action bar
    }

    // ================================================================
    // rift preview — open RiftPreviewScreen (S2C)
    // ================================================================

    /**
     * Opens the rift preview screen.
     */
    public static void handleRiftPreview(RiftPreviewS2CPacket pkt) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        // Replaces whatever screen is open, including a preview of another rift.
        class_310.method_1551().method_1507(new RiftPreviewScreen(pkt));
    }

    // ================================================================
    // rift join result — update lobby state / dismiss screen (S2C)
    // ================================================================

    /**
     * Handles the result of a join attempt (success or failure).
     */
    public static void handleRiftJoinResult(RiftJoinResultS2CPacket pkt) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;

        // Show the result's translation key as an action-bar message.
        player.method_7353(class_2561.method_43471(pkt.langKey()), true); // actionbar

        // Only act on the preview screen of the same rift.
        class_437 current = class_310.method_1551().field_1755;
        // The action-bar message above is always shown. Screen changes happen only when a
        // RiftPreviewScreen for this riftId is open.
        if (!(current instanceof RiftPreviewScreen rps) || !rps.matchesRift(pkt.riftId())) return;

        // Matched against fixed strings, so a new result id that should close the screen must be
        // added to the list below.
        switch (pkt.joinResultId()) {
            case "JOINED" -> rps.onJoined();
            // Silent dismiss — the action bar already shows the result.
            case "RIFT_FULL", "ALREADY_ACTIVE", "RIFT_NOT_SPAWNABLE",
                 "MULTI_STAGE_GATED", "INTERNAL_ERROR",
                 "LEFT", "LEAVE_UNAVAILABLE", "START_UNAVAILABLE" ->
                class_310.method_1551().method_1507(null);
            // Unknown result ids leave the preview screen open.
            default -> {}
        }
    }

    // ================================================================
    // stage anomaly HUD (S2C)
    // ================================================================

    /**
     * Stores the stage's anomaly ids, ranks, raid id and deadline for the HUD,
     * then shows the anomalies (with rank numerals above 1) on the player's
     * action bar. An empty {@code anomalyIds} list shows nothing.
     *
     * <p>Wrapped in try/catch {@code Throwable} so that {@link Error}s are
     * caught too: this is display-only, and a malformed payload must never
     * disconnect the player.
     */
	    public static void handleStageAnomaly(StageAnomalyS2CPacket pkt) {
	        try {
	            // The HUD fields are set before the player and empty-list checks, so an empty
	            // anomalyIds list still replaces the previous anomalies. List.copyOf throws
	            // NullPointerException on a null list or element. If that happens after ids were
	            // stored, the later fields keep their old values and the catch below logs it.
	            RaidHudState.displayAnomalyIds = List.copyOf(pkt.anomalyIds());
	            RaidHudState.displayAnomalyRanks = List.copyOf(pkt.anomalyRanks());
	            RaidHudState.anomalyRaidId = pkt.raidId();
	            RaidHudState.stageDeadline = pkt.stageDeadline();
	            class_746 player = class_310.method_1551().field_1724;
	            if (player == null) return;
	            if (pkt.anomalyIds().isEmpty()) return;
	            List<class_5250> parts = new ArrayList<>();
	            for (int i = 0; i < pkt.anomalyIds().size(); i++) {
	                class_2960 id = pkt.anomalyIds().get(i);
	                // Two id parts "x" and "y" give the key "anomaly.x.y".
	                String langKey = "anomaly." + id.method_12836() + "." + id.method_12832();
	                class_5250 part = class_2561.method_43471(langKey);
	                // A rank list that is shorter than the id list, or holds a null entry, gives
	                // rank 1. Only ranks above 1 add a numeral: ids [a, b] with ranks [3] mark
	                // only a.
	                int rank = i < pkt.anomalyRanks().size() && pkt.anomalyRanks().get(i) != null
	                        ? pkt.anomalyRanks().get(i)
	                        : 1;
	                if (rank > 1) {
	                    part = part.method_10852(class_2561.method_43470(" ")).method_10852(AnomalyDisplayNames.rankNumeral(rank));
	                }
	                parts.add(part);
	            }
	            class_5250 joined;
	            // Parts are joined with ", ", so three anomalies show as "A, B, C" inside the
	            // stage header.
	            if (parts.size() == 1) {
	                joined = parts.get(0);
	            } else {
	                joined = parts.get(0);
	                for (int i = 1; i < parts.size(); i++) {
	                    joined = joined.method_10852(class_2561.method_43470(", ")).method_10852(parts.get(i));
	                }
	            }
	            class_2561 display = class_2561.method_43469("anomaly.brecher_hyperspace_rifts.stage_header", joined);
	            player.method_7353(display, true); // true = action bar
	        } catch (Throwable t) {
	            Constants.LOG.error("[S17] handleStageAnomaly failed (display-only; ignored)", t);
	        }
	    }

    // ================================================================
    // rift lobby state refresh (S2C)
    // ================================================================

	    /**
	     * Updates the RiftPreviewScreen of the same rift if one is open;
	     * otherwise tries to open a preview screen for the lobby.
	     */
	    public static void handleRiftLobbyState(RiftLobbyStateS2CPacket pkt) {
	        class_746 player = class_310.method_1551().field_1724;
	        if (player == null) return;
	        class_437 current = class_310.method_1551().field_1755;
	        if (current instanceof RiftPreviewScreen rps) {
	            // A preview of another rift stays as it is, and no new screen is opened.
	            if (!rps.matchesRift(pkt.riftId())) return;
	            rps.applyLobbyState(pkt);
	        } else {
	            // forLobbyReconnect may return null, and then no screen is opened.
	            RiftPreviewScreen screen = RiftPreviewScreen.forLobbyReconnect(pkt);
	            if (screen != null) {
	                class_310.method_1551().method_1507(screen);
	            }
	        }
	    }

    // ================================================================
    // between-stage state snapshot (S2C)
    // ================================================================

    /**
     * Applies a between-stage state snapshot.
     *
     * <p>If a {@link BetweenStageScreen} is already open, it is updated in-place
     * when it belongs to the same incursionId and left alone otherwise. If no
     * such screen is open, a new one is opened.
     */
    public static void handleBetweenStageState(BetweenStageStateS2CPacket pkt) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        class_437 current = class_310.method_1551().field_1755;
        if (current instanceof BetweenStageScreen bss) {
            if (!bss.matchesIncursion(pkt.incursionId())) return;
            bss.applyState(pkt);
        } else {
            // Any other open screen, including a RiftPreviewScreen, is replaced.
            class_310.method_1551().method_1507(new BetweenStageScreen(pkt));
        }
    }

    // ================================================================
    // between-stage resolved (S2C)
    // ================================================================

    /**
     * Passes the terminal outcome of the between-stage hold to the open
     * BetweenStageScreen of the same incursion, if any.
     */
    public static void handleBetweenStageResolved(BetweenStageResolvedS2CPacket pkt) {
        // Needs no player: it acts only on a BetweenStageScreen already open for this incursion,
        // and otherwise the signal is dropped.
        class_437 current = class_310.method_1551().field_1755;
        if (!(current instanceof BetweenStageScreen bss)) return;
        if (!bss.matchesIncursion(pkt.incursionId())) return;
        bss.onResolved(pkt);
    }

    // ================================================================
    // client session reset
    // ================================================================

    /**
     * Reset all client-side caches for a clean disconnect/reconnect cycle.
     */
    public static void resetClientSession() {
        // Clears HUD state, per-raid debug counters and both species caches, so none of them carry
        // into the next session.
        RaidHudState.resetClientSession();
        RaidDebugStats.clearClientSession();
        SpeciesDisplayNames.clearCache();
        SpeciesTypeColors.clearCache();
    }
}
