/*
 * Routes client-to-server packets for rifts, lobbies, between-stage votes, anomaly rerolls and
 * raid challenges to the services that act on them, after checking the input. Join, lobby start
 * and lobby leave pass the packet's rift id to RiftJoinService, and the raid challenge goes whole
 * to RaidBattleStarter. Both vote handlers first check the payload string. They then look up the
 * sender's incursion through the player's runtime context and act only when the packet's incursion
 * id matches it and its join snapshot is in BETWEEN_STAGE. The reroll handler finds the incursion
 * by the packet's id and sends the player a translated message when the purchase does not succeed.
 */
package net.galvalor.brecher_hyperspace_rifts.network;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.network.packets.AnomalyRerollC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FacetVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RaidBattleChallengeC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinConfirmC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyLeaveC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStartC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidBattleStarter;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class RiftServerPacketHandlers {
    private RiftServerPacketHandlers() {}

    /**
     * Forwards the packet unchanged, so any checks on the boss entity id or the selected Pokemon
     * id belong to RaidBattleStarter.
     */
    public static void handleRaidBattleChallenge(class_3222 player, RaidBattleChallengeC2SPacket pkt) {
        RaidBattleStarter.handleChallenge(player, pkt);
    }

    public static void handleJoinConfirm(class_3222 player, RiftJoinConfirmC2SPacket pkt) {
        // A null player ends the handler with no effect, here and in each handler below that has
        // the same guard.
        if (player == null) return;
        RiftJoinService.confirmJoin(player, pkt.riftId());
    }

    public static void handleLobbyStart(class_3222 player, RiftLobbyStartC2SPacket pkt) {
        if (player == null) return;
        RiftJoinService.startLobby(player, pkt.riftId());
    }

    public static void handleLobbyLeave(class_3222 player, RiftLobbyLeaveC2SPacket pkt) {
        if (player == null) return;
        RiftJoinService.leaveLobby(player, pkt.riftId());
    }

    public static void handleBetweenStageVote(class_3222 player, BetweenStageVoteC2SPacket pkt) {
        if (player == null) return;
        String voteChoiceId = pkt.voteChoiceId();
        // A null choice is logged at debug level and dropped before the switch, because a Java
        // switch on a null String would throw.
        if (voteChoiceId == null) {
            Constants.LOG.debug("[S20] rejected null vote choice from {}", player.method_5667());
            return;
        }
        IncursionRecord.VoteChoice choice;
        // Only the exact uppercase strings "PUSH" and "SURFACE" map to a choice, so "push" is
        // rejected. Rejected text is logged only by its length, which keeps the raw client string
        // out of the log.
        switch (voteChoiceId) {
            case "PUSH" -> choice = IncursionRecord.VoteChoice.PUSH;
            case "SURFACE" -> choice = IncursionRecord.VoteChoice.SURFACE;
            default -> {
                Constants.LOG.debug("[S20] rejected vote choice with length {} from {}", voteChoiceId.length(), player.method_5667());
                return;
            }
        }
        // If the sender has no incursion, nothing happens. The id check keeps a vote aimed at a
        // different or stale incursion off the current one. The state check drops votes sent
        // outside the between-stage phase. Both failures are silent.
        ServerRuntimeContexts.require(player).incursions().forPlayer(player.method_5667()).ifPresent(inst -> {
            if (inst.incursionId().equals(pkt.incursionId()) && inst.joinSnapshot().state() == IncursionState.BETWEEN_STAGE) {
                inst.surfaceVote(player, choice);
            }
        });
    }

    public static void handleFacetVote(class_3222 player, FacetVoteC2SPacket pkt) {
        if (player == null) return;
        String facetId = pkt.facetId();
        // Null and empty ids are rejected first, so the parse below only sees non-empty text.
        if (facetId == null || facetId.isEmpty()) {
            Constants.LOG.debug("[S22b] rejected empty facetId in FacetVoteC2SPacket from {}", player.method_5667());
            return;
        }
        // An unparseable id comes back as null and is rejected next; facetVote receives the parsed
        // id, not the raw string.
        class_2960 facetRl = class_2960.method_12829(facetId);
        if (facetRl == null) {
            Constants.LOG.debug("[S22b] rejected invalid facetId with length {} from {}", facetId.length(), player.method_5667());
            return;
        }
        // Same gate as the between-stage vote: the sender's incursion must match the packet's id
        // and be in BETWEEN_STAGE, otherwise the facet vote is ignored.
        ServerRuntimeContexts.require(player).incursions().forPlayer(player.method_5667()).ifPresent(inst -> {
            if (inst.incursionId().equals(pkt.incursionId()) && inst.joinSnapshot().state() == IncursionState.BETWEEN_STAGE) {
                inst.facetVote(player, facetRl);
            }
        });
    }

    public static void handleAnomalyReroll(class_3222 player, AnomalyRerollC2SPacket pkt) {
        // This handler also guards against a null packet, which the vote handlers do not.
        if (player == null || pkt == null) return;
        // The incursion is looked up by the packet's id, and an unknown id does nothing. Whether
        // the reroll goes through is decided entirely by purchaseUpcomingAnomalyReroll.
        ServerRuntimeContexts.require(player).incursions().byId(pkt.incursionId()).ifPresent(instance -> {
            BrecherIncursionInstance.AnomalyRerollResult result = instance.purchaseUpcomingAnomalyReroll(player);
            // Success sends no message from here. Any other result becomes a translation key
            // suffix: the enum constant's name lowercased with Locale.ROOT, so a constant FOO_BAR
            // gives "...reroll_result.foo_bar" on a server of any default locale.
            if (result != BrecherIncursionInstance.AnomalyRerollResult.SUCCESS) {
                player.method_7353(
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.reroll_result." + result.name().toLowerCase(Locale.ROOT)),
                    false);
            }
        });
    }
}
