package net.galvalor.brecher_hyperspace_rifts.blocks;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftExitBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.dimension.RiftExitService;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

/**
 * The exit placed in every arena. Drawn only by its block-entity renderer;
 * using it (or its portal marker) asks {@link RiftExitService} to let the
 * player leave the raid world.
 */
public class RiftExitBlock extends class_2248 implements class_2343 {
   public RiftExitBlock(class_4970.class_2251 props) {
      super(props);
   }

   public class_2586 method_10123(class_2338 pos, class_2680 state) {
      return new RiftExitBlockEntity(pos, state);
   }

   public class_2464 method_9604(class_2680 state) {
      return class_2464.field_11455;
   }

   public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
      return null;
   }

   protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
      if (level.field_9236) {
         return class_1269.field_5812;
      } else {
         if (player instanceof class_3222 serverPlayer) {
            RiftExitService.requestExit(serverPlayer);
         }

         return class_1269.field_21466;
      }
   }

   @Override
   protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
      // Only a real removal clears the portal marker; a state change of the same block keeps it.
      if (!state.method_27852(newState.method_26204()) && level instanceof class_3218 serverLevel) {
         RiftPortalInteraction.remove(serverLevel, pos);
      }
      super.method_9536(state, level, pos, newState, movedByPiston);
   }
}
