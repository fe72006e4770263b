// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.class_1297;
import net.minecraft.class_2680;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A change to a block in a world, posted on the game bus before it happens; cancelling stops it. */
public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final class_2680 state;

    protected BlockEvent(Level level, BlockPos pos, class_2680 state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public class_2680 getState() {
        return state;
    }

    /** A player breaks the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, class_2680 state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity (maybe none) places the block. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final class_1297 entity;

        public EntityPlaceEvent(Level level, BlockPos pos, class_2680 placedBlock, class_1297 entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        /** Null when no entity places the block. */
        public class_1297 getEntity() {
            return entity;
        }
    }

    /** A fluid spreads into the position, making the block. */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        public FluidPlaceBlockEvent(Level level, BlockPos pos, class_2680 newState) {
            super(level, pos, newState);
        }
    }
}
