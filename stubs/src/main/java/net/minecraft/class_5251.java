// Stand-in for Minecraft's net.minecraft.text.TextColor (intermediary class_5251): not the real game; only what the mod calls.
package net.minecraft;

/** An RGB text colour. */
public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    /** fromRgb */
    public static class_5251 method_27717(int rgb) { return new class_5251(rgb); }

    public static class_5251 fromFormatting(class_124 f) { return f.isColor() ? new class_5251(f.getColorValue()) : null; }

    public int getRgb() { return rgb; }

    @Override public boolean equals(Object o) { return o instanceof class_5251 c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("#%06X", rgb); }
}
