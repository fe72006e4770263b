/*
 * Shows a rift in one of two modes. The preview mode is built from a preview packet and shows
 * stats, threats and a join button. The lobby mode is built from a lobby-state packet and shows
 * party progress, a countdown and Start/Leave buttons. The inLobbyView flag picks which init and
 * render pair runs, and both pairs use the same panel geometry helpers, so the buttons sit on the
 * drawn panel's bottom row. The button handlers only send packets and never switch the view
 * themselves. The view changes through onJoined and applyLobbyState, which set the flag and
 * rebuild the widgets so init runs again for the new mode.
 */
package net.galvalor.brecher_hyperspace_rifts.client.screen;

import java.util.UUID;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_7919;
import net.galvalor.brecher_hyperspace_rifts.client.AnomalyDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftJoinConfirmC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyLeaveC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStartC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftLobbyStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.RiftPreviewS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

import org.jetbrains.annotations.Nullable;

/**
 * The rift preview screen, built from a {@link RiftPreviewS2CPacket}.
 * Shows tier, stages, threats, legendary encounter and party size. "JOIN"
 * sends a {@link RiftJoinConfirmC2SPacket}.
 *
 * <p>Lobby view (after join) shows party strength, a countdown, and
 * Leave/Start buttons.
 */
public class RiftPreviewScreen extends class_437 {

    /**
     * Null only for screens made by forLobbyReconnect, and every preview method returns early when
     * it is null.
     */
    private final @Nullable RiftPreviewS2CPacket previewData;
    /**
     * Set by onJoined, applyLobbyState or forLobbyReconnect and never cleared, so once in the
     * lobby the screen stays there.
     */
    private boolean inLobbyView;
    /**
     * Null until a lobby-state packet arrives. While it is null the lobby view draws only the
     * empty panel and adds no buttons.
     */
    private @Nullable RiftLobbyStateS2CPacket lobbyData;

    private @Nullable class_4185 joinButton;
    /**
     * Kept as a field so initLobbyView can decide which button takes initial focus after adding
     * both.
     */
    private @Nullable class_4185 startButton;

    /**
     * The preferred width, which panelWidth shrinks to keep a 14-pixel margin on each side; for
     * example, a 300-wide screen gives 300 - 28 = 272.
     */
    private static final int PANEL_WIDTH = 400;

