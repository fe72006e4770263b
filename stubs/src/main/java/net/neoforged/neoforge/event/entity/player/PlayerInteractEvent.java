// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * A player's use of a hand, posted on the game bus before the game handles it. Cancelling ends the
 * use with the cancellation result (FAIL unless set).
 */
public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    private final class_1268 hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.FAIL;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = (class_1268) hand;
        this.pos = pos;
    }

    public class_1268 getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return ((class_1657) getEntity()).method_37908();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** A right click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final class_1297 target;

        public EntityInteract(Player player, InteractionHand hand, class_1297 target) {
            super(player, hand, net.minecraft.core.BlockPos.of(target.method_24515()));
            this.target = target;
        }

        public class_1297 getTarget() {
            return target;
        }
    }

    /** A right click on a block. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }
    }

    /** A left click on a block: the player starts hitting it (cancelling stops the hit and the break). */
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }
    }

    /** A right click with an item in the air. */
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, net.minecraft.core.BlockPos.of(((class_1657) player).method_24515()));
        }
    }
}
