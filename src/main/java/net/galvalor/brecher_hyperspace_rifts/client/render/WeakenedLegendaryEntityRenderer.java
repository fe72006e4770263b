/*
 * Draws a weakened legendary entity as a floating essence with a species nameplate, using
 * LegendaryEssenceRenderer's echo style in place of a model. Species, deadline and type color come
 * from the entity's client-side values. The deadline sets the urgency and the fading alpha.
 */
package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.client.SpeciesTypeColors;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;

public class WeakenedLegendaryEntityRenderer extends class_897<WeakenedLegendaryEntity> {

    private static final float CENTER_Y = 1.0f;
    private static final float NAME_Y = 3.0f;
    private static final class_2960 PLACEHOLDER_TEXTURE =
            Constants.id("textures/block/essence_orb.png");

    private final class_327 font;

    public WeakenedLegendaryEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.font = ctx.method_32171();
    }

    @Override
    public void method_3936(WeakenedLegendaryEntity entity, float entityYaw, float partialTick,
                            class_4587 pose, class_4597 buf, int packedLight) {
        class_2960 species = entity.clientSpecies();
        // Until the client has a species for the entity, nothing is drawn.
        if (species == null) {
            return;
        }
        long gameTime = entity.method_37908() != null ? entity.method_37908().method_8510() : 0L;
        float t = gameTime + partialTick;
        float urgency = LegendaryEssenceRenderer.urgencyFromDeadline(entity.clientDeadline(), gameTime);

        // World coordinates are the entity's own position plus CENTER_Y. The local offsets are 0
        // on x and z because the pose origin already sits at the entity.
        double wx = entity.method_23317();
        double wy = entity.method_23318() + CENTER_Y;
        double wz = entity.method_23321();
        String speciesId = species.toString();
        // A type color of 0 is treated as unset and falls back to the color derived from the
        // species id.
        int essenceColor = entity.clientTypeColor() != 0 ? entity.clientTypeColor()
                : SpeciesTypeColors.resolve(speciesId);
        int masterAlpha = LegendaryEssenceRenderer.dyingMasterAlpha(t, urgency);

        LegendaryEssenceRenderer.renderEssence(pose, buf, t, wx, wy, wz,
                0.0f, CENTER_Y, 0.0f, urgency,
                masterAlpha, essenceColor, LegendaryEssenceRenderer.EssenceStyle.ECHO);
        LegendaryEssenceRenderer.renderNameplate(pose, buf, font, wx, wy, wz,
                0.0f, NAME_Y, 0.0f, speciesId);
    }

    @Override
    public class_2960 method_3931(WeakenedLegendaryEntity entity) {
        // Returns the same essence orb texture for every entity; the essence drawing above does
        // not read it.
        return PLACEHOLDER_TEXTURE;
    }
}
