/*
 * Shows a centred panel between stages, turning the latest BetweenStageStateS2CPacket into vote,
 * re-roll and facet-draft buttons plus text about the next stage, the party and the active facets.
 * Each button only sends a C2S packet carrying the incursion id and changes no local state, so the
 * markers and vote counts change only when the server sends a new state, which applyState stores
 * before rebuilding the widgets. method_25426 places the buttons and method_25394 draws text above
 * them; both derive the same bottom layout from panelTop, panelHeight and the same state flags, so
 * the text stops above the button cluster. Deadlines are compared with the world time and divided
 * by 20 to show seconds, and onResolved shows an outcome message and then closes the screen.
 */
package net.galvalor.brecher_hyperspace_rifts.client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_640;
import net.minecraft.class_7919;
import net.galvalor.brecher_hyperspace_rifts.client.AnomalyDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.network.packets.AnomalyRerollC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageResolvedS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FacetVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;

/**
 * Decision screen shown between stages of a multi-stage run.
 * Players vote to Push on to the next stage or Surface. Solo runs show the
 * player's own stats; party runs show per-player stats and votes.
 *
 * <p>Open by receiving a {@link BetweenStageStateS2CPacket}; close on
 * {@link BetweenStageResolvedS2CPacket}.
 */
public class BetweenStageScreen extends class_437 {

    // Colours (0xAARRGGBB)
    private static final int COLOR_LABEL = 0xFFF2F5FA;
    private static final int COLOR_MUTED = 0xFFA7B0BF;
    private static final int COLOR_OFFLINE = 0xFF737E90;
    private static final int COLOR_WARNING = 0xFFFFAD42;
    private static final int COLOR_DANGER = 0xFFFF6473;
    private static final int COLOR_ACCENT = 0xFF61D7E8;
    private static final int COLOR_GOLD = 0xFFFFD166;

    /**
     * Layout constants in pixels; FACET_BTN_GAP is both the offset of the facet and re-roll row
     * above the decision buttons and part of the text limit worked out in method_25394, so
     * changing it moves both together.
     */
    private static final int LINE_H = 12;
    private static final int SECTION_GAP = 6;
    private static final int PANEL_WIDTH = 520;
    private static final int FACET_BTN_GAP = 28;
    private static final int FACET_HEADER_GAP = 14;

    /**
     * Current server snapshot, read by every layout and draw call; only applyState replaces it,
     * and only for the same incursion.
     */
    private BetweenStageStateS2CPacket state;

    public BetweenStageScreen(BetweenStageStateS2CPacket initial) {
        super(class_2561.method_43471("brecher_hyperspace_rifts.between_stage.title"));
        this.state = initial;
    }

    private int panelWidth() {
        return RiftUiTheme.contentWidth(this.field_22789, PANEL_WIDTH);
    }

    /**
     * Caps the panel at 252 pixels but keeps a 6-pixel margin above and below; for a height of 200
     * this gives 188.
     */
    private int panelHeight() {
        return Math.min(252, this.field_22790 - 12);
    }

    private int panelLeft() {
        return RiftUiTheme.centeredLeft(this.field_22789, panelWidth());
    }

    /**
     * Centres the panel vertically but never above y=6: a height of 300 gives a top of max(6,
     * (300-252)/2) = 24, and a height of 200 gives max(6, 6) = 6.
     */
    private int panelTop() {
        return Math.max(6, (this.field_22790 - panelHeight()) / 2);
    }

