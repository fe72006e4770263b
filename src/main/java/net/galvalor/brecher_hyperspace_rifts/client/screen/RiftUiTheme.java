/*
 * Holds the packed colors and drawing helpers shared by the rift screens. The scrim, panel, inset,
 * divider and progress shapes are built from rectangle fills, and the text helpers draw centered
 * text. contentWidth forwards to RiftUiLayout, so screens can size and draw through this one
 * class.
 */
package net.galvalor.brecher_hyperspace_rifts.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Shared drawing colors and helpers for the rift screens. */
public final class RiftUiTheme {
    public static final int SCRIM = -1207564272;
    public static final int PANEL = -300869854;
    public static final int PANEL_SOFT = -652598736;
    public static final int PANEL_DARK = -385150951;
    public static final int BORDER = -13221544;
    public static final int BORDER_SOFT = -14208700;
    public static final int TEXT = -854534;
    public static final int MUTED = -5787457;
    public static final int DIM = -9208176;
    public static final int GOLD = -11930;
    public static final int WARNING = -21182;
    public static final int DANGER = -39821;
    public static final int SUCCESS = -10168678;
    public static final int CYAN = -10364952;

    private RiftUiTheme() {}

    public static int contentWidth(int screenWidth, int preferred) {
        return RiftUiLayout.contentWidth(screenWidth, preferred);
    }

    public static int centeredLeft(int screenWidth, int width) {
        // Integer halving puts an odd leftover pixel on the right; for example, a 401-wide screen
        // with a 400-wide panel gives a left edge of 0.
        return (screenWidth - width) / 2;
    }

    public static void drawScrim(class_332 graphics, int width, int height) {
        graphics.method_25294(0, 0, width, height, SCRIM);
    }

    public static void drawPanel(
            class_332 graphics,
            int left,
            int top,
            int right,
            int bottom) {
        // A copy offset 3 right and 4 down is drawn first, so the border and body then cover all
        // of it but a strip along the right and bottom.
        graphics.method_25294(left + 3, top + 4, right + 3, bottom + 4, 0x70000000);
        graphics.method_25294(left, top, right, bottom, BORDER);
        // The body is inset by one pixel, so the border shows as a one-pixel frame.
        graphics.method_25294(left + 1, top + 1, right - 1, bottom - 1, PANEL);
    }

    public static void drawInset(
            class_332 graphics,
            int left,
            int top,
            int right,
            int bottom) {
        graphics.method_25294(left, top, right, bottom, BORDER_SOFT);
        graphics.method_25294(left + 1, top + 1, right - 1, bottom - 1, PANEL_SOFT);
    }

    public static void drawDivider(class_332 graphics, int left, int right, int y) {
        graphics.method_25294(left, y, right, y + 1, BORDER_SOFT);
    }

    public static void drawProgress(
            class_332 graphics,
            int left,
            int top,
            int right,
            int value,
            int max,
            int color) {
        // The 3-pixel track is always drawn at full width, even when nothing is filled.
        graphics.method_25294(left, top, right, top + 3, -13946046);
        // A zero or negative value or maximum leaves only the track.
        if (max <= 0 || value <= 0) return;
        int width = right - left;
        // The ratio is capped at 1 and the fill is at least 1 pixel. For width 300 and max 4,
        // value 1 gives 75 and value 5 gives 300. Value 1 of 1000 gives 0.3, which truncates to 0
        // and is raised to 1.
        int filled = Math.max(1, (int) (width * Math.min(1.0, (double) value / max)));
        // Sets the top byte to all ones, so callers may pass a color without alpha.
        graphics.method_25294(left, top, left + filled, top + 3, 0xFF000000 | color);
    }

    public static void drawCenteredLabelValue(
            class_332 graphics,
            class_327 font,
            class_2561 label,
            class_2561 value,
            int centerX,
            int y,
            int valueColor) {
        graphics.method_27534(font, label, centerX, y, MUTED);
        // The value line is drawn 11 pixels below its label.
        graphics.method_27534(font, value, centerX, y + 11, valueColor);
    }

    public static void drawCenteredEyebrow(
            class_332 graphics,
            class_327 font,
            class_2561 text,
            int centerX,
            int y,
            int color) {
        // The text is copied before bold is applied, so the caller's text keeps its style.
        graphics.method_27534(font, text.method_27661().method_27694(s -> s.method_10982(true)),
                centerX, y, color);
    }
}
