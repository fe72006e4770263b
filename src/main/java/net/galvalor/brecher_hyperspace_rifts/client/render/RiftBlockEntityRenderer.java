package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesDisplayNames;
import net.galvalor.brecher_hyperspace_rifts.config.RiftTimerRenderConfig;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.util.TimeFormat;

import org.joml.Matrix4f;

/**
 * Procedural renderer for the rift portal:
 *
 * <ul>
 *   <li>an end-portal void disc at the core</li>
 *   <li>translucent glow, rim, swirl and chaos-arc layers at fixed local depths</li>
 *   <li>orbiting wisps</li>
 * </ul>
 *
 * Every layer billboards to the camera (yaw-only). CHAOTIC rifts cycle their colours through
 * the HSV spectrum and also show the capstone species name; a despawn timer can be drawn
 * above the portal.
 */
public class RiftBlockEntityRenderer implements class_827<RiftBlockEntity> {

    private static final class_2960 GLOW_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_portal.png");
    private static final class_2960 RIM_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_rim.png");
    private static final class_2960 CHAOS_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_chaos.png");
    private static final class_2960 SWIRL_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_swirl.png");
    private static final class_2960 WISP_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_wisp.png");
    // CHAOTIC variants of the glow and rim textures.
    private static final class_2960 CHAOTIC_GLOW_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_portal_chaotic.png");
    private static final class_2960 CHAOTIC_RIM_TEXTURE =
            class_2960.method_60655("brecher_hyperspace_rifts", "textures/block/rift_rim_chaotic.png");

    /**
     * Full block and sky light, 0xF0 in each half. Quads using it ignore the packedLight passed to
     * the renderer.
     */
    private static final int FULLBRIGHT = 0x00F000F0;
    private static final float U0 = 0.0f, V0 = 0.0f, U1 = 1.0f, V1 = 1.0f;

    /** Height of the portal centre above the block origin, shared by every layer. */
    private static final float PORTAL_Y_CENTER = 1.5f;
    /** No forward offset: every quad sits at the box centre. */
    private static final float PORTAL_FORWARD = 0.0f;

    // ---- Local-Z layer planes, back to front.
    /** Void disc, behind every other layer. */
    private static final float VOID_Z = -0.020f;
    /** Big soft glow at the portal plane. */
    private static final float GLOW_Z = 0.000f;
    /** Crisp rim, a whisker in front of the glow. */
    private static final float RIM_Z  = 0.006f;
    /** Detail swirl, in front of the rim. */
    private static final float SWIRL_Z = 0.016f;
    /** Chaos arcs, in front of the swirl. */
    private static final float CHAOS_Z = 0.022f;
    /** Orbiting swirl wisps, drawn over everything else. */
    private static final float WISP_Z  = 0.030f;

    // Layer half-sizes.
    private static final float VOID_HALF = 0.90f;
    /**
     * Shared half-size for glow, rim, swirl and arcs. It exceeds VOID_HALF 0.90, so the ring
     * layers overlap the void disc's edge.
     */
    private static final float RING_HALF = 1.05f;

    // Animation: one "breath" drives a subtle scale pulse on every layer.
    private static final float BREATH_SPEED = 0.060f;
    // Each layer rolls around its own axis at its own rate.
    private static final float SPIN_SPEED       = 0.5f;   // glow + rim (rotationDegrees units/tick)
    private static final float CHAOS_SPIN       = 0.8f;   // chaos arcs
    private static final float SWIRL_SPEED      = 0.6f;   // detail swirl

    // Void disc resolution.
    private static final int SLICES = 32;
    /**
     * Sized SLICES + 1; see the static block.
     */
    private static final float[] DISC_COS = new float[SLICES + 1];
    private static final float[] DISC_SIN = new float[SLICES + 1];

    // Swirl wisps: individual motes on their own orbits, faster while active.
    // Fixed phases -> deterministic, frame-stable patterns.
    private static final int WISP_COUNT = 32;
    private static final float[] WISP_PHASE  = new float[WISP_COUNT];
    private static final float[] WISP_SPEED  = new float[WISP_COUNT];
    private static final float[] WISP_BASE_R = new float[WISP_COUNT];
    private static final float[] WISP_WOB_AMP = new float[WISP_COUNT];
    private static final float[] WISP_WOB_SPEED = new float[WISP_COUNT];
    // Half-size of one wisp sprite.
    private static final float WISP_HALF = 0.18f;

    private static final float TWO_PI = (float) Math.PI * 2f;
    /** Squared distance inside which all wisps are drawn. */
    private static final double WISP_FULL_SQ = 48.0 * 48.0;
    /** Squared distance beyond which wisps are hidden outright. */
    private static final double WISP_FAR_SQ = 96.0 * 96.0;

