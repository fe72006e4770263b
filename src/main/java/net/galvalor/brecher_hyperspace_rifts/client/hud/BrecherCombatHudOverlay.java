/*
 * Draws two raid HUD cards each frame from the static fields of RaidHudState. render decides which
 * cards show: the combat card while a raid id is set and the state is CREATED or ACTIVE, and the
 * outcome card while an outcome key is set and the wall clock is before its expiry. The two are
 * checked independently, so both can appear in the same frame. The combat card stacks anomaly
 * lines, a cheer row with pips and an optional stage timer in one panel, sized to its widest line.
 */
package net.galvalor.brecher_hyperspace_rifts.client.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.galvalor.brecher_hyperspace_rifts.client.AnomalyDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.client.screen.RiftUiTheme;
import net.galvalor.brecher_hyperspace_rifts.network.RaidHudState;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.util.TimeFormat;

/** Renders the raid combat card and the raid outcome card. */
public final class BrecherCombatHudOverlay {
    private BrecherCombatHudOverlay() {
    }

    /**
     * Returns early without a client, a player, or when the options flag is set. Any Throwable
     * from drawing is swallowed, so a bad HUD state never reaches the caller's render loop.
     */
    public static void render(class_332 graphics, float partialTick) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1690.field_1842 || mc.field_1724 == null) return;

            RaidLifecycleState state = RaidHudState.displayState;
            boolean liveRaid = RaidHudState.activeRaidId != null
                    && (state == RaidLifecycleState.CREATED || state == RaidLifecycleState.ACTIVE);
            if (liveRaid) renderCombatCard(graphics, mc);
            if (RaidHudState.displayOutcomeKey != null
                    && System.currentTimeMillis() < RaidHudState.displayOutcomeUntilMillis) {
                renderOutcomeCard(graphics, mc);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void renderCombatCard(class_332 graphics, class_310 mc) {
        int screenWidth = graphics.method_51421();
        List<class_2960> anomalies = RaidHudState.displayAnomalyIds;
        // Anomalies and the timer only show when the anomaly data carries the current raid id, so
        // data left over from an earlier raid stays hidden.
        boolean anomalyForRaid = RaidHudState.anomalyRaidId != null
                && RaidHudState.anomalyRaidId.equals(RaidHudState.activeRaidId);
        boolean showAnomalies = anomalyForRaid && anomalies != null && !anomalies.isEmpty();
        boolean showTimer = RaidHudState.stageDeadline > 0L
                && anomalyForRaid
                && mc.field_1687 != null
                && RaidHudState.stageDeadline > mc.field_1687.method_8510();

        List<class_2561> anomalyLines = new ArrayList<>();
        if (showAnomalies) {
            // Anomaly lines are capped at 260 px or the screen width minus 48, whichever is
            // smaller; on a 280 px screen that gives 232.
            int maxAnomalyWidth = Math.min(260, screenWidth - 48);
            for (int i = 0; i < anomalies.size(); i++) {
                // The ranks list may be shorter than the ids. A missing rank counts as 1, which
                // shows no numeral.
                int rank = i < RaidHudState.displayAnomalyRanks.size()
                        ? RaidHudState.displayAnomalyRanks.get(i) : 1;
                class_2561 line = AnomalyDisplayNames.name(anomalies.get(i), rank, true);
                // A line that overflows with its impact hint is rebuilt without it, and then kept
                // even if it is still too wide.
                if (mc.field_1772.method_27525(line) > maxAnomalyWidth) {
                    line = AnomalyDisplayNames.name(anomalies.get(i), rank, false);
                }
                anomalyLines.add(line);
            }
        }

        class_2561 cheerText = class_2561.method_43471("brecher_hyperspace_rifts.combat_hud.cheers");
        class_2561 timerText = class_2561.method_43473();
        int timerColor = -854534;
        if (showTimer) {
            long ticks = RaidHudState.stageDeadline - mc.field_1687.method_8510();
            // The deadline and the world time are in ticks at 20 per second, rounded up so the
            // clock never shows zero early. For example, 21 ticks left gives ceil(1.05) = 2
            // seconds.
            int seconds = (int) Math.ceil(ticks / 20.0);
            timerText = class_2561.method_43469("brecher_hyperspace_rifts.combat_hud.time_pressure",
                    formatClock(seconds));
            // The timer colour changes at 30 seconds and again at 10 seconds.
            timerColor = seconds <= 10 ? -39821 : seconds <= 30 ? -21182 : -854534;
        }

        int pipWidth = cheerPipsWidth(RaidHudState.displayCheersMax);
        // The 7 px gap before the pips is only added when there are pips. For example, 60 px of
        // text and a limit of 3 gives 60 + 7 + 16 = 83.
        int cheerRowWidth = mc.field_1772.method_27525(cheerText) + (pipWidth > 0 ? 7 + pipWidth : 0);
        int contentWidth = Math.max(170, cheerRowWidth);
        for (class_2561 line : anomalyLines) contentWidth = Math.max(contentWidth, mc.field_1772.method_27525(line));
        if (showTimer) contentWidth = Math.max(contentWidth, mc.field_1772.method_27525(timerText));
        // Content is at least 170 px wide, plus 24 px of padding, capped at the screen width minus
        // 24.
        int width = Math.min(screenWidth - 24, contentWidth + 24);

        int rows = 1 + anomalyLines.size() + (showTimer ? 1 : 0);
        // Each row takes 12 px plus 11 px of panel padding. Two anomalies, the cheer row and the
        // timer make 4 rows, so 59 px.
        int height = 11 + rows * 12;
        int left = (screenWidth - width) / 2;
        int top = 29;
        int right = left + width;
        RiftUiTheme.drawPanel(graphics, left, top, right, top + height);

        int y = top + 7;
        for (class_2561 line : anomalyLines) {
            graphics.method_51439(mc.field_1772, line, left + 12, y, 0xFFFFD166, false);
            y += 12;
        }
        // The cheer text is greyed when the limit is zero or no cheers remain.
        boolean cheersUsable = RaidHudState.displayCheersMax > 0 && RaidHudState.displayCheersRemaining > 0;
        int cheerX = left + (width - cheerRowWidth) / 2;
        graphics.method_51439(mc.field_1772, cheerText, cheerX, y, cheersUsable ? -854534 : -9208176, false);
        drawCheerPips(graphics, cheerX + mc.field_1772.method_27525(cheerText) + 7, y + 2,
                RaidHudState.displayCheersRemaining, RaidHudState.displayCheersMax, cheersUsable);
        y += 12;
        if (showTimer) graphics.method_51439(mc.field_1772, timerText, left + 12, y, timerColor, false);
    }

    private static int cheerPipsWidth(int max) {
        // Pips are 4 px wide on a 6 px stride, so n pips span 6n − 2. Limits outside 1 to 8 give
        // zero width, matching drawCheerPips.
        return max > 0 && max <= 8 ? max * 6 - 2 : 0;
    }

    private static void drawCheerPips(class_332 graphics, int left, int y, int remaining, int max, boolean usable) {
        // Pips are only drawn for limits of 1 to 8 cheers.
        if (max <= 0 || max > 8) return;
        for (int i = 0; i < max; i++) {
            // The first `remaining` pips are lit, but only while cheers are usable.
            int color = i < remaining && usable ? -10364952 : -13024686;
            graphics.method_25294(left + i * 6, y, left + i * 6 + 4, y + 5, color);
        }
    }

    private static void renderOutcomeCard(class_332 graphics, class_310 mc) {
        // A null outcome id shows as ABORTED. VICTORY, FAILED and any other id each get their own
        // accent, and the title key uses the lowercased id, e.g. outcome.failed.
        String id = RaidHudState.displayOutcomeId == null ? "ABORTED" : RaidHudState.displayOutcomeId;
        boolean victory = "VICTORY".equals(id);
        int accent = victory ? -10168678 : "FAILED".equals(id) ? -39821 : -21182;
        class_2561 title = class_2561.method_43471("brecher_hyperspace_rifts.combat_hud.outcome." + id.toLowerCase(Locale.ROOT));
        class_2561 detail = class_2561.method_43471(RaidHudState.displayOutcomeKey);
        // The card is at least 220 px wide, or the wider text plus 36, capped at the screen width
        // minus 28. It sits at 72 px or a fifth of the screen height, whichever is lower on
        // screen.
        int width = Math.min(graphics.method_51421() - 28, Math.max(220,
                Math.max(mc.field_1772.method_27525(title), mc.field_1772.method_27525(detail)) + 36));
        int left = (graphics.method_51421() - width) / 2;
        int top = Math.max(72, graphics.method_51443() / 5);
        RiftUiTheme.drawPanel(graphics, left, top, left + width, top + 52);
        graphics.method_27534(mc.field_1772, title.method_27661().method_27694(s -> s.method_10982(true)), graphics.method_51421() / 2, top + 12, accent);
        RiftUiTheme.drawDivider(graphics, left + 16, left + width - 16, top + 27);
        graphics.method_27534(mc.field_1772, detail, graphics.method_51421() / 2, top + 34, -854534);
    }

    private static String formatClock(int totalSeconds) {
        return TimeFormat.mmss(totalSeconds);
    }
}