    /**
     * Builds the buttons from the current state; it runs again after each applyState, so the
     * labels and the enabled state always match the latest packet.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int cx = this.field_22789 / 2;
        // The decision row sits 29 pixels above the panel bottom; method_25394 uses the same
        // offset, so both stay aligned.
        int buttonY = panelTop() + panelHeight() - 29;
        BetweenStageStateS2CPacket.MemberRow localRow = localRow();
        // With no client player, or no row for that player, the vote counts as WAITING and neither
        // decision button gets the chosen marker.
        String localVote = localRow != null ? localRow.voteChoiceId() : "WAITING";

        int decisionWidth = RiftUiLayout.equalWidgetWidth(panelWidth(), 148, 2, 44, 10);
        // Surface sits left of centre and Push right of it, with 5 pixels on each side of cx,
        // giving a 10-pixel gap; both send the vote with the incursion id and leave the tally to
        // the server.
        class_4185 surfaceBtn = class_4185.method_46430(
                decisionLabel("brecher_hyperspace_rifts.between_stage.surface_button", "SURFACE".equals(localVote)),
                btn -> Services.network().sendToServer(new BetweenStageVoteC2SPacket(state.incursionId(), "SURFACE"))
        ).method_46434(cx - 5 - decisionWidth, buttonY, decisionWidth, 20).method_46431();
        surfaceBtn.method_47400(class_7919.method_47407(class_2561.method_43471("brecher_hyperspace_rifts.between_stage.surface_tooltip")));
        this.method_37063(surfaceBtn);

        class_4185 continueBtn = class_4185.method_46430(
                decisionLabel("brecher_hyperspace_rifts.between_stage.push_button", "PUSH".equals(localVote)),
                btn -> Services.network().sendToServer(new BetweenStageVoteC2SPacket(state.incursionId(), "PUSH"))
        ).method_46434(cx + 5, buttonY, decisionWidth, 20).method_46431();
        continueBtn.method_47400(class_7919.method_47407(class_2561.method_43471("brecher_hyperspace_rifts.between_stage.push_tooltip")));
        this.method_37063(continueBtn);
        // Initial focus goes to Surface rather than Push.
        this.method_48265(surfaceBtn);

        // Re-roll the next stage's anomaly for a price. Shown while the re-roll is
        // available or after it has been used (then disabled); hidden otherwise.
        if (state.anomalyRerollAvailable() || state.anomalyRerollUsed()) {
            class_2561 rerollLabel = state.anomalyRerollUsed()
                    ? class_2561.method_43471("brecher_hyperspace_rifts.between_stage.reroll_used")
                    : class_2561.method_43469(
                    "brecher_hyperspace_rifts.between_stage.reroll_button",
                    state.anomalyRerollPrice());
            class_4185 rerollBtn = class_4185.method_46430(
                    rerollLabel,
                    btn -> Services.network().sendToServer(new AnomalyRerollC2SPacket(state.incursionId()))
            ).method_46434(cx - 90, buttonY - 28, 180, 20).method_46431();
            // After a re-roll has been used the button stays visible with its used label but is
            // inactive, so it cannot send a second request.
            rerollBtn.field_22763 = state.anomalyRerollAvailable();
            rerollBtn.method_47400(class_7919.method_47407(
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.reroll_tooltip")));
            this.method_37063(rerollBtn);
        }

        // The draft counts as open only while it has a deadline and no facet has been resolved;
        // the same test is repeated in method_25394 so the text layout matches the buttons.
        boolean draftActive = state.facetDraftDeadline() > 0L
                && state.resolvedFacetId().isEmpty();
        if (draftActive && !state.facetOptionIds().isEmpty()) {
            List<String> opts = state.facetOptionIds();
            // A run with one member or none counts as solo, and then the per-option vote counts
            // are left off the labels.
            boolean solo = state.members().size() <= 1;
            UUID localId = this.field_22787 != null && this.field_22787.field_1724 != null
                    ? this.field_22787.field_1724.method_5667() : null;
            int optCount = opts.size();
            int btnSpacing = 6;
            int btnW = RiftUiLayout.equalWidgetWidth(panelWidth(), 132, optCount, 36, btnSpacing);
            // Centres the row: for 3 options and a width of 100 each, totalW = 300 + 2*6 = 312, so
            // startX = cx - 156 and the second button starts at cx - 50.
            int totalW = optCount * btnW + (optCount - 1) * btnSpacing;
            int startX = cx - totalW / 2;
            int facetBtnY = buttonY - FACET_BTN_GAP;
            for (int i = 0; i < optCount; i++) {
                String optId = opts.get(i);
                // Tallies how many members picked this option and whether the local player is one
                // of them, which adds the same "> " marker the decision buttons use.
                int votes = 0;
                boolean votedByMe = false;
                for (BetweenStageStateS2CPacket.MemberRow row : state.members()) {
                    if (optId.equals(row.facetVoteChoiceId())) {
                        votes++;
                        if (localId != null && row.playerId().equals(localId)) votedByMe = true;
                    }
                }
                class_5250 label = class_2561.method_43473();
                if (votedByMe) label.method_10852(class_2561.method_43470("> ").method_27692(class_124.field_1060));
                label.method_10852(FacetDisplay.rarityMark(optId))
                     .method_10852(FacetDisplay.name(optId));
                if (!solo && votes > 0) {
                    label.method_10852(class_2561.method_43470(" (" + votes + ")")
                            .method_27692(class_124.field_1080));
                }
                int bx = startX + i * (btnW + btnSpacing);
                // The option id is copied to a final local so the click handler captures this
                // button's option.
                final String chosen = optId;
                class_4185 btn = class_4185.method_46430(
                        label,
                        b -> Services.network().sendToServer(new FacetVoteC2SPacket(state.incursionId(), chosen))
                ).method_46434(bx, facetBtnY, btnW, 20).method_46431();
                btn.method_47400(class_7919.method_47407(FacetDisplay.tooltip(optId)));
                this.method_37063(btn);
            }
        }
    }

    @Override
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float pt) {
        super.method_25420(gfx, mouseX, mouseY, pt);
        RiftUiTheme.drawScrim(gfx, field_22789, field_22790);
        int left = panelLeft();
        int top = panelTop();
        int right = left + panelWidth();
        int bottom = top + panelHeight();
        RiftUiTheme.drawPanel(gfx, left, top, right, bottom);
    }

    /**
     * Draws the text top-down inside the panel and stops each list at flowLimit, so no line runs
     * into the button cluster at the bottom.
     */
    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float pt) {
        super.method_25394(gfx, mouseX, mouseY, pt);
        int cx = this.field_22789 / 2;
        int left = panelLeft();
        int top = panelTop();
        int right = left + panelWidth();
        int bottom = top + panelHeight();
        int y = top + 12;

        boolean draftPending = state.facetDraftDeadline() > 0L
                && state.resolvedFacetId().isEmpty();
        boolean draftShown = draftPending && !state.facetOptionIds().isEmpty();
        boolean rerollShown = state.anomalyRerollAvailable() || state.anomalyRerollUsed();
        int buttonY = bottom - 29;
        // The cluster's top edge depends on what is shown: with a draft it is buttonY - 42 (button
        // row plus draft header), with only a re-roll it is buttonY - 28, otherwise buttonY;
        // flowLimit then keeps 28 more pixels free above it for the status and countdown lines.
        int clusterTop = draftShown
                ? buttonY - FACET_BTN_GAP - FACET_HEADER_GAP
                : rerollShown ? buttonY - FACET_BTN_GAP : buttonY;
        int flowLimit = clusterTop - 28;

        RiftUiTheme.drawCenteredEyebrow(gfx, this.field_22793,
                class_2561.method_43471("brecher_hyperspace_rifts.between_stage.eyebrow"),
                cx, y, COLOR_MUTED);
        y += LINE_H + 2;
        // Stages are zero-based in the packet, so stage 0 of 3 is shown as 1 of 3, and the
        // progress bar gets the same one-based value.
        gfx.method_27534(this.field_22793, class_2561.method_43469(
                "brecher_hyperspace_rifts.between_stage.header",
                state.currentStage() + 1, state.stageCount()).method_27692(class_124.field_1067),
                cx, y, COLOR_LABEL);
        y += LINE_H + 2;
        RiftUiTheme.drawProgress(gfx, left + 18, y, right - 18,
                state.currentStage() + 1, state.stageCount(), 0xFF64D69A);
        y += 10;
        // The inset runs from the current line down to 5 pixels below flowLimit, framing
        // everything drawn in the flowing part.
        RiftUiTheme.drawInset(gfx, left + 14, y, right - 14, flowLimit + 5);
        y += 9;

        if (state.nextStagePushTaxStages() > 0) {
            gfx.method_27534(this.field_22793, class_2561.method_43469(
                    "brecher_hyperspace_rifts.between_stage.next_push_tax",
                    state.nextStagePushTaxStages(), state.nextStagePushTaxStages()),
                    cx, y, COLOR_DANGER);
            y += LINE_H;
        }
        if (!state.nextStageAnomalyIds().isEmpty()) {
            // The two literal colours match COLOR_ACCENT and COLOR_WARNING without their alpha
            // byte.
            class_5250 nextAnomalies =
                    class_2561.method_43473()
                            .method_10852(class_2561.method_43471("brecher_hyperspace_rifts.between_stage.next_anomalies_label")
                                    .method_27694(style -> style.method_27703(class_5251.method_27717(0x61D7E8)).method_10982(true)))
                            .method_10852(class_2561.method_43470(" "))
                            .method_10852(AnomalyDisplayNames.joinNames(
                                    state.nextStageAnomalyIds(), state.nextStageAnomalyRanks())
                                    .method_27694(style -> style.method_27703(class_5251.method_27717(0xFFAD42))));
            gfx.method_27534(this.field_22793, nextAnomalies, cx, y, COLOR_LABEL);
            y += LINE_H;
        }
        // One gap follows the next-stage block only when at least one of its lines was drawn.
        if (state.nextStagePushTaxStages() > 0 || !state.nextStageAnomalyIds().isEmpty()) {
            y += SECTION_GAP;
        }

        boolean solo = state.members().size() <= 1;
        if (!solo) {
            List<class_2561> rows = new ArrayList<>(state.members().size());
            for (var row : state.members()) rows.add(memberRow(row));
            int maxW = 0;
            for (class_2561 row : rows) maxW = Math.max(maxW, this.field_22793.method_27525(row));
            // All party rows start at one x, centred by the widest row, so the names and stats
            // stay in a column.
            int rowX = cx - maxW / 2;
            for (class_2561 row : rows) {
                // Once y passes flowLimit one class_5244.field_39678 line is drawn in place of the
                // remaining rows.
                if (y > flowLimit) {
                    gfx.method_27534(this.field_22793, class_5244.field_39678, cx, y, COLOR_MUTED);
                    y += LINE_H;
                    break;
                }
                gfx.method_27535(this.field_22793, row, rowX, y, COLOR_LABEL);
                y += LINE_H;
            }
        } else {
            // In a solo run the single row is shown as stats only, and a row whose count is
            // negative, the same marker memberRow treats as offline, is skipped.
            for (var row : state.members()) {
                if (row.activePokemonCount() >= 0) {
                    gfx.method_27534(this.field_22793, onlineStats(row), cx, y, COLOR_LABEL);
                    y += LINE_H;
                }
            }
        }
        y += SECTION_GAP;

        List<String> active = state.activeFacetIds();
        if (!active.isEmpty()) {
            gfx.method_27534(this.field_22793,
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.active_facets_header"),
                    cx, y, COLOR_GOLD);
            y += LINE_H;
            // Duplicate facet ids are merged with counts while keeping first-seen order: ["a",
            // "b", "a"] shows a ×2 followed by b.
            LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
            for (String facetId : active) {
                counts.merge(facetId, 1, Integer::sum);
            }
            for (var e : counts.entrySet()) {
                String facetId = e.getKey();
                int count = e.getValue();
                if (y > flowLimit) {
                    gfx.method_27534(this.field_22793, class_5244.field_39678, cx, y, COLOR_MUTED);
                    break;
                }
                class_5250 line = class_2561.method_43473()
                        .method_10852(FacetDisplay.coloredName(facetId));
                if (count > 1) {
                    line.method_10852(class_2561.method_43470(" ×" + count).method_27692(class_124.field_1054));
                }
                // The facet resolved by the draft is tagged as new in the list.
                if (!state.resolvedFacetId().isEmpty()
                        && facetId.equals(state.resolvedFacetId())) {
                    line.method_10852(class_2561.method_43470(" ")).method_10852(
                            class_2561.method_43471("brecher_hyperspace_rifts.between_stage.facet_new")
                                    .method_27692(class_124.field_1060));
                }
                FacetDisplay.shortDesc(facetId).ifPresent(d -> line
                        .method_10852(class_2561.method_43470(" - ").method_27692(class_124.field_1063))
                        .method_10852(d.method_27661().method_27692(class_124.field_1080)));
                gfx.method_27534(this.field_22793, line, cx, y, COLOR_LABEL);
                y += LINE_H;
            }
        }

        if (draftShown) {
            // Remaining draft time in ticks, never below zero; with no world loaded the raw
            // deadline value is used, and dividing by 20 gives the seconds shown in the header.
            long facetRemaining = Math.max(0L, state.facetDraftDeadline()
                    - (this.field_22787 != null && this.field_22787.field_1687 != null
                    ? this.field_22787.field_1687.method_8510() : 0L));
            gfx.method_27534(this.field_22793, class_2561.method_43469(
                    "brecher_hyperspace_rifts.between_stage.facet_draft_header",
                    facetRemaining / 20L), cx, clusterTop, COLOR_ACCENT);
        }

        // Status lines are stacked upward from 16 pixels above the cluster, so when a wait message
        // is drawn the countdown goes one line higher.
        int infoY = clusterTop - LINE_H - 4;
        var localRow = localRow();
        if (localRow != null
                && "PUSH".equals(localRow.voteChoiceId())) {
            if (draftShown
                    && "WAITING".equals(localRow.facetVoteChoiceId())) {
                gfx.method_27534(this.field_22793, class_2561.method_43471(
                        "brecher_hyperspace_rifts.between_stage.wait_pick_bonus"), cx, infoY, COLOR_ACCENT);
                infoY -= LINE_H;
            } else {
                // After the local player has voted Push, the wait message shows while any other
                // online member has not voted Push, or while the facet draft is still open.
                boolean othersPending = state.members().stream().anyMatch(m ->
                        !m.playerId().equals(localRow.playerId())
                                && m.activePokemonCount() >= 0
                                && !"PUSH".equals(m.voteChoiceId()))
                        || draftPending;
                if (othersPending) {
                    gfx.method_27534(this.field_22793, class_2561.method_43471(
                            "brecher_hyperspace_rifts.between_stage.wait_party"), cx, infoY, COLOR_MUTED);
                    infoY -= LINE_H;
                }
            }
        }

        // Countdown line
        if (state.decisionDeadline() > 0L && this.field_22787 != null && this.field_22787.field_1687 != null) {
            // Integer division rounds down: 205 ticks left gives 10 seconds, which already uses
            // the danger colour.
            long remaining = Math.max(0L, state.decisionDeadline() - this.field_22787.field_1687.method_8510());
            long secs = remaining / 20L;
            gfx.method_27534(this.field_22793,
                    class_2561.method_43469("brecher_hyperspace_rifts.between_stage.countdown", secs),
                    cx, infoY, secs <= 10 ? COLOR_DANGER : COLOR_WARNING);
        }
    }

    /**
     * The total is max(partySize, activePokemonCount), so the active count never exceeds the total
     * shown: a party size of 4 with 5 active shows 5 of 5.
     */
    private static class_2561 onlineStats(BetweenStageStateS2CPacket.MemberRow row) {
        return class_2561.method_43469("brecher_hyperspace_rifts.between_stage.member_online",
                row.activePokemonCount(), Math.max(row.partySize(), row.activePokemonCount()),
                hpValue(row.averageHpPercent()));
    }

    private class_2561 memberRow(BetweenStageStateS2CPacket.MemberRow row) {
        // Defaults to the first 8 characters of the UUID string and uses the player-list name
        // instead when the client connection knows this player.
        String name = row.playerId().toString().substring(0, 8);
        var conn = this.field_22787 != null ? this.field_22787.method_1562() : null;
        if (conn != null) {
            class_640 pi = conn.method_2871(row.playerId());
            if (pi != null) name = pi.method_2966().getName();
        }
        // An active count of -1 marks an offline member: the row shows the offline text and a vote
        // tag without its own colour, and the whole row is styled with COLOR_OFFLINE.
        if (row.activePokemonCount() == -1) {
            return class_2561.method_43470(name + ": ")
                    .method_10852(class_2561.method_43471("brecher_hyperspace_rifts.between_stage.member_offline"))
                    .method_27693("  ")
                    .method_10852(voteTag(row.voteChoiceId(), true))
                    .method_27694(s -> s.method_36139(COLOR_OFFLINE));
        }
        return class_2561.method_43470(name + ": ")
                .method_10852(onlineStats(row))
                .method_27693("  ")
                .method_10852(voteTag(row.voteChoiceId(), false));
    }

    /**
     * Three bands: 70 and above, 40 to 69, and below 40; 55 falls in the middle band.
     */
    private static class_2561 hpValue(int hpPercent) {
        class_124 color = hpPercent >= 70 ? class_124.field_1060
                : hpPercent >= 40 ? class_124.field_1054 : class_124.field_1061;
        return class_2561.method_43470(String.valueOf(hpPercent)).method_27692(color);
    }

    /**
     * Offline rows return the tag without its own colour so the row's offline style applies;
     * online tags take the vote colour, and Push shares its formatting with the chosen marker.
     */
    private static class_2561 voteTag(String voteChoiceId, boolean offline) {
        class_5250 tag = class_2561.method_43470("[" + voteLabel(voteChoiceId) + "]");
        if (offline) return tag;
        class_124 voteColor = switch (voteChoiceId) {
            case "PUSH" -> class_124.field_1060;
            case "SURFACE" -> class_124.field_1065;
            case "ABSTAIN" -> class_124.field_1063;
            default -> class_124.field_1080;
        };
        return tag.method_27692(voteColor);
    }

    /**
     * Finds the local player's row by UUID and returns null when there is no client, no player or
     * no matching row; callers treat null as not having voted.
     */
    private BetweenStageStateS2CPacket.MemberRow localRow() {
        UUID localId = this.field_22787 != null && this.field_22787.field_1724 != null
                ? this.field_22787.field_1724.method_5667() : null;
        if (localId == null) return null;
        for (var row : state.members()) {
            if (row.playerId().equals(localId)) return row;
        }
        return null;
    }

    /**
     * Prefixes the chosen option with a "> " marker in the same formatting used for facet options.
     */
    private static class_2561 decisionLabel(String key, boolean chosen) {
        class_5250 label = class_2561.method_43473();
        if (chosen) label.method_10852(class_2561.method_43470("> ").method_27692(class_124.field_1060));
        return label.method_10852(class_2561.method_43471(key));
    }

    /**
     * Known vote ids map to their translated labels; any other id is shown as its raw text.
     */
    private static String voteLabel(String voteChoiceId) {
        return switch (voteChoiceId) {
            case "PUSH" ->
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.push_button").getString();
            case "SURFACE" ->
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.surface_button").getString();
            case "ABSTAIN" ->
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.vote_abstain").getString();
            case "WAITING" ->
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.vote_waiting").getString();
            default -> voteChoiceId;
        };
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Replace the state and rebuild the widgets (called when a new packet arrives while the screen is open). */
    public void applyState(BetweenStageStateS2CPacket pkt) {
        // Packets for another incursion are ignored; the state is replaced before the rebuild so
        // the new buttons read the new packet.
        if (!matchesIncursion(pkt.incursionId())) return;
        this.state = pkt;
        this.method_41843();
    }

    public boolean matchesIncursion(UUID incursionId) {
        return this.state.incursionId().equals(incursionId);
    }

    /** Close on resolution; no-op for unrelated incursions. */
    public void onResolved(BetweenStageResolvedS2CPacket pkt) {
        // Does nothing without a client or for a different incursion, so a stale resolution cannot
        // close this screen.
        if (this.field_22787 == null || !matchesIncursion(pkt.incursionId())) {
            return;
        }
        if ("SURFACED".equals(pkt.outcomeId())) {
            this.field_22787.field_1705.method_1758(
                    class_2561.method_43471("brecher_hyperspace_rifts.between_stage.resolving_surface"), false);
        } else if ("NEXT_STAGE".equals(pkt.outcomeId())) {
            this.field_22787.field_1705.method_1758(
                    class_2561.method_43469("brecher_hyperspace_rifts.between_stage.resolving_push",
                            pkt.nextStageNumber() + 1), false);
        }
        // Any outcome other than SURFACED or NEXT_STAGE still closes the screen, only without a
        // message.
        this.field_22787.method_1507(null);
    }
}
