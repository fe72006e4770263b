package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.config.EssenceRenderConfig;

import org.joml.Matrix4f;

/**
 * Pure render helper for the Legendary Essence boss soul; this class owns render logic only and has
 * no network handlers and no mutable state.
 *
 * <p>The essence is a hovering soul orb: a bright core and nucleus inside a soft orb glow, flame licks
 * rising around it in front and behind, drifting wisps that wander around the body, and a rotating
 * sigil on the ground. It distance-culls (wisps, sigil and flames, the name plate) and it fades for the
 * final 30 s of its deadline.
 *
 * <p>All billboards are tinted per species colour.
 *
 * <p>{@link #renderEssence} is the entry point; {@code EssenceStyle} is public as {@link #renderEssence}'s
 * signature requires it.
 */
public final class LegendaryEssenceRenderer {

    private LegendaryEssenceRenderer() {}

    // ───── SOUL moves at the base pace; ECHO moves 1.6x faster and its orb is drawn smaller ─────
    public enum EssenceStyle { SOUL, ECHO }

    private static final class_2960 ESSENCE_ORB   = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_orb.png");
    private static final class_2960 ESSENCE_CORE  = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_core.png");
    private static final class_2960 ESSENCE_NUCLEUS = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_nucleus.png");
    private static final class_2960 FLAME = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_flame.png");
    private static final class_2960 ESSENCE_ORB_DEPTH = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_orb_depth.png");
    private static final class_2960 ESSENCE_SIGIL = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/essence_sigil.png");
    private static final class_2960 WISP = class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_wisp.png");
    private static final int FULLBRIGHT = 0xF000F0;
    private static final float U0 = 0f, V0 = 0f, U1 = 1f, V1 = 1f;

