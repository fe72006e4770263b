// Stand-in for Minecraft's net.minecraft.client.font.TextRenderer (intermediary class_327): not the real game; only what the mod calls.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A fixed-advance font: every glyph is 6 pixels wide (7 when bold) and a line is 9 pixels high.
 * Text is laid out from its styled runs; drawing paints the characters into a DrawContext's image,
 * or emits one quad a glyph into a vertex consumer (in-world text).
 */
public class class_327 {
    private static final int ADVANCE = 6;
    private static final Font PLAIN = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private static final Font BOLD = PLAIN.deriveFont(Font.BOLD);

    /** fontHeight */
    public final int field_2000 = 9;

    /** One character with its style. */
    private record Cell(class_2583 style, char ch) {
    }

    private static List<Cell> cells(class_5481 text) {
        List<Cell> out = new ArrayList<>();
        text.accept((style, s) -> {
            for (int i = 0; i < s.length(); i++) out.add(new Cell(style, s.charAt(i)));
        });
        return out;
    }

    private static int advance(Cell c) {
        return ADVANCE + (c.style().isBold() ? 1 : 0);
    }

    /** getWidth (text) */
    public int method_27525(class_2561 text) {
        return width(text.asOrderedText());
    }

    /** Width of an ordered (already laid out) text. */
    public int width(class_5481 text) {
        int w = 0;
        for (Cell c : cells(text)) w += advance(c);
        return w;
    }

    /** wrapLines: breaks the text at spaces (or inside a word too long for a line) so no line is wider than maxWidth. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<Cell> all = cells(text.asOrderedText());
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        int width = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < all.size()) {
            Cell c = all.get(i);
            if (c.ch() == '\n') {
                lines.add(ordered(all.subList(start, i)));
                start = i + 1;
                width = 0;
                lastSpace = -1;
                i++;
                continue;
            }
            int adv = advance(c);
            if (width + adv > maxWidth && i > start) {
                int end = lastSpace > start ? lastSpace : i;
                lines.add(ordered(all.subList(start, end)));
                start = end < all.size() && all.get(end).ch() == ' ' ? end + 1 : end;
                i = start;
                width = 0;
                lastSpace = -1;
                continue;
            }
            if (c.ch() == ' ') lastSpace = i;
            width += adv;
            i++;
        }
        if (start < all.size() || lines.isEmpty()) {
            lines.add(ordered(all.subList(start, all.size())));
        }
        return lines;
    }

    /** The cells as an ordered text of runs of equal style. */
    private static class_5481 ordered(List<Cell> cells) {
        List<Cell> copy = List.copyOf(cells);
        return visitor -> {
            int i = 0;
            while (i < copy.size()) {
                class_2583 style = copy.get(i).style();
                StringBuilder sb = new StringBuilder();
                while (i < copy.size() && copy.get(i).style().equals(style)) {
                    sb.append(copy.get(i).ch());
                    i++;
                }
                visitor.accept(style, sb.toString());
            }
        };
    }

    /** A colour without alpha bits is drawn opaque. */
    static int opaque(int argb) {
        return (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb;
    }

    private static int styled(class_2583 style, int argb) {
        class_5251 color = style.getColor();
        return color == null ? argb : (argb & 0xFF000000) | (color.getRgb() & 0xFFFFFF);
    }

    private static int shadowOf(int argb) {
        int r = (argb >> 16 & 0xFF) / 4, g = (argb >> 8 & 0xFF) / 4, b = (argb & 0xFF) / 4;
        return (argb & 0xFF000000) | r << 16 | g << 8 | b;
    }

    /** Paints the text into a 2D image with its top-left at (x, y); returns the x after it. */
    int paint(Graphics2D g, class_5481 text, int x, int y, int color, boolean shadow) {
        int base = opaque(color);
        if (shadow) {
            paintCells(g, text, x + 1, y + 1, base, true);
        }
        return paintCells(g, text, x, y, base, false) + (shadow ? 1 : 0);
    }

    private int paintCells(Graphics2D g, class_5481 text, int x, int y, int base, boolean asShadow) {
        int cx = x;
        for (Cell c : cells(text)) {
            int argb = styled(c.style(), base);
            if (asShadow) argb = shadowOf(argb);
            g.setFont(c.style().isBold() ? BOLD : PLAIN);
            g.setColor(new Color(argb, true));
            if (c.ch() != ' ') {
                g.drawString(String.valueOf(c.ch()), cx, y + 7);
            }
            cx += advance(c);
        }
        return cx;
    }

    /**
     * draw (in-world): each glyph becomes a quad (5 by 8) in the text layer of the consumers, after a
     * background quad when the background colour is not 0 and shadow glyphs when asked. Returns the x
     * after the text.
     */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        class_5481 ordered = text.asOrderedText();
        int argb = opaque(color);
        class_4588 buffer = consumers.getBuffer(class_1921.text(layerType == class_6415.field_33994));
        int width = width(ordered);
        if (backgroundColor != 0) {
            quad(buffer, matrix, x - 1, y - 1, x + width, y + field_2000 - 1, backgroundColor, light);
        }
        if (shadow) {
            glyphs(buffer, matrix, ordered, x + 1, y + 1, argb, true, light);
        }
        float end = glyphs(buffer, matrix, ordered, x, y, argb, false, light);
        if (consumers instanceof class_4597.Recorder recorder) {
            Vector3f at = matrix.transformPosition(x, y, 0, new Vector3f());
            recorder.noteText(String.format(Locale.ROOT, "\"%s\" at (%.3f %.3f %.3f) color #%08X%s",
                    ordered.getString(), at.x, at.y, at.z, argb,
                    backgroundColor != 0 ? String.format(Locale.ROOT, " background #%08X", backgroundColor) : ""));
        }
        return (int) end + (shadow ? 1 : 0);
    }

    private float glyphs(class_4588 buffer, Matrix4f matrix, class_5481 text, float x, float y, int base,
            boolean asShadow, int light) {
        float cx = x;
        for (Cell c : cells(text)) {
            int argb = styled(c.style(), base);
            if (asShadow) argb = shadowOf(argb);
            if (c.ch() != ' ') {
                quad(buffer, matrix, cx, y, cx + ADVANCE - 1, y + 8, argb, light);
            }
            cx += advance(c);
        }
        return cx;
    }

    private static void quad(class_4588 buffer, Matrix4f m, float x0, float y0, float x1, float y1, int argb, int light) {
        int a = argb >>> 24, r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        buffer.method_22918(m, x0, y0, 0).method_1336(r, g, b, a).method_22913(0, 0).method_60803(light);
        buffer.method_22918(m, x0, y1, 0).method_1336(r, g, b, a).method_22913(0, 1).method_60803(light);
        buffer.method_22918(m, x1, y1, 0).method_1336(r, g, b, a).method_22913(1, 1).method_60803(light);
        buffer.method_22918(m, x1, y0, 0).method_1336(r, g, b, a).method_22913(1, 0).method_60803(light);
    }

    /** TextRenderer.TextLayerType */
    public enum class_6415 {
        /** NORMAL */
        field_33993,
        /** SEE_THROUGH */
        field_33994
    }
}
