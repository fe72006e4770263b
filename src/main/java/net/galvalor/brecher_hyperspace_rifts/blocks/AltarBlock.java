/*
 * Defines the Convergence altar block, whose collision shape is the SHAPE box and which creates
 * one AltarBlockEntity per placement and supplies no ticker. Its item-use handler hands the held
 * stack to ConvergenceSummonService.handleInteraction and turns each ConvergenceResult into a
 * return value. Refusals go through reject, which messages the player first. The removal hook
 * tells the service through handleAltarRemoved, then clears portal interaction state at the
 * position.
 */
package net.galvalor.brecher_hyperspace_rifts.blocks;

import net.minecraft.class_10;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergenceResult;
import net.galvalor.brecher_hyperspace_rifts.convergence.ConvergenceSummonService;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

/**
 * The Convergence altar.
 * Right-click with a charged, attuned item to begin (or join) a Convergence
 * summon. Breaking the block notifies {@link ConvergenceSummonService}.
 */
public class AltarBlock extends class_2248 implements class_2343 {
   /**
    * Built once from 0..16 on x and z and 0..9 on y, and shared by every altar because method_9530
    * ignores all of its arguments.
    */
   private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 9.0, 16.0);

   public AltarBlock(class_4970.class_2251 props) {
      super(props);
   }

   protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
      return SHAPE;
   }

   protected boolean method_9526(class_2680 state) {
      return true;
   }

   protected boolean method_9516(class_2680 state, class_10 pathComputationType) {
      return false;
   }

   public class_2586 method_10123(class_2338 pos, class_2680 state) {
      return new AltarBlockEntity(pos, state);
   }

   /**
    * Null for every type, so this block registers no ticker for AltarBlockEntity.
    */
   public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
      return null;
   }

   /**
    * The checks run in a fixed order. The field_9236 side returns method_55644(true) without
    * contacting the service. Only field_5808 uses continue. Level and player must be the server
    * types, and the block entity at pos must be an AltarBlockEntity; otherwise the use returns
    * field_47731 with no message.
    */
   protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
      if (level.field_9236) {
         return class_9062.method_55644(true);
      }
      if (hand != class_1268.field_5808) {
         return class_9062.field_47731;
      }
      if (level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
         class_2586 be = serverLevel.method_8321(pos);
         if (be instanceof AltarBlockEntity altar) {
            // The service decides whether the stack starts a summon, joins one or is refused; this
            // block only maps that answer.
            ConvergenceResult result = ConvergenceSummonService.handleInteraction(serverLevel, serverPlayer, altar, stack);
            // The enum switch has no default, so adding a ConvergenceResult constant stops
            // compilation until it gets a case here.
            return switch (result) {
               // Both success outcomes return method_55644(false), unlike the field_9236 branch,
               // which passes true.
               case SUMMON_STARTED, JOINED_ACTIVE ->
                  class_9062.method_55644(false);

               // PASS returns the same field_47731 as the wrong-hand and missing-entity paths and
               // sends nothing.
               case PASS ->
                  class_9062.field_47731;

               // Each refusal below has its own key; RAID_FULL, CONVERGENCE_CLOSED and
               // SUMMON_FAILED use the convergence prefix rather than the altar one.
               case IN_BATTLE ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.in_battle");

               case IN_RAID ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.in_raid");

               case RAID_FULL ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.convergence.raid_full");

               case WRONG_ITEM ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.wrong_item");

               case NOT_CHARGED ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.not_charged");

               case NOT_ATTUNED ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.not_attuned");

               case INVALID_SPECIES ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.invalid_species");

               case ON_COOLDOWN ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.altar.on_cooldown");

               case CONVERGENCE_CLOSED ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.convergence.join.closed");

               case SUMMON_FAILED ->
                  reject(serverPlayer, "brecher_hyperspace_rifts.convergence.summon_failed");
            };
         }
         // The block entity at pos is not an AltarBlockEntity.
         return class_9062.field_47731;
      }
      return class_9062.field_47731;
   }

   /**
    * Sends the translatable key with the flag true, then returns field_47733, the value every
    * refusal shares.
    */
   private static class_9062 reject(class_3222 sp, String langKey) {
      sp.method_7353(class_2561.method_43471(langKey), true);
      return class_9062.field_47733;
   }

   @Override
   protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
      // Compares the old state with the new state's block, so a change to another state of the
      // same block skips the cleanup.
      if (!state.method_27852(newState.method_26204()) && level instanceof class_3218 serverLevel) {
         // The entity is read here, before the superclass call at the end.
         class_2586 be = serverLevel.method_8321(pos);
         if (be instanceof AltarBlockEntity altar) {
            ConvergenceSummonService.handleAltarRemoved(serverLevel, altar);
         }

         // Runs whether or not an AltarBlockEntity was found at pos.
         RiftPortalInteraction.remove(serverLevel, pos);
      }

      // Reached on every path, including same-block changes and levels that are not class_3218.
      super.method_9536(state, level, pos, newState, movedByPiston);
   }
}
