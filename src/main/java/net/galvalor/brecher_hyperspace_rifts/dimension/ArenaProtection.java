/*
 * Decides whether block writes inside active arena regions may go ahead on the server. Player
 * actions are wrapped in ActionContext objects kept on a per-thread stack. Code that must edit the
 * arena goes through setBlockAsSystem, which pushes a per-thread marker of its own.
 * denyStructuralChange reads both stacks and the region registry to allow or refuse a write, and a
 * refused write resends the real block to the acting player and may show a rate-limited message.
 * Contexts must be closed on their own thread in reverse order of opening, because each close
 * makes its parent current again.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.Objects;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

public final class ArenaProtection {
	/**
	 * Minimum gap, in game ticks, between two protection messages to the same player; 20 ticks is
	 * one second at the normal tick rate.
	 */
	private static final long FEEDBACK_INTERVAL_TICKS = 20L;
	/**
	 * Innermost open player action on this thread; each nested context links to the one it
	 * replaced.
	 */
	private static final ThreadLocal<ActionContext> ACTION_CONTEXT = new ThreadLocal<>();
	/**
	 * Innermost in-progress setBlockAsSystem write on this thread, linked to any enclosing system
	 * writes.
	 */
	private static final ThreadLocal<SystemBlockChange> SYSTEM_BLOCK_CHANGE = new ThreadLocal<>();

	/**
	 * Compares blocks only, so a change that keeps the same block and alters only its state is not
	 * structural.
	 */
	public static boolean isStructuralChange(class_2680 oldState, class_2680 newState) {
		return isStructuralBlockChange(oldState.method_26204(), newState.method_26204());
	}

	static boolean isStructuralBlockChange(Object oldBlock, Object newBlock) {
		return oldBlock != newBlock;
	}

	public static boolean isCreativeOperator(boolean creative, boolean permissionLevelTwo) {
		return creative && permissionLevelTwo;
	}

	/**
	 * Bypass needs both creative mode and permission level 2; a null player never bypasses.
	 */
	public static boolean canBypass(class_3222 player) {
		return player != null && isCreativeOperator(player.method_7337(), player.method_5687(2));
	}

	/**
	 * Client-side levels and non-server levels always report unprotected; on the server a position
	 * is protected only while the runtime's region registry finds an active region there.
	 */
	public static boolean isProtected(class_1937 level, class_2338 pos) {
		if (level == null || level.field_9236) {
			return false;
		}
		if (level instanceof class_3218 serverLevel) {
			return ServerRuntimeContexts.require(serverLevel)
					.regions()
					.findActive(level, pos)
					.isPresent();
		}
		return false;
	}

	/**
	 * True for any level of the raid dimension type, or for the level installed as the arena
	 * protection override in this server's runtime context.
	 */
	static boolean isRaidLevel(class_1937 level) {
		if (BrecherDimensions.isRaidWorld(level)) {
			return true;
		}
		if (level instanceof class_3218 serverLevel) {
			return ServerRuntimeContexts.require(serverLevel).overrides().arenaProtectionLevel() == level;
		}
		return false;
	}

	/**
	 * Throws unless the override level is installed and is this exact level, so protection can
	 * only be forced on regions in that level.
	 */
	public static void activateRegionForTest(BrecherRegion region, class_3218 level) {
		if (level == null || ServerRuntimeContexts.require(level).overrides().arenaProtectionLevel() != level) {
			throw new IllegalStateException("arena protection test level override is not installed");
		}
		region.activateProtection();
	}

	/**
	 * Records whether the target was protected when the action began and pushes the context; the
	 * caller must close it, for example with try-with-resources, or it stays current for later
	 * writes on this thread. Plain player actions refuse even same-block state changes in
	 * protected writes.
	 */
	public static ActionContext beginPlayerAction(class_3222 player, class_2338 targetPos) {
		ActionContext parent = ACTION_CONTEXT.get();
		ActionContext context = new ActionContext(
				player,
				player.method_37908(),
				targetPos != null && isProtected(player.method_37908(), targetPos),
				false,
				parent);
		ACTION_CONTEXT.set(context);
		return context;
	}

	/**
	 * Same as beginPlayerAction except that same-block state changes stay allowed in protected
	 * writes.
	 */
	public static ActionContext beginBlockInteraction(class_3222 player, class_2338 targetPos) {
		ActionContext parent = ACTION_CONTEXT.get();
		ActionContext context = new ActionContext(
				player,
				player.method_37908(),
				targetPos != null && isProtected(player.method_37908(), targetPos),
				true,
				parent);
		ACTION_CONTEXT.set(context);
		return context;
	}

	public static boolean denyStructuralChange(class_1937 level, class_2338 pos, class_2680 newState) {
		if (level == null || level.field_9236) {
			return false;
		}
		// Only the exact level and position given to setBlockAsSystem are exempt; neighbour writes
		// it triggers at other positions are still checked below.
		if (isSystemBlockChange(level, pos)) {
			return false;
		}

		ActionContext context = ACTION_CONTEXT.get();
		class_3222 actor = context == null ? null : context.player;
		// Bypass and target protection apply only when the write lands in the level the action
		// started in.
		boolean actionInLevel = context != null && context.actionLevel == level;
		if (actionInLevel && canBypass(actor)) {
			return false;
		}

		boolean positionProtected = isProtected(level, pos);
		// A write outside any region is still protected when the action's target was protected: an
		// action aimed at a protected block that changes an unprotected block elsewhere in the
		// same level is caught here.
		boolean protectedWrite = positionProtected
				|| (context != null && context.targetWasProtected && actionInLevel);

		if (!protectedWrite) {
			return false;
		}

		class_2680 oldState = level.method_8320(pos);
		// With no context, same-block changes pass and block swaps are refused; a player action
		// context refuses both; a block interaction context refuses only swaps.
		if (!isStructuralChange(oldState, newState)
				&& (context == null || context.allowSameBlockChanges)) {
			return false;
		}

		// Lets the caller learn through wasDenied that part of its action was refused.
		if (context != null) {
			context.denied = true;
		}
		if (actor != null) {
			denyPlayerAction(actor, level, pos);
		}
		return true;
	}

	public static boolean setBlockAsSystem(class_1937 level, class_2338 pos, class_2680 state, int flags) {
		Objects.requireNonNull(level, "level");
		Objects.requireNonNull(pos, "pos");
		Objects.requireNonNull(state, "state");
		SystemBlockChange parent = SYSTEM_BLOCK_CHANGE.get();
		// Stores an immutable copy of pos, so a mutable position reused by the caller cannot move
		// the marker while the write runs.
		SYSTEM_BLOCK_CHANGE.set(new SystemBlockChange(level, pos.method_10062(), parent));
		try {
			return level.method_8652(pos, state, flags);
		} finally {
			if (parent == null) {
				SYSTEM_BLOCK_CHANGE.remove();
			} else {
				SYSTEM_BLOCK_CHANGE.set(parent);
			}
		}
	}

	private static boolean isSystemBlockChange(class_1937 level, class_2338 pos) {
		// Walks from the innermost marker outward, so a position being set by any enclosing system
		// write is exempt.
		for (SystemBlockChange change = SYSTEM_BLOCK_CHANGE.get(); change != null; change = change.parent) {
			if (change.level == level && change.pos.equals(pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the player was refused; the Fabric event hooks use this as their veto.
	 */
	public static boolean denyPlayerActionIfProtected(class_3222 player, class_1937 level, class_2338 pos) {
		if (isProtected(level, pos) && !canBypass(player)) {
			denyPlayerAction(player, level, pos);
			return true;
		}
		return false;
	}

	public static void denyPlayerAction(class_3222 player, class_1937 level, class_2338 pos) {
		// Resends the server's real block, plus its block entity data when there is any, so the
		// client drops its predicted change; skipped when the player is in another level.
		if (level instanceof class_3218 serverLevel && player.method_37908() == level) {
			player.field_13987.method_14364(new class_2626(serverLevel, pos));
			class_2586 blockEntity = serverLevel.method_8321(pos);
			class_2596<class_2602> updatePacket = blockEntity == null ? null : blockEntity.method_38235();
			if (updatePacket != null) {
				player.field_13987.method_14364(updatePacket);
			}
		}

		long now = player.method_51469().method_8510();
		// The runtime decides from the player's UUID, the current game time and the interval
		// whether this refusal shows the overlay message.
		if (ServerRuntimeContexts.require(player)
				.arenaProtection()
				.shouldSendFeedback(player.method_5667(), now, FEEDBACK_INTERVAL_TICKS)) {
			player.method_7353(class_2561.method_43471("brecher_hyperspace_rifts.arena.protected"), true);
		}
	}

	/**
	 * Per-thread record of one player action; closing twice has no further effect, and closing
	 * makes the parent current again.
	 */
	public static final class ActionContext implements AutoCloseable {
		private final class_3222 player;
		private final class_1937 actionLevel;
		private final boolean targetWasProtected;
		private final boolean allowSameBlockChanges;
		private final ActionContext parent;
		private boolean denied;
		private boolean closed;

		private ActionContext(
				class_3222 player,
				class_1937 actionLevel,
				boolean targetWasProtected,
				boolean allowSameBlockChanges,
				ActionContext parent) {
			this.player = player;
			this.actionLevel = actionLevel;
			this.targetWasProtected = targetWasProtected;
			this.allowSameBlockChanges = allowSameBlockChanges;
			this.parent = parent;
		}

		public boolean wasDenied() {
			return denied;
		}

		@Override
		public void close() {
			if (closed) {
				return;
			}
			closed = true;
			// Copies the denial upward so an outer action also sees that a nested one was refused.
			if (denied && parent != null) {
				parent.denied = true;
			}
			if (parent == null) {
				ACTION_CONTEXT.remove();
			} else {
				ACTION_CONTEXT.set(parent);
			}
		}
	}

	/**
	 * Linked stack entry for one in-progress system write.
	 */
	private static final class SystemBlockChange {
		private final class_1937 level;
		private final class_2338 pos;
		private final SystemBlockChange parent;

		private SystemBlockChange(class_1937 level, class_2338 pos, SystemBlockChange parent) {
			this.level = level;
			this.pos = pos;
			this.parent = parent;
		}
	}

	private ArenaProtection() {
	}

}
