/*
 * Gives each server player a home position, a home dimension id and a PlayerPayoutTransactions
 * record, exposed through the two duck interfaces. The add-save hook writes these under
 * mod-prefixed keys and the read hook restores them. While the player is in the raid world with
 * both home fields set, saving also overwrites the vanilla Pos and Dimension with the home, so
 * reloading puts the player at home. bhr_returnHome teleports to the stored home, filling gaps
 * with fallbacks, then clears it. Damage in raid worlds is filtered through
 * RiftDamageProtectionPolicy at the head of hurt.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin.player;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherHomeTracker;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherPayoutTransactions;
import net.galvalor.brecher_hyperspace_rifts.persistence.PlayerPayoutTransactions;
import net.galvalor.brecher_hyperspace_rifts.player.RiftDamageProtectionPolicy;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerHomeMixin extends class_1657 implements IBrecherHomeTracker, IBrecherPayoutTransactions {

    @Shadow
    @Final
    public MinecraftServer field_13995;

    @Unique
    private class_243 brecher_hyperspace_rifts$homePos;

    @Unique
    private class_2960 brecher_hyperspace_rifts$homeDim;

    /**
     * Starts non-null so the getter and the save hook never see null; the read hook replaces it
     * wholesale.
     */
    @Unique
    private PlayerPayoutTransactions brecher_hyperspace_rifts$payoutTransactions = new PlayerPayoutTransactions();

    protected ServerPlayerHomeMixin(class_1937 level, class_2338 pos, float yaw, GameProfile profile) {
        super(level, pos, yaw, profile);
    }

    @Override
    public class_243 bhr_getHomePos() {
        // With no stored position this falls back to a position taken from the same level
        // bhr_returnHome uses when no home dimension is set.
        return brecher_hyperspace_rifts$homePos != null
                ? brecher_hyperspace_rifts$homePos
                : field_13995.method_30002().method_43126().method_61082();
    }

    @Override
    public void bhr_setHomePos(class_243 pos) {
        this.brecher_hyperspace_rifts$homePos = pos;
    }

    @Override
    public class_2960 bhr_getHomeDim() {
        // Can return null; unlike the position, the dimension has no fallback here.
        return brecher_hyperspace_rifts$homeDim;
    }

    @Override
    public void bhr_setHomeDim(class_2960 dim) {
        this.brecher_hyperspace_rifts$homeDim = dim;
    }

    @Override
    public void bhr_clearHome() {
        // Clearing both makes the next save write no home keys and makes bhr_getHomePos fall back.
        this.brecher_hyperspace_rifts$homePos = null;
        this.brecher_hyperspace_rifts$homeDim = null;
    }

    @Override
    public PlayerPayoutTransactions bhr_payoutTransactions() {
        return this.brecher_hyperspace_rifts$payoutTransactions;
    }

    @Override
    public void bhr_returnHome() {
        // An id naming no loaded level yields null from the lookup, which the next line replaces
        // with the fallback level.
        class_3218 level = brecher_hyperspace_rifts$homeDim != null
                ? field_13995.method_3847(class_5321.method_29179(class_7924.field_41223, brecher_hyperspace_rifts$homeDim))
                : field_13995.method_30002();
        if (level == null) level = field_13995.method_30002();
        // Teleport and clearing happen only when this check on the level's server passes;
        // otherwise the home stays stored for a later call.
        if (level.method_8503().method_3806()) {
            class_243 dest = bhr_getHomePos();
            ((class_3222) (Object) this).method_48105(
                    level,
                    dest.field_1352, dest.field_1351, dest.field_1350,
                    Set.of(),
                    method_5791(),
                    method_36455());
            // Cleared only after the teleport, so a later call without a new home goes to the
            // fallbacks.
            bhr_clearHome();
        }
    }

    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true)
    private void brecher_hyperspace_rifts$cancelRaidHurt(class_1282 src, float amt, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value to false at HEAD cancels the whole hurt call, so no damage is
        // applied when the policy blocks it.
        if (RiftDamageProtectionPolicy.shouldBlockDamage(
                BrecherDimensions.isRaidWorld(this.method_37908()),
                src.method_48789(class_8103.field_42242))) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void brecher_hyperspace_rifts$writeHome(class_2487 tag, CallbackInfo ci) {
        // Written on every save, even for an empty record.
        tag.method_10566("brecher_hyperspace_rifts:payout_transactions",
                brecher_hyperspace_rifts$payoutTransactions.save(this.field_13995.method_30611()));
        // x, y and z are always written together, which the read hook relies on since it checks
        // only home_x.
        if (brecher_hyperspace_rifts$homePos != null) {
            tag.method_10549("brecher_hyperspace_rifts:home_x", brecher_hyperspace_rifts$homePos.method_10216());
            tag.method_10549("brecher_hyperspace_rifts:home_y", brecher_hyperspace_rifts$homePos.method_10214());
            tag.method_10549("brecher_hyperspace_rifts:home_z", brecher_hyperspace_rifts$homePos.method_10215());
        }
        if (brecher_hyperspace_rifts$homeDim != null) {
            tag.method_10582("brecher_hyperspace_rifts:home_dim", brecher_hyperspace_rifts$homeDim.toString());
        }
        // While in the raid world, save the home location as the player's position and dimension.
        if (brecher_hyperspace_rifts$homePos != null && brecher_hyperspace_rifts$homeDim != null
                && BrecherDimensions.isRaidWorld(this.method_37908())) {
            // This hook runs at RETURN, so these puts replace the Pos and Dimension already in the
            // tag; they fire only when both home fields are set.
            tag.method_10566("Pos", this.method_5846(
                    brecher_hyperspace_rifts$homePos.method_10216(),
                    brecher_hyperspace_rifts$homePos.method_10214(),
                    brecher_hyperspace_rifts$homePos.method_10215()));
            tag.method_10582("Dimension", brecher_hyperspace_rifts$homeDim.toString());
        }
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void brecher_hyperspace_rifts$readHome(class_2487 tag, CallbackInfo ci) {
        // A missing or wrong-typed entry yields a fresh record rather than keeping one from an
        // earlier load.
        if (tag.method_10573("brecher_hyperspace_rifts:payout_transactions", 10)) {
            brecher_hyperspace_rifts$payoutTransactions = PlayerPayoutTransactions.load(
                    tag.method_10562("brecher_hyperspace_rifts:payout_transactions"), this.field_13995.method_30611());
        } else {
            brecher_hyperspace_rifts$payoutTransactions = new PlayerPayoutTransactions();
        }
        // Only home_x is tested; y and z are read unchecked, trusting the save hook to have
        // written all three.
        if (tag.method_10545("brecher_hyperspace_rifts:home_x")) {
            brecher_hyperspace_rifts$homePos = new class_243(
                    tag.method_10574("brecher_hyperspace_rifts:home_x"),
                    tag.method_10574("brecher_hyperspace_rifts:home_y"),
                    tag.method_10574("brecher_hyperspace_rifts:home_z"));
        }
        if (tag.method_10545("brecher_hyperspace_rifts:home_dim")) {
            brecher_hyperspace_rifts$homeDim = class_2960.method_60654(
                    tag.method_10558("brecher_hyperspace_rifts:home_dim"));
        }
        // For tags from the save hook above, a raid-world Dimension survives only when a home
        // field was missing, since otherwise it was overwritten with the home dimension.
        class_2960 savedDim = tag.method_10545("Dimension")
                ? class_2960.method_12829(tag.method_10558("Dimension"))
                : null;
        if (savedDim != null && savedDim.equals(BrecherDimensions.RAID_WORLD.method_29177())) {
            long epoch = RaidTransitService.getRegionEpochTag(this);
            // Validate the saved region epoch against the current live set.
            boolean epochOk = epoch != -1L
                    && ServerRuntimeContexts.require(field_13995).regions().hasLiveEpoch(epoch);
            // This only logs a warning; the player is not moved here.
            if (!epochOk) {
                Constants.LOG.warn(
                        "[S4] player {} logging in with stale/absent region epoch in raid_world \u2014 " +
                        "CommonInit.onPlayerLogin's join-time backstop will relocate them home",
                        method_7334().getName());
            }
        }
    }
}
