package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_827;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;

import org.joml.Matrix4f;

/**
 * Renders the convergence altar's portal while it is active, and at the
 * portal's center a camera-facing sign with the species, the participant tally
 * and a join instruction, fading with player proximity.
 *
 * <p>The species name is translated via
 * {@code <namespace>.species.<path>.name}, falling back to the species path.
 */
public final class AltarBlockEntityRenderer implements class_827<AltarBlockEntity> {

    /** Portal center height above the altar block. */
    private static final float PORTAL_Y_CENTER = 1.5f;
    /** Offset of the label toward the camera after turning it. */
    private static final float LABEL_Z = 0.05f;
    /** Pixel-to-block scale for the small in-world text. */
    private static final float LABEL_SCALE = 0.024f;
    /**
     * Distances in blocks from the portal center. The label is fully visible inside the near
     * distance and gone beyond the far one.
     */
    private static final float LABEL_FADE_NEAR = 3.0f;
    private static final float LABEL_FADE_FAR = 5.0f;
    /**
     * Alpha out of 255. Below this value the label is too faint to matter, so it is not drawn at
     * all.
     */
    private static final int ALPHA_SKIP = 8;

    // Text colors without alpha; the proximity alpha is merged in when drawing.
    private static final int TITLE_RGB = 0xF3D77A;
    private static final int INSTRUCTION_RGB = 0xD8D8D8;

    private final class_327 font;

    public AltarBlockEntityRenderer(class_5614.class_5615 context) {
        this.font = context.method_32143();
    }

    @Override
    public void method_3569(AltarBlockEntity altar, float tickProgress, class_4587 poseStack,
            class_4597 bufferSource, int light, int overlay) {
        if (!altar.portalActive()) {
            return;
        }
        // With no level, time stays at 0 and the portal animation holds its first frame.
        long gameTime = altar.method_10997() != null ? altar.method_10997().method_8510() : 0L;
        RiftBlockEntityRenderer.renderPortal(altar.method_11016(), gameTime, tickProgress,
                0xFFFFFF, true, true, poseStack, bufferSource);
        // The portal is drawn even when the label is skipped further down.
        renderInstructions(altar, poseStack, bufferSource, labelLight(altar, light));
    }

    private void renderInstructions(AltarBlockEntity altar, class_4587 poseStack,
            class_4597 bufferSource, int light) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        if (camera == null) {
            return;
        }
        // Squared distance from the camera to the portal center, not to the block. proximityFade
        // takes the square root.
        double distanceSq = camera.method_19326().method_1028(
                altar.method_11016().method_10263() + 0.5,
                altar.method_11016().method_10264() + PORTAL_Y_CENTER,
                altar.method_11016().method_10260() + 0.5);
        // At 4 blocks the fade is (5 - 4) / 2 = 0.5, and the smoothing keeps it at 0.5, so alpha
        // is about 127.
        int alpha = class_3532.method_15375(255.0f * proximityFade(distanceSq));
        if (alpha < ALPHA_SKIP) {
            return;
        }
        class_2960 species = altar.portalSpecies();
        // With no species there is no title to show, so the label is dropped while the portal
        // stays.
        if (species == null) {
            return;
        }
        class_2561 title = ConvergencePortalText.title(species, altar.admittedParticipants(),
                altar.participantCap());
        class_2561 instruction = class_2561.method_43471("brecher_hyperspace_rifts.convergence.portal.join");

        poseStack.method_22903();
        try {
            // Center on the portal, turn toward the camera and scale down to
            // text size (y flipped so glyphs stand upright).
            poseStack.method_22904(0.5, PORTAL_Y_CENTER, 0.5);
            // Turns only by the camera's yaw, so the label faces the viewer horizontally but does
            // not tilt with pitch.
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f - camera.method_19330()));
            poseStack.method_22904(0.0, 0.0, LABEL_Z);
            poseStack.method_22905(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE);
            Matrix4f matrix = poseStack.method_23760().method_23761();
            // The title sits one font line above the center and the instruction starts just below
            // it. The alpha fills the top byte of the ARGB color.
            drawCentered(matrix, title, (alpha << 24) | TITLE_RGB, -font.field_2000, light, bufferSource);
            drawCentered(matrix, instruction, (alpha << 24) | INSTRUCTION_RGB, 1.0f, light, bufferSource);
        } finally {
            // Runs in finally so the pose stack stays balanced even if drawing throws.
            poseStack.method_22909();
        }
    }

    private void drawCentered(Matrix4f matrix, class_2561 text, int argb, float y,
            int light, class_4597 bufferSource) {
        // Shifts x by half the text width so the line is centered on the portal axis.
        font.method_30882(text, -font.method_27525(text) / 2.0f, y, argb, true,
                matrix, bufferSource, class_327.class_6415.field_33993, 0, light);
    }

    /** The label's sky/block light, sampled two blocks above the altar. */
    private static int labelLight(AltarBlockEntity altar, int fallback) {
        // With no level, the light passed in by the caller is used.
        if (altar.method_10997() == null) {
            return fallback;
        }
        class_2338 lightPos = altar.method_11016().method_10086(2);
        return class_765.method_23687(
                altar.method_10997().method_8314(class_1944.field_9282, lightPos),
                altar.method_10997().method_8314(class_1944.field_9284, lightPos));
    }

    /** 1.0 within 3 blocks, fading to 0.0 at 5 blocks, with a smooth curve. */
    private static float proximityFade(double distanceSq) {
        float distance = (float) Math.sqrt(distanceSq);
        float fade = class_3532.method_15363((LABEL_FADE_FAR - distance) / (LABEL_FADE_FAR - LABEL_FADE_NEAR),
                0.0f, 1.0f);
        // Smoothstep 3f² - 2f³. At 4.5 blocks, f = 0.25 gives 0.0625 × 2.5 ≈ 0.156.
        return fade * fade * (3.0f - 2.0f * fade);
    }

    @Override
    public boolean method_3563(AltarBlockEntity altar) {
        return true;
    }

    public int method_33893() {
        return 256;
    }

    public class_238 getRenderBoundingBox(AltarBlockEntity altar) {
        // Uses the same bounds as the rift portal, so culling matches the portal's size.
        return RiftBlockEntityRenderer.portalRenderBounds(altar.method_11016());
    }
}