    public RiftPreviewScreen(RiftPreviewS2CPacket data) {
        super(class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.title"));
        this.previewData = data;
    }

    /** Construct in lobby-view mode for reconnect scenarios. */
    public static @Nullable RiftPreviewScreen forLobbyReconnect(@Nullable RiftLobbyStateS2CPacket lobbyPkt) {
        // A null packet yields no screen, so the caller gets null rather than an empty lobby.
        if (lobbyPkt == null) return null;
        // The preview data stays null here, so matchesRift relies only on the lobby packet's rift
        // id.
        RiftPreviewScreen s = new RiftPreviewScreen(null);
        s.inLobbyView = true;
        s.lobbyData = lobbyPkt;
        return s;
    }

    private int panelWidth() {
        return RiftUiTheme.contentWidth(this.field_22789, PANEL_WIDTH);
    }

    private int panelHeight() {
        int preferred;
        // The preview with a legendary line is 14 taller than without one (163 vs 149), matching
        // the divider moving from 43 to 57 below the top in renderPreviewView.
        if (inLobbyView) {
            preferred = 178;
        } else if (previewData != null && !previewData.capstoneSpeciesId().isEmpty()) {
            preferred = 163;
        } else {
            preferred = 149;
        }
        // Capped at 18 below the screen height so small windows keep a margin; for example, a
        // 150-high window gives min(178, 132) = 132 in the lobby view.
        return Math.min(preferred, this.field_22790 - 18);
    }

    private int panelLeft() {
        return RiftUiTheme.centeredLeft(this.field_22789, panelWidth());
    }

    private int panelTop() {
        // Centers vertically but never higher than 9 pixels from the top; for example, a 240-high
        // screen in the lobby view gives (240 - 178) / 2 = 31.
        return Math.max(RiftUiLayout.SCREEN_MARGIN - 5, (this.field_22790 - panelHeight()) / 2);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Init runs when the screen opens and again on every rebuild, so the mode is checked here
        // each time.
        if (inLobbyView) {
            initLobbyView();
        } else {
            initPreviewView();
        }
    }

    private void initPreviewView() {
        if (previewData == null) return;

        // When the rift is not joinable, the button shows the blocked reason instead of the join
        // label and is disabled below.
        boolean canJoin = previewData.joinable();
        class_2561 buttonLabel = canJoin
                ? class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.join_button")
                : blockedLabel(previewData.joinBlockedReasonId());

        // Leaves 18 pixels of padding on each side of the panel; on the full 400-wide panel this
        // is min(180, 364) = 180, centered on the screen.
        int buttonW = Math.min(180, panelWidth() - 36);
        // Sits 31 above the panel bottom, the same row the lobby buttons use, so the 20-high
        // button ends 11 pixels above the edge.
        int buttonY = panelTop() + panelHeight() - 31;
        joinButton = class_4185.method_46430(
                        buttonLabel,
                        btn -> Services.network().sendToServer(new RiftJoinConfirmC2SPacket(previewData.riftId())))
                .method_46434(this.field_22789 / 2 - buttonW / 2, buttonY, buttonW, 20)
                .method_46431();
        // The disabled button gets a tooltip built from the same reason id, explaining why joining
        // is blocked.
        joinButton.field_22763 = canJoin;
        if (!canJoin) {
            joinButton.method_47400(class_7919.method_47407(blockedDetail(previewData.joinBlockedReasonId())));
        }
        this.method_37063(joinButton);
        // Gives the join button initial focus.
        this.method_48265(joinButton);
    }

    private void initLobbyView() {
        if (lobbyData == null) return;
        int centerX = this.field_22789 / 2;
        int y = panelTop() + panelHeight() - 31;
        int gap = 8;
        // Two buttons share the width left after 22 pixels of padding per side and an 8-pixel gap;
        // a 400-wide panel gives (400 - 44 - 8) / 2 = 174, capped at 142.
        int buttonW = Math.min(142, (panelWidth() - 44 - gap) / 2);
        // Cleared because init reruns on each rebuild, so a non-host never keeps a start button
        // from an earlier pass.
        startButton = null;
        if (lobbyData.viewerIsHost()) {
            startButton = class_4185.method_46430(
                            class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.start_button"),
                            btn -> Services.network().sendToServer(new RiftLobbyStartC2SPacket(lobbyData.riftId())))
                    .method_46434(centerX - gap / 2 - buttonW, y, buttonW, 20)
                    .method_46431();
            this.method_37063(startButton);
        }
        class_4185 leaveButton = class_4185.method_46430(
                        class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.leave_button"),
                        btn -> Services.network().sendToServer(new RiftLobbyLeaveC2SPacket(lobbyData.riftId())))
                .method_46434(lobbyData.viewerIsHost() ? centerX + gap / 2 : centerX - buttonW / 2, y, buttonW, 20)
                .method_46431();
        leaveButton.method_47400(class_7919.method_47407(class_2561.method_43471(
                "brecher_hyperspace_rifts.rift.lobby.leave_tooltip")));
        this.method_37063(leaveButton);
        // The host starts focused on Start, and other players on Leave.
        this.method_48265(startButton != null ? startButton : leaveButton);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        // The scrim covers the whole screen first, and the panel is drawn after it so the scrim
        // does not darken the panel.
        RiftUiTheme.drawScrim(g, this.field_22789, this.field_22790);

        int x = panelLeft();
        int y = panelTop();
        RiftUiTheme.drawPanel(g, x, y, x + panelWidth(), y + panelHeight());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        if (inLobbyView) {
            renderLobbyView(g);
        } else {
            renderPreviewView(g);
        }
    }

    private void renderPreviewView(class_332 g) {
        if (previewData == null) return;

        int x = panelLeft();
        int right = x + panelWidth();
        int y = panelTop();
        int centerX = this.field_22789 / 2;
        // Colors the title; unknown tier ids fall back to the normal text color.
        int tierColor = tierColor(previewData.tierId());
        // An empty capstone species id means there is no legendary line and the layout below moves
        // up by 14.
        boolean hasLegendary = !previewData.capstoneSpeciesId().isEmpty();

        RiftUiTheme.drawCenteredEyebrow(g, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.eyebrow"),
                centerX, y + 13, RiftUiTheme.MUTED);

        class_2561 title = class_2561.method_43469(
                        "brecher_hyperspace_rifts.rift.preview.tier_title",
                        tierName(previewData.tierId()))
                .method_27692(class_124.field_1067).method_27694(s -> s.method_27703(class_5251.method_27717(tierColor)));
        g.method_27534(this.field_22793, title, centerX, y + 27, RiftUiTheme.TEXT);

        if (hasLegendary) {
            class_2561 legendary = SpeciesDisplayNames.resolve(previewData.capstoneSpeciesId())
                    .method_27661().method_27695(class_124.field_1065, class_124.field_1067);
            class_2561 line = class_2561.method_43469(
                    "brecher_hyperspace_rifts.rift.preview.legendary", legendary);
            g.method_27534(this.field_22793, line, centerX, y + 41, RiftUiTheme.MUTED);
        }

        int dividerY = y + (hasLegendary ? 57 : 43);
        RiftUiTheme.drawDivider(g, x + 14, right - 14, dividerY);

        int statsY = dividerY + 10;
        int innerLeft = x + 18;
        int innerWidth = panelWidth() - 36;
        // Three equal columns. On a 400-wide panel, innerWidth is 364 and colWidth is 121, so the
        // values center at innerLeft + 60, + 181 and + 302.
        int colWidth = innerWidth / 3;

        RiftUiTheme.drawCenteredLabelValue(g, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.stat.stages"),
                class_2561.method_43470(String.valueOf(previewData.stageCount())),
                innerLeft + colWidth / 2, statsY, RiftUiTheme.TEXT);

        // A value of 1 or less is drawn in the danger color to flag that there is little room for
        // failure.
        int deaths = previewData.livesPerStage();
        RiftUiTheme.drawCenteredLabelValue(g, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.stat.attempts"),
                class_2561.method_43470(String.valueOf(deaths)),
                innerLeft + colWidth + colWidth / 2, statsY,
                deaths <= 1 ? RiftUiTheme.DANGER : RiftUiTheme.TEXT);

        RiftUiTheme.drawCenteredLabelValue(g, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.stat.party"),
                class_2561.method_43470(previewData.currentPlayerCount() + " / " + previewData.recommendedPartySize()),
                innerLeft + colWidth * 2 + colWidth / 2, statsY, RiftUiTheme.TEXT);

        // The threat box starts 30 below the stats row, leaving room for their label and value
        // lines, and is 27 tall.
        int threatY = statsY + 30;
        RiftUiTheme.drawInset(g, x + 14, threatY, right - 14, threatY + 27);
        boolean hasAnomalies = !previewData.anomalyIds().isEmpty();
        // Lists the anomalies with their ranks in the warning color, or shows the "none" text in
        // the dim color when the list is empty.
        class_2561 threatText = hasAnomalies
                ? AnomalyDisplayNames.joinNames(previewData.anomalyIds(), previewData.anomalyRanks())
                : class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.threat.none");
        g.method_27534(this.field_22793, threatText, centerX, threatY + 9,
                hasAnomalies ? RiftUiTheme.WARNING : RiftUiTheme.DIM);
    }

    private void renderLobbyView(class_332 g) {
        if (lobbyData == null) return;
        int x = panelLeft();
        int right = x + panelWidth();
        int y = panelTop();
        int centerX = this.field_22789 / 2;

        RiftUiTheme.drawCenteredEyebrow(g, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.eyebrow"),
                centerX, y + 13, RiftUiTheme.MUTED);
        g.method_27534(this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.title")
                        .method_27692(class_124.field_1067),
                centerX, y + 28, RiftUiTheme.TEXT);
        RiftUiTheme.drawDivider(g, x + 14, right - 14, y + 44);

        int contentTop = y + 57;
        // The inset spans from 57 below the panel top to 44 above its bottom; at the full 178
        // height that is 77 pixels.
        int contentBottom = y + panelHeight() - 44;
        RiftUiTheme.drawInset(g, x + 14, contentTop, right - 14, contentBottom);
        g.method_27534(this.field_22793,
                class_2561.method_43469("brecher_hyperspace_rifts.rift.lobby.party_ready",
                        lobbyData.partySize(), lobbyData.maxPartySize()),
                centerX, contentTop + 14, RiftUiTheme.TEXT);
        RiftUiTheme.drawProgress(g, x + 34, contentTop + 31, right - 34,
                lobbyData.partySize(), lobbyData.maxPartySize(), RiftUiTheme.CYAN);

        // Game time counts ticks, 20 per second, and -1 hides the countdown when there is no end
        // time, client or level. For example, an end at 1000 with the time at 781 gives 219 / 20 =
        // 10.95, rounded up to 11, in the warning color. At 10 or less the color switches to
        // danger, and a passed deadline shows 0.
        long secondsRemaining = lobbyData.lobbyEndsAtGameTime() <= 0L || field_22787 == null || field_22787.field_1687 == null
                ? -1L
                : (long) Math.ceil(Math.max(0L, lobbyData.lobbyEndsAtGameTime() - field_22787.field_1687.method_8510()) / 20.0);
        if (secondsRemaining >= 0L) {
            int color = secondsRemaining <= 10 ? RiftUiTheme.DANGER : RiftUiTheme.WARNING;
            g.method_27534(this.field_22793,
                    class_2561.method_43469("brecher_hyperspace_rifts.rift.lobby.countdown", secondsRemaining),
                    centerX, contentTop + 47, color);
        }

        class_2561 hint = lobbyData.viewerIsHost()
                ? class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.host_hint")
                : class_2561.method_43471("brecher_hyperspace_rifts.rift.lobby.waiting_for_host");
        // Wraps the hint to the panel width minus 70 and keeps at most two lines.
        drawWrappedCentered(g, hint, centerX, contentTop + 64, panelWidth() - 70, RiftUiTheme.MUTED, 2);
    }

    private void drawWrappedCentered(class_332 g, class_2561 text, int centerX, int y,
                                     int maxWidth, int color, int maxLines) {
        int lineY = y;
        int drawn = 0;
        // The font splits the text into lines no wider than maxWidth; lines past maxLines are
        // dropped and each drawn line steps down 10 pixels.
        for (class_5481 line : this.field_22793.method_1728(text, maxWidth)) {
            if (drawn >= maxLines) break;
            g.method_35719(this.field_22793, line, centerX, lineY, color);
            lineY += 10;
            drawn++;
        }
    }

    private static class_2561 blockedLabel(String reasonId) {
        // Known reason ids get their own label and anything else gets the generic one; note that
        // multi_stage_gated uses a key outside the blocked prefix.
        return switch (reasonId) {
            case "already_active" -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.rift.preview.blocked.already_active");
            case "rift_full" -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.rift.preview.blocked.rift_full");
            case "already_joined" -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.rift.preview.blocked.already_joined");
            case "multi_stage_gated" -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.rift.preview.multi_stage_unavailable");
            default -> class_2561.method_43471("brecher_hyperspace_rifts.rift.preview.blocked.generic");
        };
    }

    private static class_2561 blockedDetail(String reasonId) {
        // Builds the detail key from the reason id, for example "rift_full" gives the
        // blocked.rift_full.detail key. It falls back to the generic detail when the language has
        // no such key.
        String key = "brecher_hyperspace_rifts.rift.preview.blocked." + reasonId + ".detail";
        return class_1074.method_4663(key)
                ? class_2561.method_43471(key)
                : class_2561.method_43471(
                        "brecher_hyperspace_rifts.rift.preview.blocked.generic.detail");
    }

    private static class_2561 tierName(String tierId) {
        String key = "brecher_hyperspace_rifts.tier." + tierId;
        // A tier with no translation is shown as its raw id.
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : class_2561.method_43470(tierId);
    }

    private static int tierColor(String tierId) {
        // Only IllegalArgumentException from byId is caught; any other exception still propagates.
        try {
            return RiftTier.byId(tierId).beamColor();
        } catch (IllegalArgumentException ignored) {
            return RiftUiTheme.TEXT; // unknown tier — neutral
        }
    }

    @Override
    public boolean method_25421() {
        // Reports that this screen does not pause the game while it is open.
        return false;
    }

    /** Switch to lobby view. */
    public void onJoined() {
        // Only the flag changes, so without a lobby packet the lobby view shows an empty panel
        // until applyLobbyState supplies data.
        inLobbyView = true;
        // Rebuilds the widgets so init takes the lobby path.
        method_41843();
    }

    /** Update lobby data in place and switch to the lobby view. */
    public void applyLobbyState(RiftLobbyStateS2CPacket lobby) {
        // Packets for other rifts are ignored; the check uses the lobby rift id once one is known,
        // otherwise the preview's rift id.
        if (!matchesRift(lobby.riftId())) return;
        this.lobbyData = lobby;
        this.inLobbyView = true;
        // Rebuilds the widgets on every update so the host status and the button layout follow the
        // newest packet.
        method_41843();
    }

    /** Whether this screen belongs to the supplied rift instance. */
    public boolean matchesRift(UUID riftId) {
        // Once lobby data exists it decides the match, even when the preview data names another
        // rift.
        if (lobbyData != null) return lobbyData.riftId().equals(riftId);
        return previewData != null && previewData.riftId().equals(riftId);
    }
}
