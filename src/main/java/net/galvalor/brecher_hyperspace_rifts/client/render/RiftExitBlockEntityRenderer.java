/*
 * Draws a rift exit block as a portal with a fixed grey tint through RiftBlockEntityRenderer's
 * shared portal drawing, every frame and with no active-state check.
 */
package net.galvalor.brecher_hyperspace_rifts.client.render;

import net.minecraft.class_238;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity;

public class RiftExitBlockEntityRenderer implements class_827<RiftExitBlockEntity> {

    public RiftExitBlockEntityRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(RiftExitBlockEntity be, float partialTick, class_4587 pose,
                            class_4597 buf, int packedLight, int packedOverlay) {
        // Game time drives the portal animation; without a world it is held at 0.
        long gameTime = be.method_10997() != null ? be.method_10997().method_8510() : 0L;
        RiftBlockEntityRenderer.renderPortal(be.method_11016(), gameTime, partialTick,
                0xC0C0C8, true, false, pose, buf);
    }

    @Override
    public boolean method_3563(RiftExitBlockEntity be) {
        return true;
    }

    public int method_33893() {
        return 256;
    }

    /**
     * Shares the portal bounds used by the altar renderer, so both portals use the same render
     * box.
     */
    public class_238 getRenderBoundingBox(RiftExitBlockEntity be) {
        return RiftBlockEntityRenderer.portalRenderBounds(be.method_11016());
    }
}