    // ───── Motion: orb bob and size pulse, wisp orbit radius, sigil spin ─────
    private static final float BOB_AMP = 0.16f, BOB_SPEED = 0.035f;
    private static final float PULSE_BASE = 0.025f, PULSE_URGENCY = 0.035f, PULSE_AMP = 0.045f;
    private static final float ORBIT_R0 = 1.56f, ORBIT_TIGHTEN = 0.35f;
    private static final float SIGIL_SPIN = 0.22f;
    // ───── Geometry (half-sizes in blocks) ─────
    private static final float SIGIL_HALF        = 2.4f;
    private static final float ORB_HALF          = 0.96f;
    private static final float WISP_HALF         = 0.30f;
    private static final float WISP_Z_MIN = 0.12f, WISP_Z_RANGE = 0.24f;
    // ───── Inner layers of the orb ─────
    private static final float NUCLEUS_HALF_FRAC = 0.85f; // nucleus as a fraction of the orb half-size
    private static final float CORE_SPIN = 0.5f, CORE_HALF_FRAC = 0.66f; // core roll speed and size fraction
    // ───── Fire licks: flame sprites rising around the orb ─────
    private static final int FLAME_COUNT = 18;
    private static final float FLAME_BASE_Y = -0.55f, FLAME_RISE_H = 1.35f;
    private static final float FLAME_HH = 0.46f;       // flame billboard half-height
    private static final float FLAME_Z = 0.18f;         // depth offset of the front/back flame planes
    private static final int FLAME_ALPHA = 175;
    private static final int FINAL_WINDOW_TICKS = 600; // 30 s
    private static final int WISP_COUNT = 22;
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    // ───── Wisp and flame seed tables: generated once from a fixed-salt hash. ─────
    private static final float[] WISP_BASE_R = seedArray(0, 0.8f, 1.16f);
    private static final float[] WISP_XF1 = seedArray(1, 0.017f, 0.029f);
    private static final float[] WISP_XF2 = seedArray(2, 0.036f, 0.056f);
    private static final float[] WISP_XF3 = seedArray(3, 0.066f, 0.096f);
    private static final float[] WISP_XP1 = seedArray(4, 0f, TWO_PI);
    private static final float[] WISP_XP2 = seedArray(5, 0f, TWO_PI);
    private static final float[] WISP_XP3 = seedArray(6, 0f, TWO_PI);
    private static final float[] WISP_YF1 = seedArray(7, 0.019f, 0.031f);
    private static final float[] WISP_YF2 = seedArray(8, 0.041f, 0.059f);
    private static final float[] WISP_YF3 = seedArray(9, 0.071f, 0.098f);
    private static final float[] WISP_YP1 = seedArray(10, 0f, TWO_PI);
    private static final float[] WISP_YP2 = seedArray(11, 0f, TWO_PI);
    private static final float[] WISP_YP3 = seedArray(12, 0f, TWO_PI);
    private static final float[] WISP_DART_GATE_SPEED = seedArray(13, 0.012f, 0.024f);
    private static final float[] WISP_DART_GATE_PHASE = seedArray(14, 0f, TWO_PI);
    private static final float[] WISP_DART_X_SPEED = seedArray(15, 0.12f, 0.205f);
    private static final float[] WISP_DART_X_PHASE = seedArray(16, 0f, TWO_PI);
    private static final float[] WISP_DART_Y_SPEED = seedArray(17, 0.145f, 0.23f);
    private static final float[] WISP_DART_Y_PHASE = seedArray(18, 0f, TWO_PI);
    private static final float[] WISP_DART_MAG = seedArray(19, 0.85f, 1.15f);
    private static final float[] WISP_HUE = seedArray(20, -0.04f, 0.04f);
    private static final float[] WISP_VAL = seedArray(21, 0.78f, 1.0f);
    private static final float[] WISP_SHIM = seedArray(22, 0.015f, 0.045f);
    private static final float[] WISP_ZF = seedArray(23, 0.007f, 0.014f);
    private static final float[] WISP_ZP = seedArray(24, 0f, TWO_PI);
    private static final boolean[] WISP_FRONT_SIDE = seedBoolN(WISP_COUNT, 25, 0.5f);
    private static final float[] FLAME_PHASE = seedArrayN(FLAME_COUNT, 30, 0f, 1f);
    private static final float[] FLAME_RISE = seedArrayN(FLAME_COUNT, 31, 0.01f, 0.018f);
    private static final float[] FLAME_BASE_X = seedArrayN(FLAME_COUNT, 32, -0.55f, 0.55f);
    private static final float[] FLAME_WAVE_AMP = seedArrayN(FLAME_COUNT, 33, 0.03f, 0.1f);
    private static final float[] FLAME_WAVE_FREQ = seedArrayN(FLAME_COUNT, 34, 2.0f, 5.0f);
    private static final float[] FLAME_WAVE_SPEED = seedArrayN(FLAME_COUNT, 35, 0.04f, 0.1f);
    private static final float[] FLAME_HW = seedArrayN(FLAME_COUNT, 36, 0.09f, 0.17f);
    private static final boolean[] FLAME_FRONT = seedBoolN(FLAME_COUNT, 37, 0.5f);

    /** Deterministic per-index hash → [0,1) (sin-fract; exact for a given i/salt so the seed table is stable). */
    private static float hash01(int i, int salt) {
        // Fixed multipliers make each (i, salt) pair map to the same value on every run. Each
        // table uses its own salt, so tables are not copies of one another.
        double s = Math.sin((double) i * 127.1 + salt * 311.7) * 43758.5453;
        return (float) (s - Math.floor(s));
    }

    private static float[] seedArray(int salt, float lo, float hi) {
        // Every wisp table has WISP_COUNT entries, one per wisp index. Flame tables use seedArrayN
        // with FLAME_COUNT instead.
        return seedArrayN(WISP_COUNT, salt, lo, hi);
    }

    private static float[] seedArrayN(int n, int salt, float lo, float hi) {
        float[] a = new float[n];
        for (int i = 0; i < n; i++) a[i] = lo + hash01(i, salt) * (hi - lo);
        return a;
    }

    private static boolean[] seedBoolN(int n, int salt, float threshold) {
        boolean[] a = new boolean[n];
        // The split is by hash, so the number of true entries is not fixed at half. Front and back
        // planes may hold unequal flame counts.
        for (int i = 0; i < n; i++) a[i] = hash01(i, salt) >= threshold;
        return a;
    }

