/*
 * Keeps the portal interaction at a rift exit block in place. Each time the entity gets a server
 * level, a task queued through CommonInit.runAfterChunkLoad calls RiftPortalInteraction.ensure,
 * but only if the block at the position is still a RiftExitBlock.
 */
package net.galvalor.brecher_hyperspace_rifts.blocks.entity;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.CommonInit;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftExitBlock;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

public class RiftExitBlockEntity extends class_2586 {

    public RiftExitBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistries.RIFT_EXIT_BLOCK_ENTITY_TYPE.get(), pos, state);
    }

    @Override
    public void method_31662(class_1937 newLevel) {
        super.method_31662(newLevel);
        if (newLevel instanceof class_3218 serverLevel) {
            // The position is captured before scheduling, and the block is checked when the task
            // runs, so a block replaced in the meantime gets no interaction.
            class_2338 pos = this.method_11016();
            CommonInit.runAfterChunkLoad(serverLevel, () -> {
                if (serverLevel.method_8320(pos).method_26204() instanceof RiftExitBlock) {
                    RiftPortalInteraction.ensure(serverLevel, pos);
                }
            });
        }
    }
}
