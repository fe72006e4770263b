// Stand-in for Minecraft's net.minecraft.util.math.MathHelper (intermediary class_3532): not the real game; only what the mod calls.
package net.minecraft;

/** The math helpers the mod calls. */
public final class class_3532 {
    private class_3532() {}

    /** sin */ public static float method_15374(float v) { return (float) Math.sin(v); }
    /** cos */ public static float method_15362(float v) { return (float) Math.cos(v); }
    /** floor */ public static int method_15375(float v) { return (int) Math.floor(v); }
    /** ceil */ public static int method_15384(double v) { return (int) Math.ceil(v); }
    /** atan2 */ public static double method_15349(double y, double x) { return Math.atan2(y, x); }

    /** clamp(int) */
    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double) */
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** wrapDegrees: into [-180, 180). */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** stepUnwrappedAngleTowards: moves from toward to by at most step along the shorter way round. */
    public static float method_15388(float from, float to, float step) {
        float diff = method_15393(to - from);
        float s = Math.abs(step);
        return from + method_15363(diff, -s, s);
    }

    /** hsvToRgb: hue, saturation, value in [0, 1] to 0xRRGGBB. */
    public static int method_15369(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (sector < 0 ? sector + 6 : sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        int ri = method_15340((int) (r * 255.0F), 0, 255);
        int gi = method_15340((int) (g * 255.0F), 0, 255);
        int bi = method_15340((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
