// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (intermediary class_1838, which the mod's intermediary code never names): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A use of an item on a block: who (maybe nobody), where, with which hand. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
    }

    /** Null when no player uses the item. */
    public Player getPlayer() {
        return player;
    }

    public BlockPos getClickedPos() {
        return BlockPos.of(hitResult.method_17777());
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return level;
    }
}