    /** HSV → packed 0xRRGGBB. */
    private static int hsvToRgbPacked(float h, float s, float v) {
        // Wraps any hue into [0,1) so negative offsets from shiftedColor work: -0.02 becomes 0.98.
        // The % 6 below handles a rounding case where h just under 1 gives h * 6f equal to 6,
        // which maps back to sector 0.
        h -= (float) Math.floor(h);
        int i = (int) (h * 6f) % 6;
        float f = h * 6f - (int) (h * 6f);
        float p = v * (1f - s);
        float q = v * (1f - f * s);
        float t = v * (1f - (1f - f) * s);
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }
    private static final double WISP_FULL_SQ = 48d * 48d;    // 2304 — full wisp count inside this
    private static final double WISP_FAR_SQ  = 96d * 96d;    // beyond this, no wisps at all
    private static final double DETAIL_NEAR_SQ = 32d * 32d;  // 1024 — detail tier 2 inside this
    private static final double DETAIL_MID_SQ  = 64d * 64d;  // 4096 — beyond this, no sigil or flame licks
    private static final double NAME_VIS_SQ    = 64d * 64d;  // 4096 — beyond this the name plate culls too
    // ───── Species name over the essence ─────
    private static final float NAME_SCALE = 0.035f;
    // Opaque pale gold text colour.
    private static final int NAME_COLOR = 0xFFFFD75A;

    /**
     * Essence urgency near the deadline — ramps 0→1 over the deadline's last 30 s. Returns 0 when the
     * deadline is not set (≤ 0).
     */
    public static float urgencyFromDeadline(long deadline, long gameTime) {
        if (deadline <= 0) return 0f;
        long remaining = deadline - gameTime;
        if (remaining <= 0) return 1f;
        if (remaining >= FINAL_WINDOW_TICKS) return 0f;
        // Linear ramp over the last 600 ticks: 150 ticks left gives 1 - 150/600 = 0.75. A gameTime
        // at or past the deadline stays pinned at 1.
        return 1f - remaining / (float) FINAL_WINDOW_TICKS;
    }

    /**
     * Render-cull bounds for an essence: a box around the block position wide and tall enough to hold the
     * sigil, orb, flame licks and wisps.
     */
    public static class_238 essenceRenderBounds(class_2338 pos) {
        // Spans 7 blocks on X and Z, 3.5 either side of the block centre (the spinning sigil's
        // corners reach about 3.4), and from the block's base up 6 blocks.
        return new class_238(pos.method_10263() - 3.0, pos.method_10264(), pos.method_10260() - 3.0,
                pos.method_10263() + 4.0, pos.method_10264() + 6.0, pos.method_10260() + 4.0);
    }

    /**
     * Alpha for the final-phase "escape" effect: full while urgency is 0, then the master flickers and goes
     * translucent as urgency climbs. Returns the whole-element master alpha (16–255) the caller passes to
     * {@link #renderEssence}; the per-layer bases scale beneath it.
     */
    public static int dyingMasterAlpha(float t, float urgency) {
        if (urgency <= 0f) return 255;
        float blink = 0.5f + 0.5f * (float) Math.cos(t * 0.06f); // 0..1
        float base = 1f - urgency;                          // 1 → 0 over the final 30 s
        float dim = 1f - 0.5f * urgency;                    // flicker strength weakens as urgency climbs
        float flick = 0.12f + 0.88f * blink;
        float a = base + urgency * dim * flick;
        // With urgency 1 and blink 0: base 0, dim 0.5, flick 0.12, a = 0.06, (int) 15.3 = 15,
        // raised to the floor of 16. With urgency 0.5 and blink 1: a = 0.5 + 0.5 * 0.75 * 1 =
        // 0.875, giving 223. a is at most 1 - 0.5 * urgency², so the 255 cap only catches
        // rounding.
        return Math.max(16, Math.min(255, (int) (255 * a)));
    }

    /** Wisps visible at this camera distance: full up close, half in the mid range, none far out. */
    private static int wispCountForDistance(double wx, double wy, double wz) {
        var cam = class_310.method_1551().field_1773.method_19418();
        // Without a camera this falls back to the mid-range half count.
        if (cam == null) return WISP_COUNT / 2;
        double dSq = cam.method_19326().method_1028(wx, wy, wz);
        if (dSq > WISP_FAR_SQ) return 0;
        // Distances are squared, so between 48 and 96 blocks only half the wisps (11) are drawn.
        if (dSq > WISP_FULL_SQ) return WISP_COUNT / 2;
        return WISP_COUNT;
    }