    /** Labels are fully opaque inside this distance... */
    private static final float LABEL_FADE_NEAR = 3.0f;
    /** ...and fully transparent beyond this, ramping smoothly across the gap. */
    private static final float LABEL_FADE_FAR = 5.0f;
    /** Alpha below this is skipped entirely (no invisible text submission). */
    private static final int ALPHA_SKIP = 8;
    // --- Capstone name plate ---
    private static final int NAME_COLOR = 0xFFFFD75A; // warm gold

    // --- Despawn timer ---
    /** Z offset of the text layer in front of the portal. */
    private static final float TIMER_Z = 0.050f;
    /** Scale of one text line. */
    private static final float TIMER_SCALE = 0.024f;
    /** Calm base; shifts to amber then red as the deadline nears (plus a slow pulse in red). */
    private static final int TIMER_RGB_NORMAL = 0xCCCCCC;
    private static final int TIMER_RGB_WARN = 0xE0A040; // <= 30s
    private static final int TIMER_RGB_CRIT = 0xDD5544; // <= 10s
    private static final int TIMER_RGB_COOLDOWN = 0x909090; // muted grey while on cooldown
    /** Tier-colour wash on non-chaotic timer lines. */
    private static final float TIER_WASH = 0.40f;

    private final class_327 font;

    // =========================================================================
    // Entity lifecycle
    // =========================================================================

