/*
 * Draws a remnant block's dying essence and species nameplate through LegendaryEssenceRenderer,
 * timed by the deadline stored on the block entity. Each frame turns game time and that deadline
 * into an urgency value, picks the essence color and a shared fading alpha, then draws the essence
 * followed by the nameplate above it.
 */
package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesTypeColors;

public class RemnantBlockEntityRenderer implements class_827<RemnantBlockEntity> {

    private static final float CENTER_Y = 1.7f;
    private static final float NAME_Y = 3.7f;

    private final class_327 font;

    public RemnantBlockEntityRenderer(class_5614.class_5615 ctx) {
        this.font = ctx.method_32143();
    }

    @Override
    public void method_3569(RemnantBlockEntity be, float partialTick, class_4587 pose,
                            class_4597 buf, int packedLight, int packedOverlay) {
        // Without a species or a positive deadline there is nothing to show, so the frame draws
        // nothing.
        if (be.species() == null || be.deadline() <= 0L) {
            return;
        }
        long gameTime = be.method_10997() != null ? be.method_10997().method_8510() : 0L;
        float t = gameTime + partialTick;
        float urgency = LegendaryEssenceRenderer.urgencyFromDeadline(be.deadline(), gameTime);

        class_2338 pos = be.method_11016();
        // World position of the essence center: a block at (10, 64, -3) gives (10.5, 65.7, -2.5).
        // The local offsets passed alongside are the same point relative to the block's pose
        // origin.
        double wx = pos.method_10263() + 0.5;
        double wy = pos.method_10264() + CENTER_Y;
        double wz = pos.method_10260() + 0.5;
        String speciesId = be.species().toString();
        // A stored type color of 0 counts as unset and falls back to the color resolved from the
        // species id string.
        int essenceColor = be.typeColor() != 0 ? be.typeColor() : SpeciesTypeColors.resolve(speciesId);
        int masterAlpha = LegendaryEssenceRenderer.dyingMasterAlpha(t, urgency);

        LegendaryEssenceRenderer.renderEssence(pose, buf, t, wx, wy, wz,
                0.5f, CENTER_Y, 0.5f, urgency,
                masterAlpha, essenceColor, LegendaryEssenceRenderer.EssenceStyle.SOUL);
        LegendaryEssenceRenderer.renderNameplate(pose, buf, font, wx, wy, wz,
                0.5f, NAME_Y, 0.5f, speciesId);
    }

    @Override
    public boolean method_3563(RemnantBlockEntity be) {
        return true;
    }

    public int method_33893() {
        return 256;
    }

    public class_238 getRenderBoundingBox(RemnantBlockEntity be) {
        // Bounds come from the same helper that draws the essence, so the render box matches the
        // drawn area.
        return LegendaryEssenceRenderer.essenceRenderBounds(be.method_11016());
    }
}
