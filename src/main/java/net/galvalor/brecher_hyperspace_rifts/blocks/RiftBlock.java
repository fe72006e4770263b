/*
 * Defines the rift block, whose ACTIVE and TIER properties affect only the particles and sound
 * drawn in method_9496, while identity lives in the block entity. Omen items go to OmenService and
 * item-less use goes to RiftJoinService, each only with a server level and player. On removal the
 * hook evicts the matching RiftSavedData record, only when it identifies this rift and position.
 * It then clears portal interaction state there before the superclass runs.
 */
package net.galvalor.brecher_hyperspace_rifts.blocks;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.economy.omen.OmenService;
import net.galvalor.brecher_hyperspace_rifts.item.omen.OmenItem;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;
import net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService;

/**
 * The block placed for a rift. Spawns tier-tinted beam particles via
 * {@link #method_9496}; the rift's identity lives in {@link RiftBlockEntity}.
 *
 * <p>{@link #ACTIVE} doubles the particle count when set.
 * {@link #TIER} records the rift's {@link RiftTier} ordinal for particle tinting.
 *
 * <p>Using an omen item on the block ({@link #method_55765}) applies the omen;
 * using it without an item ({@link #method_55766}) requests the join preview.
 */
public class RiftBlock extends class_2248 implements class_2343 {
   public static final class_2746 ACTIVE = class_2746.method_11825("active");
   /**
    * Values 0..4 index RiftTier.values() directly, so RiftTier needs at least five constants and
    * the stored value must be the tier's ordinal.
    */
   public static final class_2758 TIER = class_2758.method_11867("tier", 0, 4);

   public RiftBlock(class_4970.class_2251 props) {
      super(props);
      // The default state is ACTIVE false and TIER 0, the first RiftTier, until something sets the
      // state.
      this.method_9590(this.method_9595().method_11664().method_11657(ACTIVE, false).method_11657(TIER, 0));
   }

   protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
      // Both properties must be registered here for the constructor's default state and the
      // method_11654 reads to work.
      builder.method_11667(new class_2769[]{ACTIVE, TIER});
   }

   public class_2586 method_10123(class_2338 pos, class_2680 state) {
      return new RiftBlockEntity(pos, state);
   }

   public class_2464 method_9604(class_2680 state) {
      return class_2464.field_11455;
   }

   public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
      return null;
   }

   /**
    * Each call emits a beam column, then a ground ring, then with 1 in 60 odds a sound. Base
    * colour is tier.beamColor() unpacked as 0xRRGGBB into 0..1 floats; for example 0x3366FF gives
    * 0.2, 0.4 and 1.0.
    */
   public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
      int tierOrdinal = state.method_11654(TIER);
      boolean active = state.method_11654(ACTIVE);
      RiftTier tier = RiftTier.values()[tierOrdinal];
      // For CHAOTIC, each particle replaces the base colour with class_3532.method_15369 of a
      // random float, 0.9 and 1.0, unpacked the same way.
      boolean chaotic = tier == RiftTier.CHAOTIC;
      int rgb = tier.beamColor();
      float baseR = (float)(rgb >> 16 & 255) / 255.0F;
      float baseG = (float)(rgb >> 8 & 255) / 255.0F;
      float baseB = (float)(rgb & 255) / 255.0F;
      // Six beam particles normally and 12 when ACTIVE; the ring below uses 7 and 14.
      int count = active ? 12 : 6;

      for (int i = 0; i < count; i++) {
         float pr = baseR;
         float pg = baseG;
         float pb = baseB;
         if (chaotic) {
            int hsv = class_3532.method_15369(random.method_43057(), 0.9F, 1.0F);
            pr = (float)(hsv >> 16 & 255) / 255.0F;
            pg = (float)(hsv >> 8 & 255) / 255.0F;
            pb = (float)(hsv & 255) / 255.0F;
         }

         // Horizontal offsets span ±0.6 around the block centre. The vertical offset is random^2.2
         // times 0.9, which bunches particles low: a draw of 0.5 gives about 0.2, and 0.9 gives
         // about 0.71.
         double ox = (random.method_43058() - 0.5) * 1.2;
         double oy = Math.pow(random.method_43058(), 2.2) * 0.9;
         double oz = (random.method_43058() - 0.5) * 1.2;
         // The velocity is 0.02 straight up with none sideways, and 1.3F is passed with the
         // colour; ring particles use 1.4F.
         level.method_8406(
            new class_2390(new class_243(pr, pg, pb).method_46409(), 1.3F),
            (double)pos.method_10263() + 0.5 + ox,
            (double)pos.method_10264() + oy,
            (double)pos.method_10260() + 0.5 + oz,
            0.0,
            0.02,
            0.0
         );
      }

      // Ground ring — tier-coloured dust drifting outward and upward from the base.
      int groundCount = active ? 14 : 7;

      for (int i = 0; i < groundCount; i++) {
         float pr = baseR;
         float pg = baseG;
         float pb = baseB;
         if (chaotic) {
            int hsv = class_3532.method_15369(random.method_43057(), 0.9F, 1.0F);
            pr = (float)(hsv >> 16 & 255) / 255.0F;
            pg = (float)(hsv >> 8 & 255) / 255.0F;
            pb = (float)(hsv & 255) / 255.0F;
         }

         // The angle is uniform over a full turn, the radius is 0.7..1.4 from the block centre,
         // and the height is 0..0.15 above the base.
         double ang = random.method_43058() * (Math.PI * 2);
         double rad = 0.7 + random.method_43058() * 0.7;
         double gx = Math.cos(ang) * rad;
         double gz = Math.sin(ang) * rad;
         double gy = random.method_43058() * 0.15;
         // Horizontal velocity follows the same angle with magnitude 0.01..0.03, so every ring
         // particle moves away from the centre; vertical speed is 0.02..0.05.
         double outward = 0.01 + random.method_43058() * 0.02;
         level.method_8406(
            new class_2390(new class_243(pr, pg, pb).method_46409(), 1.4F),
            (double)pos.method_10263() + 0.5 + gx,
            (double)pos.method_10264() + gy,
            (double)pos.method_10260() + 0.5 + gz,
            Math.cos(ang) * outward,
            0.02 + random.method_43058() * 0.03,
            Math.sin(ang) * outward
         );
      }

      // The sound plays at the block centre with random floats of 0.3..0.5 and 0.7..1.0.
      if (random.method_43048(60) == 0) {
         level.method_8486(
            (double)pos.method_10263() + 0.5,
            (double)pos.method_10264() + 0.5,
            (double)pos.method_10260() + 0.5,
            class_3417.field_15045,
            class_3419.field_15256,
            0.3F + random.method_43057() * 0.2F,
            0.7F + random.method_43057() * 0.3F,
            false
         );
      }
   }

   /**
    * Only OmenItem stacks are handled; anything else returns field_47731. The field_9236 side
    * answers field_47728. The other side returns field_47729 even when the player or level casts
    * fail and applyOmen is skipped.
    */
   protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
      if (stack.method_7909() instanceof OmenItem omenItem) {
         if (level.field_9236) {
            return class_9062.field_47728;
         } else {
            if (player instanceof class_3222 serverPlayer && level instanceof class_3218 serverLevel) {
               OmenService.applyOmen(serverLevel, pos, serverPlayer, omenItem, stack);
            }

            return class_9062.field_47729;
         }
      } else {
         return class_9062.field_47731;
      }
   }

   /**
    * The non-field_9236 side returns field_21466 whether or not the preview request was made.
    */
   protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
      if (level.field_9236) {
         return class_1269.field_5812;
      } else {
         if (player instanceof class_3222 serverPlayer && level instanceof class_3218 serverLevel) {
            RiftJoinService.requestPreview(serverPlayer, serverLevel, pos);
         }

         return class_1269.field_21466;
      }
   }

   @Override
   protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
      if (!state.method_27852(newState.method_26204()) && level instanceof class_3218 serverLevel) {
         // Prune the SavedData record when the block is removed.
         class_2586 be = serverLevel.method_8321(pos);
         // A block entity without a riftId has no record to look up, so eviction is skipped.
         if (be instanceof RiftBlockEntity rift && rift.riftId() != null) {
            RiftSavedData data = RiftSavedData.get(serverLevel.method_8503());
            RiftSavedData.RiftRecord rec = data.get(rift.riftId());
            // Only evict if the record identifies this rift at this position.
            if (rec != null && rec.identifies(rift.riftId(), serverLevel.method_27983(), pos)) {
               // A record that fails identifies for this id, level key and pos is kept, even
               // though it shares the id.
               data.remove(rift.riftId());
            }
         }
         // Clear any portal interaction state tied to this position.
         RiftPortalInteraction.remove(serverLevel, pos);
      }
      // Runs after the block-entity lookup above, on every path.
      super.method_9536(state, level, pos, newState, movedByPiston);
   }
}