    public RiftBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.font = ctx.method_32143();
    }

    public int method_33893() { return 256; }

    @Override
    public boolean method_3563(RiftBlockEntity be) { return true; }

    @Override
    public void method_3569(RiftBlockEntity be, float partialTick, class_4587 pose,
                            class_4597 buf, int packedLight, int packedOverlay) {
        class_2680 state = be.method_11010();
        // TIER and ACTIVE are read from this state below, so states of any other block are skipped
        // before those reads.
        if (!(state.method_26204() instanceof RiftBlock)) return;

        int tierOrdinal = state.method_11654(RiftBlock.TIER);
        boolean active = state.method_11654(RiftBlock.ACTIVE);
        // The TIER state value is used as an index into RiftTier's declaration order. The
        // property's range and the enum's order must stay in step, or this throws.
        RiftTier tier = RiftTier.values()[tierOrdinal];
        boolean chaotic = tier == RiftTier.CHAOTIC;
        // With no level, animation time freezes at 0.
        long gameTime = be.method_10997() != null ? be.method_10997().method_8510() : 0L;

        int colorRgb = tier.beamColor();
        renderPortal(be.method_11016(), gameTime, partialTick, colorRgb, active, chaotic, pose, buf);

        // CHAOTIC only: the server-synced capstone species name above the portal.
        String capstoneSpecies = chaotic ? be.clientCapstoneSpecies() : null;
        // A null or empty species id shows no plate, and the timer then takes the top row's place.
        boolean capstoneShown = capstoneSpecies != null && !capstoneSpecies.isEmpty();
        long despawnAt = be.clientDespawnDeadline();
        // With no level the remainder is 0, which hides the timer. A deadline of 0 or less means
        // no countdown has been set.
        long remainingTicks = be.method_10997() != null
                ? despawnAt - be.method_10997().method_8510() : 0L;
        boolean timerShown = RiftTimerRenderConfig.enabled && despawnAt > 0L && remainingTicks > 0L;
        if (capstoneShown) {
            renderCapstoneNameplate(be.method_11016(), capstoneSpecies, timerShown, packedLight, pose, buf);
        }
        // Only the timer is guarded. A failure in the portal layers or the name plate still
        // propagates.
        try {
            if (timerShown) { // with a capstone name shown, the timer line sits below it
                renderPortalTimer(be.method_11016(), remainingTicks, be.clientDespawnCooldown(), gameTime + partialTick, tier,
                        capstoneShown, packedLight, pose, buf);
            }
        } catch (Throwable t) {
            // A dropped text frame must not take the portal render down.
        }
    }

    // =========================================================================
    // Capstone name plate
    // =========================================================================

    /**
     * The species display-name floating above a CHAOTIC rift, with a proximity fade:
     * transparent past 5 blocks, fully opaque inside 3, smoothstep across the gap.
     * Skips invisible frames.
     */
    private void renderCapstoneNameplate(class_2338 pos, String speciesId, boolean timerVisible,
                                         int packedLight, class_4587 pose, class_4597 buf) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;
        double distSq = camera.method_19326().method_1028(
                pos.method_10263() + 0.5, pos.method_10264() + PORTAL_Y_CENTER, pos.method_10260() + 0.5);
        float fade = proximityFade(distSq);
        int a = class_3532.method_15375(255f * fade);
        if (a < ALPHA_SKIP) return; // beyond fade range: no invisible text submission
        // The fade alpha goes in the top byte. Since fade ≤ 1, a never exceeds 255.
        int argb = (a << 24) | 0xFFD75A;
        class_2561 name = SpeciesDisplayNames.resolve(speciesId);

        pose.method_22903();
        try {
            pose.method_22904(0.5, PORTAL_Y_CENTER, 0.5);
            // Face the camera horizontally only (same recipe as the glow quads).
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            pose.method_22904(0.0, 0.0, TIMER_Z);
            // The negative Y scale flips font space so the text reads upright in the world.
            pose.method_22905(TIMER_SCALE, -TIMER_SCALE, TIMER_SCALE);
            // After the negative Y scale, text y grows downward. With a timer, the name moves up a
            // full line, above the countdown drawn at y = 1. Alone, it is centred on the label
            // origin.
            float y = timerVisible ? -this.font.field_2000 : -this.font.field_2000 / 2f;
            drawCenteredLine(pose.method_23760().method_23761(), name, argb, packedLight, y, buf);
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Proximity fade: 0 beyond 5 blocks, 1 within 3, eased smoothstep between.
     */
    private static float proximityFade(double distSq) {
        float dist = (float) Math.sqrt(distSq);
        // Worked example: dist 4 gives t = (5 - 4) / 2 = 0.5, so fade = 0.25 × 2 = 0.5. Dist 3.5
        // gives t = 0.75, so fade = 0.84375.
        float t = class_3532.method_15363((LABEL_FADE_FAR - dist) / (LABEL_FADE_FAR - LABEL_FADE_NEAR), 0.0f, 1.0f);
        return t * t * (3f - 2f * t); // smoothstep ease
    }

    /**
     * w = 0 keeps base and w = 1 gives tint. Each channel is floored. With TIER_WASH 0.4, a 204
     * base channel against a 0 tint channel gives 122.
     */
    private static int blendRgb(int base, int tint, float w) {
        float inv = 1f - w;
        int r = class_3532.method_15375(((base >> 16) & 0xFF) * inv + ((tint >> 16) & 0xFF) * w);
        int g = class_3532.method_15375(((base >> 8) & 0xFF) * inv + ((tint >> 8) & 0xFF) * w);
        int b = class_3532.method_15375((base & 0xFF) * inv + (tint & 0xFF) * w);
        return (r << 16) | (g << 8) | b;
    }

    /** Centred text line, drawn see-through with a shadow. */
    private void drawCenteredLine(Matrix4f matrix, class_2561 text, int argb, int light, float ty,
                                  class_4597 buf) {
        // Skip near-invisible text.
        if ((argb >>> 24) < ALPHA_SKIP) return;
        // A half-width shift centres the line on the label origin.
        float x = -this.font.method_27525(text) / 2f;
        this.font.method_30882(text, x, ty, argb, true, matrix, buf, class_327.class_6415.field_33993, 0, light);
    }

    /**
     * The despawn countdown ("m:ss"), with the tier name above it unless a capstone name
     * occupies that row. The line turns amber under 30 seconds and red under ten, with a
     * slow pulse in red; on cooldown it stays grey.
     */
    private void renderPortalTimer(class_2338 pos, long remainingTicks, boolean cooldown, float t,
                                   RiftTier tier, boolean capstoneOnTop, int packedLight, class_4587 pose,
            class_4597 buf) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;
        // Same proximity fade as the name plate, anchored at the portal centre.
        double distSq = camera.method_19326().method_1028(
                pos.method_10263() + 0.5, pos.method_10264() + PORTAL_Y_CENTER, pos.method_10260() + 0.5);
        int veil = class_3532.method_15375(255f * proximityFade(distSq));
        if (veil < ALPHA_SKIP) return;
        int alphaBits = veil << 24;
        boolean chaotic = tier == RiftTier.CHAOTIC;
        // Seconds round up, so one remaining tick shows 0:01. Since the timer is only drawn while
        // ticks remain, sec is always at least 1 here.
        int sec = class_3532.method_15384(remainingTicks / 20.0);
        int rgb;
        if (cooldown) {
            rgb = TIMER_RGB_COOLDOWN;
        } else if (sec <= 10) {
            rgb = TIMER_RGB_CRIT;
        } else if (sec <= 30) {
            rgb = TIMER_RGB_WARN;
        } else {
            // Non-chaotic tiers wash the calm base with their tier colour.
            rgb = chaotic ? TIMER_RGB_NORMAL : blendRgb(TIMER_RGB_NORMAL, tier.beamColor(), TIER_WASH);
        }
        if (!cooldown && sec <= 10) {
            // This scales each channel between 60% and 100%. One cycle lasts 2π / 0.35, about 18
            // ticks.
            float pulse = 0.80f + 0.20f * class_3532.method_15374(t * 0.35f); // slow, alive not alarm
            rgb = (class_3532.method_15375(((rgb >> 16) & 0xFF) * pulse) << 16)
                    | (class_3532.method_15375(((rgb >> 8) & 0xFF) * pulse) << 8)
                    | class_3532.method_15375((rgb & 0xFF) * pulse);
        }
        class_2561 timerText = class_2561.method_43469("brecher_hyperspace_rifts.rift.despawn_timer", TimeFormat.mmss(sec));
        // The tier line stays unset while the capstone name holds the top row. It is only drawn
        // when !capstoneOnTop.
        int tierArgb = 0;
        class_2561 tierText = null;
        if (!capstoneOnTop) {
            // The capstone name takes the top row when shown; otherwise the tier name goes there.
            int tierBase = chaotic ? hsvToRgbPacked((t * 0.02f) % 1.0f, 0.75f, 1.0f) // calm cycle
                    : tier.beamColor();
            tierText = class_2561.method_43471("brecher_hyperspace_rifts.tier." + tier.id());
            // The tier line shares the timer's proximity alpha but keeps its own RGB.
            tierArgb = alphaBits | (tierBase & 0xFFFFFF);
        }

        pose.method_22903();
        try {
            pose.method_22904(0.5, PORTAL_Y_CENTER, 0.5);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            pose.method_22904(0.0, 0.0, TIMER_Z);
            pose.method_22905(TIMER_SCALE, -TIMER_SCALE, TIMER_SCALE);
            Matrix4f mat = pose.method_23760().method_23761();
            int timerArgb = alphaBits | (rgb & 0xFFFFFF);
            if (!capstoneOnTop) {
                // Two-line stack centred on the label origin: tier name, then the countdown.
                drawCenteredLine(mat, tierText, tierArgb, packedLight, -font.field_2000, buf);
            }
            // y = 1 is the countdown row. The name plate and the tier line both sit one line
            // height above it.
            drawCenteredLine(mat, timerText, timerArgb, packedLight, 1, buf);
        } finally {
            pose.method_22909();
        }
    }

    // =========================================================================
    // Portal composite
    // =========================================================================

    /**
     * Number of wisps to draw, by squared camera distance to the portal centre: all within
     * 48 blocks, half up to 96, none beyond. Inactive rifts draw half as many, and none past
     * 48 blocks.
     */
    private static int wispCountForDistance(class_2338 pos, boolean active) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // With no camera, active rifts get half the wisps and inactive rifts get none.
        if (camera == null) return active ? (WISP_COUNT / 2) : 0;
        double distSq = camera.method_19326().method_1028(
                pos.method_10263() + 0.5, pos.method_10264() + PORTAL_Y_CENTER, pos.method_10260() + 0.5);
        int count;
        // These bounds equal WISP_FAR_SQ and WISP_FULL_SQ, and the inactive cut below uses
        // WISP_FULL_SQ. Change them together, or the thresholds split.
        if (distSq > 96.0 * 96.0) count = 0;
        else if (distSq > 48.0 * 48.0) count = WISP_COUNT / 2;
        else count = WISP_COUNT;
        // Examples: active at 60 blocks gives 16; inactive at 60 gives 0; inactive at 30 gives 16.
        if (!active) count = distSq > WISP_FULL_SQ ? 0 : count / 2;
        return count;
    }

    /**
     * Detail level by camera distance: 2 within 32 blocks, 1 within 64, 0 beyond.
     * Level 0 drops the swirl and chaos arcs; level 1 drops their extra layers.
     */
    private static int detailForDistance(class_2338 pos) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // With no camera, layers draw at reduced detail.
        if (camera == null) return 1;
        double dist = camera.method_19326()
                .method_1028(pos.method_10263() + 0.5, pos.method_10264() + PORTAL_Y_CENTER, pos.method_10260() + 0.5);
        // Compared against squared distance, so the thresholds are squared too.
        if (dist < 32.0 * 32.0) return 2;  // full detail
        if (dist < 64.0 * 64.0) return 1;  // reduced detail
        return 0;                          // no swirl / arcs
    }

    public static void renderPortal(class_2338 pos, long gameTime, float partialTick,
                                    int colorRgb, boolean active, boolean chaotic,
                                    class_4587 pose, class_4597 buf) {
        // Time is in ticks plus the partial tick. Every speed constant is per tick.
        float t = gameTime + partialTick;
        int wispCount = wispCountForDistance(pos, active);
        int detail = detailForDistance(pos);
        // Calls run in the same back-to-front order as the layer Z planes.
        renderVoidCore(pose, buf, t, active);
        renderSoftGlowRing(pose, buf, t, colorRgb, active, chaotic);
        renderCrispRim(pose, buf, t, colorRgb, active, chaotic);
        renderSwirl(pose, buf, t, colorRgb, active, chaotic, detail);
        renderChaosArcs(pose, buf, t, colorRgb, active, chaotic, detail);
        renderSwirlWisps(pose, buf, t, colorRgb, active, wispCount, chaotic);
    }

    /**
     * Culling extent for the renderer: two blocks around the block horizontally, six up.
     */
    public static class_238 portalRenderBounds(class_2338 p) {
        // The largest layer is the swirl's outer quad, at 1.05 × 1.18 × 1.10 ≈ 1.363 half-size
        // around a centre 1.5 up and 0.5 in. Its top at about 2.86, and its side reach of about
        // 0.86 past the block, both fit these bounds.
        final double reach = 2.0;
        return new class_238(
                p.method_10263() - reach, p.method_10264(), p.method_10260() - reach,
                p.method_10263() + 1.0 + reach, p.method_10264() + 6.0, p.method_10260() + 1.0 + reach
        );
    }

    public class_238 getRenderBoundingBox(RiftBlockEntity be) {
        return portalRenderBounds(be.method_11016());
    }

    // =========================================================================
    // Void core
    // =========================================================================

    private static void renderVoidCore(class_4587 pose, class_4597 buf, float t, boolean active) {
        float pulse = active ? 0.10f : 0.05f;
        float breath = 1.0f + pulse * class_3532.method_15374(t * BREATH_SPEED);
        renderEndPortalDisc(pose, buf, VOID_HALF * breath, PORTAL_Y_CENTER, VOID_Z);
    }

    // =========================================================================
    // Soft diffuse body (glow): tier-tinted; the CHAOTIC variant spins slowly.
    // =========================================================================

    private static void renderSoftGlowRing(class_4587 pose, class_4597 buf, float t,
                                           int tierColorRgb, boolean active, boolean chaotic) {
        float pulse = active ? 26f : 0f;
        float baseAlpha = active ? 175f : 135f;
        // With current values the clamp is never reached. Active alpha swings 149 to 201; inactive
        // stays at 135.
        int alpha = Math.max(90, Math.min(230, (int) (baseAlpha + pulse * class_3532.method_15374(t * 0.05f))));
        // Every layer uses this same breath formula, so all layers pulse in lockstep. One cycle
        // lasts 2π / 0.06, about 105 ticks. Change it in all layers at once.
        float breath = 1.0f + (active ? 0.10f : 0.05f) * class_3532.method_15374(t * BREATH_SPEED);
        class_1921 type;
        int r, g, b;
        float spin = 0f;
        if (chaotic) {
            type = class_1921.method_42599(CHAOTIC_GLOW_TEXTURE, false);
            // A white tint leaves the chaotic texture's own colours unscaled.
            r = g = b = 255;
            spin = t * SPIN_SPEED;
        } else {
            type = class_1921.method_42599(GLOW_TEXTURE, false);
            r = (tierColorRgb >> 16) & 0xFF; g = (tierColorRgb >> 8) & 0xFF; b = tierColorRgb & 0xFF;
        }
        renderYawBillboardQuad(pose, buf, type, RING_HALF * breath, PORTAL_Y_CENTER, GLOW_Z, spin, U0, V0, U1, V1, r, g, b, alpha);
    }

    // =========================================================================
    // Crisp rim ring: the bright, hard-edged energy ring; the CHAOTIC variant spins with the glow.
    // =========================================================================

    private static void renderCrispRim(class_4587 pose, class_4597 buf, float t,
                                       int tierColorRgb, boolean active, boolean chaotic) {
        float breath = 1.0f + (active ? 0.10f : 0.05f) * class_3532.method_15374(t * BREATH_SPEED);
        class_1921 type; int r, g, b; float spin = 0f;
        if (chaotic) {
            type = class_1921.method_23578(CHAOTIC_RIM_TEXTURE);
            r = g = b = 255;
            spin = t * SPIN_SPEED; // matches the glow
        } else {
            type = class_1921.method_23578(RIM_TEXTURE);
            r = (tierColorRgb >> 16) & 0xFF; g = (tierColorRgb >> 8) & 0xFF; b = tierColorRgb & 0xFF; 
        }
        renderYawBillboardQuad(pose, buf, type, RING_HALF * breath, PORTAL_Y_CENTER, RIM_Z, spin, U0, V0, U1, V1, r, g, b, 255);
    }

    // =========================================================================
    // Chaos arcs: up to three arc layers at different sizes, spinning at different rates.
    // =========================================================================

    private static void renderChaosArcs(class_4587 pose, class_4597 buf, float t,
                                        int tierColorRgb, boolean active, boolean chaotic, int detail) {
        if (detail <= 0) return; // far tier keeps just the glow + the rim ring
        // CHAOTIC: the arcs are tinted by an HSV colour cycle; other tiers use their tier colour.
        int r, g, b;
        if (chaotic) {
            int hue = hsvToRgbPacked((t * 0.020f) % 1.0f, 0.85f, 1.0f);
            r = (hue >> 16) & 0xFF; g = (hue >> 8) & 0xFF; b = hue & 0xFF;
        } else {
            r = (tierColorRgb >> 16) & 0xFF; g = (tierColorRgb >> 8) & 0xFF; b = tierColorRgb & 0xFF;
        }
        int arcA = active ? 85 : 50;
        int arcB = active ? 60 : 36;
        float breath = 1.0f + (active ? 0.10f : 0.05f) * class_3532.method_15374(t * BREATH_SPEED);
        class_1921 arcsType = class_1921.method_42599(CHAOS_TEXTURE, false);
        renderYawBillboardQuad(pose, buf, arcsType, RING_HALF * breath, PORTAL_Y_CENTER, CHAOS_Z,  t * CHAOS_SPIN,
                U0, V0, U1, V1, r, g, b, arcA);                 // outer
        // Slightly larger, 0.002 further forward, and counter-rotating at three quarters speed.
        renderYawBillboardQuad(pose, buf, arcsType, RING_HALF * 1.05f * breath, PORTAL_Y_CENTER, CHAOS_Z + 0.002f, -t * CHAOS_SPIN * 0.75f,
                U0, V0, U1, V1, r, g, b, arcB);                 // middle, counter, weaker
        // Full detail only (< 32 blocks).
        if (detail >= 2) {
            renderYawBillboardQuad(pose, buf, arcsType, RING_HALF * 0.95f * breath, PORTAL_Y_CENTER, CHAOS_Z + 0.004f,  t * CHAOS_SPIN * 1.35f,
                    U0, V0, U1, V1, r, g, b, arcB);             // inner, fast
        }
    }

    // =========================================================================
    // Detail swirl: a brighter vortex layer rolling slowly, with a larger counter-rotating
    // outer layer at full detail.
    // =========================================================================

    private static void renderSwirl(class_4587 pose, class_4597 buf, float t,
                                    int tierColorRgb, boolean active, boolean chaotic, int detail) {
        if (detail <= 0) return;
        int r, g, b;
        if (chaotic) {
            int hue = hsvToRgbPacked((t * 0.015f) % 1.0f, 0.95f, 1.0f);
            r = (hue >> 16) & 0xFF; g = (hue >> 8) & 0xFF; b = hue & 0xFF;
        } else {
            // Lifted 50 per channel and capped at 255, so the swirl reads brighter than the glow.
            r = Math.min(255, ((tierColorRgb >> 16) & 0xFF) + 50);
            g = Math.min(255, ((tierColorRgb >> 8) & 0xFF) + 50);
            b = Math.min(255, (tierColorRgb & 0xFF) + 50);
        }
        int alpha1 = active ? 190 : 120;
        float breath = 1.0f + (active ? 0.10f : 0.05f) * class_3532.method_15374(t * BREATH_SPEED);
        class_1921 type = class_1921.method_42599(SWIRL_TEXTURE, false);
        renderYawBillboardQuad(pose, buf, type, RING_HALF * breath, PORTAL_Y_CENTER, SWIRL_Z, t * SWIRL_SPEED,
                U0, V0, U1, V1, r, g, b, alpha1);
        // Full detail only: the faint outer layer.
        if (detail >= 2) {
            renderYawBillboardQuad(pose, buf, type, RING_HALF * 1.18f * breath, PORTAL_Y_CENTER, SWIRL_Z + 0.002f, -t * SWIRL_SPEED * 0.6f,
                    U0, V0, U1, V1, r, g, b, (int) (alpha1 * 0.7f));
        }
    }

    // =========================================================================
    // Swirl wisps: motes orbiting the portal, drawn last so they overlay every other layer.
    // =========================================================================

    private static void renderSwirlWisps(class_4587 pose, class_4597 buf, float t,
                                         int tierColorRgb, boolean active, int count, boolean chaotic) {
        if (count <= 0) return;
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;

        // Lifted 60 per channel and capped at 255. Chaotic wisps override this per mote.
        int baseR = Math.min(255, ((tierColorRgb >> 16) & 0xFF) + 60);
        int baseG = Math.min(255, ((tierColorRgb >> 8) & 0xFF) + 60);
        int baseB = Math.min(255, (tierColorRgb & 0xFF) + 60);
        int a = active ? 180 : 120;
        float speedScale = active ? 1.5f : 1.0f;
        class_1921 type = class_1921.method_42599(WISP_TEXTURE, false);

        pose.method_22903();
        try {
            // The yaw is applied once for all wisps. Each wisp then only translates, so the orbits
            // lie in the billboard plane.
            pose.method_22904(0.5, PORTAL_Y_CENTER, 0.5);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            // All wisps share one render type, so one buffer serves the whole loop.
            class_4588 vc = buf.getBuffer(type);
            for (int i = 0; i < count; i++) {
                float ang = WISP_PHASE[i] + t * WISP_SPEED[i] * speedScale;
                // Turbulence: each wisp's orbit radius wobbles on its own slow sine, so the
                // puffs wander in/out like smoke instead of gliding on clean circular tracks.
                float rad = WISP_BASE_R[i] + WISP_WOB_AMP[i] * class_3532.method_15374(t * WISP_WOB_SPEED[i] + WISP_PHASE[i]);
                float ox = class_3532.method_15362(ang) * rad;
                float oy = class_3532.method_15374(ang) * rad;
                int r, g, b;
                if (chaotic) {
                    // Drifting hue: each mote walks its share of the spectrum on its own rhythm.
                    float hue = (WISP_PHASE[i] / TWO_PI + t * 0.010f) % 1.0f;
                    int rgb = hsvToRgbPacked(hue, 0.85f, 1.0f);
                    r = (rgb >> 16) & 0xFF; g = (rgb >> 8) & 0xFF; b = rgb & 0xFF;
                } else { r = baseR; g = baseG; b = baseB; }
                pose.method_22903();
                try {
                    pose.method_46416(ox, oy, WISP_Z);
                    emitBillboardQuad(vc, pose.method_23760(), WISP_HALF, U0, V0, U1, V1, r, g, b, a);
                } finally {
                    pose.method_22909();
                }
            }
        } finally {
            pose.method_22909();
        }
    }

    // =========================================================================
    // Generic yaw billboard quad (a flat face turned to the camera about the world up axis)
    // at the block's XZ centre and the given height, with an optional roll about the face
    // normal and a UV window.
    // =========================================================================

    private static void renderYawBillboardQuad(class_4587 pose, class_4597 buf, class_1921 type,
                                               float halfSize, float yCenter, float localZ, float rollDeg,
                                               float uMin, float vMin, float uMax, float vMax,
                                               int r, int g, int b, int a) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;
        pose.method_22903();
        try {
            pose.method_22904(0.5, yCenter, 0.5);
            // Yaw only, so quads stay upright when the camera pitches. The 180° offset matches the
            // name plate, timer and disc.
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            pose.method_22904(0.0, 0.0, localZ);
            // A zero roll skips the extra rotation, which non-chaotic glow and rim always use.
            if (rollDeg != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(rollDeg));
            class_4588 vc = buf.getBuffer(type);
            emitBillboardQuad(vc, pose.method_23760(), halfSize, uMin, vMin, uMax, vMax, r, g, b, a);
        } finally {
            pose.method_22909();
        }
    }

    /** Emits one full-bright quad in the billboard plane (x,y) at z=0, sampling the given UV window. */
    private static void emitBillboardQuad(class_4588 vc, class_4587.class_4665 last, float hs,
                                          float uMin, float vMin, float uMax, float vMax,
                                          int r, int g, int b, int a) {
        Matrix4f matrix = last.method_23761();
        // Corners go counter-clockwise from bottom-left. The bottom edge samples vMax, so the
        // texture's top row lands at the top of the quad. All four vertices share the +Z normal.
        vc.method_22918(matrix, -hs, -hs, 0.0f).method_22913(uMin, vMax).method_1336(r, g, b, a).method_60803(FULLBRIGHT).method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(matrix, hs, -hs, 0.0f).method_22913(uMax, vMax).method_1336(r, g, b, a).method_60803(FULLBRIGHT).method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(matrix, hs, hs, 0.0f).method_22913(uMax, vMin).method_1336(r, g, b, a).method_60803(FULLBRIGHT).method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
        vc.method_22918(matrix, -hs, hs, 0.0f).method_22913(uMin, vMin).method_1336(r, g, b, a).method_60803(FULLBRIGHT).method_22922(class_4608.field_21444).method_60831(last, 0f, 0f, 1f);
    }

    // =========================================================================
    // Void core: fan disc in the plane facing the camera.
    // =========================================================================

    /**
     * Draws the void disc with the end-portal render type, as a fan of SLICES wedges, each
     * emitted as a quad whose last vertex repeats the third.
     */
    private static void renderEndPortalDisc(class_4587 pose, class_4597 buf,
                                            float radius, float yCenter, float localZ) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        if (camera == null) return;
        pose.method_22903();
        try {
            pose.method_22904(0.5, yCenter, 0.5);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            pose.method_22904(0.0, 0.0, localZ);
            class_4588 vc = buf.getBuffer(class_1921.method_23574());
            Matrix4f mat = pose.method_23760().method_23761();
            for (int i = 0; i < SLICES; i++) {
                float x0 = DISC_COS[i]     * radius, y0 = DISC_SIN[i]     * radius;
                float x1 = DISC_COS[i + 1] * radius, y1 = DISC_SIN[i + 1] * radius;
                vc.method_22918(mat, 0.0f, 0.0f, 0.0f);
                vc.method_22918(mat, x0, y0, 0.0f);
                vc.method_22918(mat, x1, y1, 0.0f);
                // The fourth vertex repeats the third, so each wedge fills a full group of four
                // vertices. Dropping it would shift every later wedge's vertices into the wrong
                // groups.
                vc.method_22918(mat, x1, y1, 0.0f);
            }
        } finally {
            pose.method_22909();
        }
    }

    // =========================================================================
    // HSV -> RGB packed int (no AWT dependency).
    // =========================================================================

    private static int hsvToRgbPacked(float h, float s, float v) {
        // Hue is expected in [0, 1). The % 6 folds h = 1.0 back into sector 0 (red) instead of
        // past the last case. Worked example: h = 0.5, s = 1, v = 1 gives i = 3 and f = 0, so rf =
        // p = 0, gf = q = 1, bf = v = 1, which is cyan, 0x00FFFF.
        int i = (int) (h * 6.0f) % 6;
        float f = h * 6.0f - (int) (h * 6.0f);
        float p = v * (1.0f - s);
        float q = v * (1.0f - f * s);
        float w = v * (1.0f - (1.0f - f) * s);
        float rf, gf, bf;
        switch (i) {
            case 0 -> { rf = v; gf = w; bf = p; }
            case 1 -> { rf = q; gf = v; bf = p; }
            case 2 -> { rf = p; gf = v; bf = w; }
            case 3 -> { rf = p; gf = q; bf = v; }
            case 4 -> { rf = w; gf = p; bf = v; }
            default -> { rf = v; gf = p; bf = q; }
        }
        // Channels are truncated, not rounded, so only v = 1 reaches 255. With v ≤ 1 each channel
        // stays within its byte.
        return ((int) (rf * 255.0f) << 16) | ((int) (gf * 255.0f) << 8) | (int) (bf * 255.0f);
    }

    static {
        // The tables hold SLICES + 1 entries, so slice i can read entry i + 1 without wrapping.
        // The last entry is the 2π angle, which closes the disc.
        for (int i = 0; i <= SLICES; i++) {
            double ang = (Math.PI * 2.0 * i) / SLICES;
            DISC_COS[i] = (float) Math.cos(ang);
            DISC_SIN[i] = (float) Math.sin(ang);
        }

        for (int i = 0; i < WISP_COUNT; i++) {
            // Every index advances the phase by the same angle, wrapped into [0, 2π). For i = 3:
            // 7.199889 - 6.283185 = 0.916704 radians. The fixed phases keep the pattern the same
            // on every frame.
            WISP_PHASE[i] = (float) ((i * 2.399963) % (Math.PI * 2.0));
            // Even wisps orbit one way and odd wisps the other. Speeds are 0.018, 0.022, 0.026 or
            // 0.030 radians per tick, by i % 4.
            WISP_SPEED[i] = (i % 2 == 0 ? 1.0f : -1.0f) * (0.018f + 0.004f * (i % 4));
            // Base radius runs 0.96 to 1.20, by i % 7. With the 0.05 to 0.125 wobble below, an
            // orbit spans about 0.835 to 1.325, straddling the 0.90 void disc edge.
            WISP_BASE_R[i] = 0.96f + 0.04f * (i % 7);
            WISP_WOB_AMP[i] = 0.05f + 0.025f * (i % 4);
            WISP_WOB_SPEED[i] = 0.060f + 0.015f * (i % 5);
        }
    }
}
