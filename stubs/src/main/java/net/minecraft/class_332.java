// Stand-in for Minecraft's net.minecraft.client.gui.DrawContext (intermediary class_332): not the real game; only what the mod calls.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Draws GUI elements into an ARGB image of the scaled window size (times an integer pixel scale).
 * Every text drawn is also logged (text, position, colour) so the host can print what a screen shows.
 */
public class class_332 {
    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    /**
     * @param scaledWidth  the GUI width in GUI pixels
     * @param scaledHeight the GUI height in GUI pixels
     * @param pixelScale   image pixels per GUI pixel (1 or more)
     */
    public class_332(int scaledWidth, int scaledHeight, int pixelScale) {
        System.setProperty("java.awt.headless", "true");
        this.width = scaledWidth;
        this.height = scaledHeight;
        int s = Math.max(1, pixelScale);
        this.image = new BufferedImage(scaledWidth * s, scaledHeight * s, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.scale(s, s);
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** fill: the rectangle between the two corners in the ARGB colour (blended over what is there). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2), right = Math.max(x1, x2);
        int top = Math.min(y1, y2), bottom = Math.max(y1, y2);
        graphics.setColor(new Color(color, true));
        graphics.fillRect(left, top, right - left, bottom - top);
    }

    /** drawCenteredTextWithShadow (text) */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_35719(textRenderer, text.asOrderedText(), centerX, y, color);
    }

    /** drawCenteredTextWithShadow (ordered text) */
    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        drawOrdered(textRenderer, text, centerX - textRenderer.width(text) / 2, y, color, true);
    }

    /** drawTextWithShadow */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawText: returns the x after the text. */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawOrdered(textRenderer, text.asOrderedText(), x, y, color, shadow);
    }

    private int drawOrdered(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        texts.add(String.format(Locale.ROOT, "\"%s\" at %d,%d color #%08X", text.getString(), x, y, class_327.opaque(color)));
        return textRenderer.paint(graphics, text, x, y, color, shadow);
    }

    /** The texts drawn so far, in order: {@code "text" at x,y color #AARRGGBB}. */
    public List<String> drawnTexts() {
        return texts;
    }

    public BufferedImage image() {
        return image;
    }

    /** Writes the image as a PNG file (parent folders are made). */
    public void savePng(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("could not write " + file, e);
        }
    }
}
