/*
 * Defines a block backed by RemnantBlockEntity with two use paths. Using a held stack calls
 * tryClaim, and item-less use calls tryGrantDepleted. Each ClaimResult becomes a return value, and
 * refusals send the player a translation key first. An empty Optional from either call returns the
 * path's pass value silently. Entity logic runs only when the level is class_3218 and the player
 * is class_3222, and no ticker is supplied.
 */
package net.galvalor.brecher_hyperspace_rifts.blocks;

import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.ClaimResult;

public class RemnantBlock extends class_2248 implements class_2343 {
   public RemnantBlock(class_4970.class_2251 props) {
      super(props);
   }

   public class_2586 method_10123(class_2338 pos, class_2680 state) {
      return new RemnantBlockEntity(pos, state);
   }

   public class_2464 method_9604(class_2680 state) {
      return class_2464.field_11455;
   }

   /**
    * Null for every block entity type, as in the other blocks here.
    */
   public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
      return null;
   }

   /**
    * The empty-stack test comes first, so an empty hand never reaches tryClaim on either side and
    * is left to method_55766. Then field_9236 answers method_55644(true), only field_5808 uses
    * continue, and pos must hold a RemnantBlockEntity.
    */
   protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
      if (stack.method_7960()) {
         return class_9062.field_47731;
      } else if (level.field_9236) {
         return class_9062.method_55644(true);
      } else if (hand != class_1268.field_5808) {
         return class_9062.field_47731;
      } else if (level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
         if (serverLevel.method_8321(pos) instanceof RemnantBlockEntity be) {
            // tryClaim receives the live stack; an empty result returns field_47731 with no
            // message.
            Optional<ClaimResult> result = be.tryClaim(serverLevel, serverPlayer, stack);
            if (result.isEmpty()) {
               return class_9062.field_47731;
            } else {
               // Every ClaimResult constant has a case and there is no default, so a new constant
               // must be handled here and in method_55766.
               return switch (result.get()) {
                  case SUCCESS ->
                     class_9062.method_55644(false);

                  case NO_ITEM ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.no_item");

                  case WRONG_ITEM ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.wrong_item");

                  case ALREADY_ATTUNED ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.already_attuned");

                  case ALREADY_CLAIMED ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.already_claimed");

                  case EXPIRED ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.expired");

                  case PLAYER_LIMIT ->
                     reject(serverPlayer, "brecher_hyperspace_rifts.remnant.player_limit");
               };
            }
         } else {
            return class_9062.field_47731;
         }
      } else {
         return class_9062.field_47731;
      }
   }

   /**
    * Same pattern as the altar's reject: send the key with flag true, then return field_47733.
    */
   private static class_9062 reject(class_3222 sp, String key) {
      sp.method_7353(class_2561.method_43471(key), true);
      return class_9062.field_47733;
   }

   /**
    * tryGrantDepleted takes no stack, so the results tied to a held item are not expected on this
    * path.
    */
   protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
      if (level.field_9236) {
         return class_1269.field_5812;
      } else if (level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
         if (serverLevel.method_8321(pos) instanceof RemnantBlockEntity be) {
            Optional<ClaimResult> result = be.tryGrantDepleted(serverLevel, serverPlayer);
            if (result.isEmpty()) {
               // An empty result, a missing entity and non-server types all return field_5811 with
               // no message.
               return class_1269.field_5811;
            } else {
               return switch (result.get()) {
                  // Success returns field_21466, the same value the rift block's item-less use
                  // returns.
                  case SUCCESS ->
                     class_1269.field_21466;

                  // These three results are the ones tryClaim reports for held stacks; here they
                  // are logged and passed without telling the player.
                  case NO_ITEM, WRONG_ITEM, ALREADY_ATTUNED -> {
                     Constants.LOG.warn("[S28] tryGrantDepleted returned crystal-only result {} @ {}", result.get(), pos);
                     yield class_1269.field_5811;
                  }

                  case ALREADY_CLAIMED ->
                     rejectNoItem(serverPlayer, "brecher_hyperspace_rifts.remnant.already_claimed");

                  case EXPIRED ->
                     rejectNoItem(serverPlayer, "brecher_hyperspace_rifts.remnant.expired");

                  case PLAYER_LIMIT ->
                     rejectNoItem(serverPlayer, "brecher_hyperspace_rifts.remnant.player_limit");
               };
            }
         } else {
            return class_1269.field_5811;
         }
      } else {
         return class_1269.field_5811;
      }
   }

   /**
    * Counterpart of reject for the item-less path, returning the class_1269 value field_5814
    * instead of a class_9062.
    */
   private static class_1269 rejectNoItem(class_3222 sp, String key) {
      sp.method_7353(class_2561.method_43471(key), true);
      return class_1269.field_5814;
   }
}