    /** 2 = near, 1 = mid (both draw the sigil and flame licks), 0 = far: orb and wisps only. */
    private static int detailForDistance(double wx, double wy, double wz) {
        var cam = class_310.method_1551().field_1773.method_19418();
        // Without a camera this falls back to mid detail, which still draws the sigil and flames.
        if (cam == null) return 1;
        double d = cam.method_19326().method_1028(wx, wy, wz);
        if (d < DETAIL_NEAR_SQ) return 2;
        if (d < DETAIL_MID_SQ) return 1;
        return 0;
    }

    /** Renders a small camera-facing quad translated {@code localZ} along the view ray from (cx,cy,cz). */
    private static void renderYawBillboardQuad(class_4587 pose, class_4597 buffers, class_1921 rt,
                                               float hs, float cx, float cy, float cz, float localZ,
                                               float rollDeg, float u0, float v0, float u1, float v1,
                                               int r, int g, int b, int a) {
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        if (cam == null) return;
        // The push and pop are paired in try/finally so the matrix stack stays balanced even if
        // emitting throws.
        pose.method_22903();
        try {
            pose.method_46416(cx, cy, cz);
            // Yaw-only billboard: the quad turns with the camera's yaw but not its pitch. It stays
            // upright and foreshortens when seen from above or below.
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - cam.method_19330()));
            // Applied after the yaw rotation, so each small depth offset keeps its order relative
            // to the camera whichever way the camera turns.
            pose.method_22904(0.0, 0.0, localZ); // inside the local frame, so the offset stays camera-facing
            if (rollDeg != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(rollDeg)); // roll in facing plane
            class_4588 vc = buffers.getBuffer(rt);
            emitBillboardQuad(vc, pose.method_23760(), hs, u0, v0, u1, v1, r, g, b, a);
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Emits one square quad in the pose's local XY plane. Quad local +X is screen-right and +Y is
     * screen-up when the local frame faces the camera.
     */
    private static void emitBillboardQuad(class_4588 vc, class_4587.class_4665 last, float hs,
            float u0, float v0, float u1, float v1, int r, int g, int b, int a) {
        Matrix4f m = last.method_23761();
        // Corners go counter-clockwise from bottom-left. V is flipped (v1 at the bottom) so the
        // texture reads upright. FULLBRIGHT lights every vertex at full block and sky light
        // regardless of world light.
        vc.method_22918(m, -hs, -hs, 0).method_22913(u0, v1).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m,  hs, -hs, 0).method_22913(u1, v1).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m,  hs,  hs, 0).method_22913(u1, v0).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m, -hs,  hs, 0).method_22913(u0, v0).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
    }

    /**
     * Non-square variant for the flame licks, so the tall flame art keeps its proportions.
     */
    private static void emitBillboardQuadWH(class_4588 vc, class_4587.class_4665 last, float hw, float hh,
            float u0, float v0, float u1, float v1, int r, int g, int b, int a) {
        Matrix4f m = last.method_23761();
        vc.method_22918(m, -hw, -hh, 0).method_22913(u0, v1).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m,  hw, -hh, 0).method_22913(u1, v1).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m,  hw,  hh, 0).method_22913(u1, v0).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(m, -hw,  hh, 0).method_22913(u0, v0).method_1336(r, g, b, a).method_60803(FULLBRIGHT)
          .method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
    }

    /**
     * Full essence build: ground sigil, back flame licks, the soul orb, front flame licks, then the
     * orbiting wisps.
     */
    @SuppressWarnings("DuplicatedCode")
    public static void renderEssence(class_4587 pose, class_4597 buffers, float t,
                                     double wx, double wy, double wz,
                                     float icx, float orbCy, float orbCz,
                                     float urgency, int alpha, int color,
                                     EssenceStyle style) {
        int wispCount = wispCountForDistance(wx, wy, wz);
        int detail = detailForDistance(wx, wy, wz);
        // Sigil, flames and wisps fade out twice as fast as the orb.
        int gA = (int) (alpha * Math.max(0f, 1f - 2f * urgency));
        // gA falls twice as fast as the orb's alpha. At urgency 0.5 (the last 15 s) it reaches 0.
        // From then on the sigil, both flame planes and the wisps are skipped, and only the orb is
        // drawn.
        if (detail >= 1 && gA > 3) renderGroundSigil(pose, buffers, t, icx, orbCz, color, gA);
        if (detail >= 1 && gA > 3) renderRisingAura(pose, buffers, t, icx, orbCy, orbCz, urgency, color, gA, false);
        // The orb sits between the back and front flame licks.
        renderSoulOrb(pose, buffers, t, icx, orbCy, orbCz, urgency, color, alpha, style);
        if (detail >= 1 && gA > 3) renderRisingAura(pose, buffers, t, icx, orbCy, orbCz, urgency, color, gA, true);
        if (gA > 3) renderOrbitingWisps(pose, buffers, t, icx, orbCy, orbCz, urgency, wispCount, color, gA, style);
    }

    /**
     * Species name over the essence: camera-facing, upright, uniformly scaled text with a backdrop whose
     * opacity follows the player's text-background setting. Hidden when the camera is too far for the name
     * to read anyway.
     */
    public static void renderNameplate(class_4587 pose, class_4597 buffers, class_327 font,
                                       double wx, double wy, double wz,
                                       float icx, float nameY, float icz, String speciesId) {
        class_310 mc = class_310.method_1551();
        class_4184 cam = mc.field_1773.method_19418();
        if (cam == null) return;
        if (cam.method_19326().method_1028(wx, wy, wz) > NAME_VIS_SQ) return;
        class_2561 name = SpeciesDisplayNames.resolve(speciesId);
        pose.method_22903();
        try {
            pose.method_46416(icx, nameY, icz);
            pose.method_22907(mc.method_1561().method_24197());
            // Y is negated because text glyphs grow downward, so the text would be upside-down
            // otherwise.
            pose.method_22905(NAME_SCALE, -NAME_SCALE, NAME_SCALE);
            Matrix4f m = pose.method_23760().method_23761();
            // Backdrop opacity from the player's text-background setting.
            float bgOpacity = mc.field_1690.method_19343(0.25f);
            // The setting's opacity goes into the alpha byte over black: the 0.25 default gives
            // 63, which is 0x3F000000.
            int bg = ((int) (bgOpacity * 255.0f)) << 24;
            // Starting at minus half the text width centres the name on icx.
            float off = -font.method_27525(name) / 2f;
            // See-through pass with the backdrop, then the normal pass on top.
            font.method_30882(name, off, 0f, 0x20FFFFFF, false, m,
                    buffers, class_327.class_6415.field_33994, bg, FULLBRIGHT);
            font.method_30882(name, off, 0f, NAME_COLOR, false, m,
                    buffers, class_327.class_6415.field_33993, 0, FULLBRIGHT);
        } finally {
            pose.method_22909();
        }
    }

    /** Flat sigil on the ground under the essence, slowly rotating. */
    private static void renderGroundSigil(class_4587 pose, class_4597 buffers, float t,
                                          float cx, float cz, int color, int alpha) {
        // Only the low 24 bits of color are read, and any alpha byte is ignored.
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int a = 160;
        class_1921 rt = class_1921.method_42599(ESSENCE_SIGIL, false);
        pose.method_22903();
        try {
            // The 0.02 lift keeps the sigil off the surface plane so it doesn't z-fight with the
            // block top.
            pose.method_46416(cx, 0.02f, cz); // just above the ground
            pose.method_22907(class_7833.field_40714.rotationDegrees(-90f)); // lie flat
            pose.method_22907(class_7833.field_40718.rotationDegrees(t * SIGIL_SPIN)); // slow spin
            class_4588 vc = buffers.getBuffer(rt);
            emitBillboardQuad(vc, pose.method_23760(), SIGIL_HALF, U0, V0, U1, V1, r, g, b, scaleAlpha(a, alpha));
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Soul orb: nucleus, orb glow and a rolling core stacked on one slow bob, with a gentle size pulse
     * that settles as urgency climbs. With cloud occlusion on, a depth-writing layer and an
     * opaque nucleus are drawn instead of the translucent nucleus.
     */
    private static void renderSoulOrb(class_4587 pose, class_4597 buffers, float t,
                                      float cx, float cy, float cz, float urgency,
                                      int color, int alpha, EssenceStyle style) {
        boolean echo = style == EssenceStyle.ECHO;
        float styleSpeed = echo ? 1.6f : 1.0f;       // ECHO bobs and pulses faster
        float styleHalf = echo ? 0.85f : 1.0f;       // and is drawn a touch smaller
        // Bob and pulse die down as urgency climbs.
        float still = 1.0f - urgency;
        // still goes to 0 at urgency 1, so the orb stops bobbing and pulsing as the deadline
        // arrives.
        float bob = BOB_AMP * still * class_3532.method_15374(t * BOB_SPEED * styleSpeed);
        float pulse = 1.0f + PULSE_AMP * still * class_3532.method_15374(t * PULSE_BASE * styleSpeed);
        // SOUL half-size is 0.96 ± 4.5%. ECHO is 0.96 * 0.85 = 0.816, pulsing by the same
        // fraction.
        float half = ORB_HALF * styleHalf * pulse;

        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        // Nucleus and core use a brightened tint.
        int cr = Math.min(255, r + 55), cg = Math.min(255, g + 55), cb = Math.min(255, b + 55);
        // At urgency 1 this is 0, so the nucleus quad is degenerate and draws nothing.
        float nucleusHalf = half * NUCLEUS_HALF_FRAC * (1.0f - urgency); // nucleus shrinks away with urgency
        if (EssenceRenderConfig.occludeClouds) {
            // Occlusion mode: a depth-writing layer behind the orb plus an opaque nucleus.
            renderYawBillboardQuad(pose, buffers, class_1921.method_24294(ESSENCE_ORB_DEPTH, false), half,
                    cx, cy + bob, cz, -0.012f, 0f, U0, V0, U1, V1, 255, 255, 255, 255);
            renderYawBillboardQuad(pose, buffers, class_1921.method_23578(ESSENCE_NUCLEUS), nucleusHalf,
                    cx, cy + bob, cz, -0.005f, 0f, U0, V0, U1, V1, cr, cg, cb, 255);
        } else {
            renderYawBillboardQuad(pose, buffers, class_1921.method_42599(ESSENCE_NUCLEUS, false), nucleusHalf,
                    cx, cy + bob, cz, -0.005f, 0f, U0, V0, U1, V1, cr, cg, cb, scaleAlpha(235, alpha));
        }
        renderYawBillboardQuad(pose, buffers, class_1921.method_42599(ESSENCE_ORB, false), half,
                cx, cy + bob, cz, 0f, 0f, U0, V0, U1, V1, r, g, b, scaleAlpha(210, alpha));
        // Core rolls in the facing plane.
        renderYawBillboardQuad(pose, buffers, class_1921.method_42599(ESSENCE_CORE, false), half * CORE_HALF_FRAC,
                cx, cy + bob, cz, 0.010f, CORE_SPIN * t, U0, V0, U1, V1, cr, cg, cb, scaleAlpha(245, alpha));
    }

    /**
     * Rising aura — flame licks rising around the orb. Each sprite cycles upward with a sinusoidal alpha
     * envelope, a sinusoidal horizontal sway and a slight hue nudge; the licks with {@code front} false sit
     * in the back plane so the orb draws between them and the camera.
     */
    private static void renderRisingAura(class_4587 pose, class_4597 buffers, float t,
                                         float cx, float cy, float cz, float urgency,
                                         int color, int alpha, boolean front) {
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        if (cam == null) return;
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        float riseH = FLAME_RISE_H * (1.0f - 0.2f * urgency);             // flame reach eases down with urgency
        // Front flames sit in front of the orb centre, back flames behind it.
        float z = front ? FLAME_Z : -FLAME_Z;
        class_1921 rt = class_1921.method_42599(FLAME, false);
        pose.method_22903();
        try {
            pose.method_46416(cx, cy, cz);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - cam.method_19330())); // face the camera
            class_4588 vc = buffers.getBuffer(rt);
            for (int i = 0; i < FLAME_COUNT; i++) {
                // Each call draws only the flames on its own side. renderEssence calls this twice,
                // back then front, around the orb.
                if (FLAME_FRONT[i] != front) continue;
                // Rise cycle position in [0,1) with a sinusoidal envelope.
                float h = t * FLAME_RISE[i] + FLAME_PHASE[i];
                h -= (float) class_3532.method_15375(h);
                // At h = 0.5 env is 1, and a flame at master alpha 128 gets 175 * 128 / 255 = 87.
                // Near the cycle ends env is near 0, and alphas of 2 or less are skipped.
                float env = class_3532.method_15374(h * (float) Math.PI);       // 0→1→0 over the cycle
                int la = (int) (scaleAlpha(FLAME_ALPHA, alpha) * env);
                if (la <= 2) continue;
                // The flame climbs from -0.55 to 0.80 at urgency 0. At urgency 1 riseH is 1.08, so
                // the top is 0.53.
                float yy = FLAME_BASE_Y + h * riseH;
                // Sideways sway.
                float ox = FLAME_BASE_X[i] + FLAME_WAVE_AMP[i]
                        * class_3532.method_15374(h * FLAME_WAVE_FREQ[i] + t * FLAME_WAVE_SPEED[i] + FLAME_PHASE[i]);
                // Gentle per-flame hue nudge; brightness follows the envelope.
                int packed = shiftedColor(r, g, b,
                        (FLAME_PHASE[i] - 0.5f) * 0.05f + 0.015f * class_3532.method_15374(t * 0.008f + FLAME_PHASE[i]),
                        0.80f + 0.20f * env);
                int lr = (packed >> 16) & 0xFF, lg = (packed >> 8) & 0xFF, lb = packed & 0xFF;
                pose.method_22903();
                try {
                    pose.method_46416(ox, yy, z);
                    emitBillboardQuadWH(vc, pose.method_23760(), FLAME_HW[i], FLAME_HH, U0, V0, U1, V1, lr, lg, lb, la);
                } finally {
                    pose.method_22909();
                }
            }
        } finally {
            pose.method_22909();
        }
    }

    /** Hue-shifts an RGB colour (hue delta in turns, value multiplier) and returns the packed RGB. */
    private static int shiftedColor(int r, int g, int b, float hueOffset, float vMul) {
        float rn = r / 255f, gn = g / 255f, bn = b / 255f;
        float mx = Math.max(rn, Math.max(gn, bn)), mn = Math.min(rn, Math.min(gn, bn));
        float h, s, v = mx, c = mx - mn;
        s = mx <= 0f ? 0f : c / mx;
        // A grey, black or white input has c == 0, so s is 0. Any hue offset then has no visible
        // effect, and only vMul changes the colour.
        if (c <= 0f) h = 0f;
        else if (mx == rn) h = ((gn - bn) / c) % 6f;
        else if (mx == gn) h = (bn - rn) / c + 2f;
        else h = (rn - gn) / c + 4f;
        h /= 6f;
        return hsvToRgbPacked(h + hueOffset, s, class_3532.method_15363(v * vMul, 0f, 1f));
    }

    /**
     * Orbiting wisps — camera-facing quads, each tracing its own sum-of-sines path around the orb plus an
     * occasional gated dart, with a per-wisp hue and brightness jitter. With cloud occlusion on, each wisp
     * also drifts in depth in front of or behind the orb.
     */
    private static void renderOrbitingWisps(class_4587 pose, class_4597 buffers, float t,
                                            float cx, float cy, float cz, float urgency,
                                            int visible, int color, int alpha, EssenceStyle style) {
        if (visible <= 0) return;
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        if (cam == null) return;
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int a = 170;
        float styleSpeed = style == EssenceStyle.ECHO ? 1.6f : 1.0f;
        // At urgency 1 the orbit radius is 1.56 * 0.65 = 1.014 blocks.
        float orbitR = ORBIT_R0 * (1.0f - ORBIT_TIGHTEN * urgency);

        // An ECHO runs its wisps faster.
        float wanderSpeed = styleSpeed;
        float dartSpeed = styleSpeed;
        boolean occlude = EssenceRenderConfig.occludeClouds;
        class_1921 rt = occlude ? class_1921.method_24294(WISP, false) : class_1921.method_42599(WISP, false);
        pose.method_22903();
        try {
            pose.method_46416(cx, cy, cz);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - cam.method_19330()));
            class_4588 vc = buffers.getBuffer(rt);
            // visible is at most WISP_COUNT, the length of every WISP_* table, so i stays in
            // range. The half count draws the first 11 wisps.
            for (int i = 0; i < visible; i++) {
                // 2D wander in the facing plane around the orb centre.
                float spread = orbitR * WISP_BASE_R[i] * 0.7f;
                // The three weights sum to 1.0, so |ox| never exceeds spread. The largest spread
                // is 1.56 * 1.16 * 0.7 ≈ 1.27 blocks at urgency 0, and about 0.82 at urgency 1.
                float ox = spread * (0.54f * class_3532.method_15374(t * WISP_XF1[i] * wanderSpeed + WISP_XP1[i])
                                + 0.31f * class_3532.method_15374(t * WISP_XF2[i] * wanderSpeed + WISP_XP2[i])
                                + 0.15f * class_3532.method_15374(t * WISP_XF3[i] * wanderSpeed + WISP_XP3[i]));
                // These weights also sum to 1.0, so |oy| is bounded by spread in the same way.
                float oy = spread * (0.49f * class_3532.method_15374(t * WISP_YF1[i] * wanderSpeed + WISP_YP1[i])
                                + 0.33f * class_3532.method_15374(t * WISP_YF2[i] * wanderSpeed + WISP_YP2[i])
                                + 0.18f * class_3532.method_15374(t * WISP_YF3[i] * wanderSpeed + WISP_YP3[i]));
                // DART: a gated, fast in-plane flick — off most of the time; when the gate opens the wisp
                // shoots out along a rotating heading and retracts.
                float dart = class_3532.method_15363(
                        (class_3532.method_15374(t * WISP_DART_GATE_SPEED[i] * dartSpeed + WISP_DART_GATE_PHASE[i]) - 0.7f) / 0.3f,
                        0f, 1f);
                // The gate is open only while the sine is above 0.7, about a quarter of each gate
                // cycle, and reaches 1 only at the sine's peak. Elsewhere dart is 0 and the wisp
                // just wanders.
                float dart01 = dart * dart * (3f - 2f * dart);    // smoothstep eases the flick in/out
                float dArg = t * WISP_DART_X_SPEED[i] * dartSpeed + WISP_DART_X_PHASE[i];
                // The largest dart reach is 1.56 * 1.15 * 0.12 ≈ 0.215 blocks. It also swings
                // through zero with the Y-speed sine, so the wisp darts out and back.
                float dAmt = orbitR * WISP_DART_MAG[i] * 0.12f * dart01
                        * class_3532.method_15374(t * WISP_DART_Y_SPEED[i] * dartSpeed + WISP_DART_Y_PHASE[i]);
                ox += dAmt * class_3532.method_15362(dArg);
                oy += dAmt * class_3532.method_15374(dArg);
                // Per-wisp hue + value jitter so the family isn't one flat tint.
                float hueOff = WISP_HUE[i] + 0.02f * class_3532.method_15374(t * 0.012f + WISP_XP1[i]);
                float vMul = WISP_VAL[i] * (0.85f + 0.15f * class_3532.method_15374(t * WISP_SHIM[i] + WISP_XP1[i]));
                int hp = shiftedColor(r, g, b, hueOff, vMul);
                int wr = (hp >> 16) & 0xFF, wg = (hp >> 8) & 0xFF, wb = hp & 0xFF;
                int ea = scaleAlpha(a, alpha);        // fades with the master alpha
                // ea is 170 scaled by the master alpha, so every wisp is skipped once the alpha
                // passed in is 60 or less (170 * 60 / 255 = 40).
                if (ea <= 40) continue;
                float oz = 0f;
                if (occlude) {
                    // Depth drift on the wisp's own side of the orb, tightening with urgency.
                    float z01 = 0.5f + 0.5f * class_3532.method_15374(t * WISP_ZF[i] * wanderSpeed + WISP_ZP[i]);
                    // The depth magnitude is never below WISP_Z_MIN, so a wisp never crosses the
                    // orb plane to the other side. At urgency 0 it ranges 0.12 to 0.36. At urgency
                    // 1 the range narrows to 0.12 to 0.276.
                    oz = (WISP_FRONT_SIDE[i] ? 1f : -1f) * (WISP_Z_MIN + WISP_Z_RANGE * (1.0f - 0.35f * urgency) * z01);
                }
                pose.method_22903();
                try {
                    pose.method_46416(ox, oy, oz);
                    emitBillboardQuad(vc, pose.method_23760(), WISP_HALF,
                            U0, V0, U1, V1, wr, wg, wb, ea);
                } finally {
                    pose.method_22909();
                }
            }
        } finally {
            pose.method_22909();
        }
    }

    /**
     * @return {@code baseA} scaled by the 0–255 master alpha.
     */
    private static int scaleAlpha(int baseA, int masterAlpha) {
        // Integer scaling that never exceeds baseA for a master of 0 to 255: 210 at master 128
        // gives 105.
        return (baseA * masterAlpha) / 255;
    }

}
