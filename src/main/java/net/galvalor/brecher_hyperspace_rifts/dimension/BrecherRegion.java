/*
 * Models one arena slot in the raid level: a 256 by 256 block column around a centre, tagged with
 * an epoch. placeRegion keeps chunks around the centre loaded with a ticket, wipes the slot back
 * to void, builds the arena through ArenaPlacer and then switches protection on; the preview
 * variant leaves protection off. Getters based on the layout fall back to a legacy layout until a
 * placement has run. removeRegionTicket releases the ticket with the radius stored by the last
 * placement.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_7924;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaLayout;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaPlacer;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

public final class BrecherRegion {
	/**
	 * Half-width of the region in blocks on both horizontal axes.
	 */
	public static final int RADIUS = 128;
	public static final int MIN_BUILD_Y = -64;
	public static final int MAX_BUILD_Y = 320;
	public static final int FLOOR_Y = 64;
	public static final int SPAWN_Y = FLOOR_Y + 1;
	public static final int MAX_BLOCKS_PER_REGION = 65536;
	public static final int PLATFORM_RADIUS = 8;

	private final class_2338 centre;
	private final long epoch;
	private final class_238 bound;
	private ArenaLayout layout;
	/**
	 * Ticket radius from the last placement, reused when the ticket is removed so both calls
	 * match; it is 1 until a placement runs.
	 */
	private int ticketRadius = 1;
	private boolean protectionActive;

	public BrecherRegion(final class_2338 centre, final long epoch) {
		this.centre = centre;
		this.epoch = epoch;
		// Box used by isInBounds and the entity sweeps in resetToVoid; it spans the full build
		// height.
		this.bound = new class_238(centre.method_10263() - RADIUS, MIN_BUILD_Y, centre.method_10260() - RADIUS,
					centre.method_10263() + RADIUS, MAX_BUILD_Y, centre.method_10260() + RADIUS);
	}

	public class_2338 centre() {
		return this.centre;
	}

	public long epoch() {
		return this.epoch;
	}

	public class_238 bound() {
		return this.bound;
	}

	public boolean isProtectionActive() {
		return protectionActive;
	}

	void activateProtection() {
		protectionActive = true;
	}

	void disableProtection() {
		protectionActive = false;
	}

	public boolean containsBlock(class_2338 pos) {
		// Upper edges are exclusive: with centre x 0 the accepted x range is -128 to 127, which is
		// 256 blocks.
		return pos.method_10263() >= centre.method_10263() - RADIUS && pos.method_10263() < centre.method_10263() + RADIUS
				&& pos.method_10264() >= MIN_BUILD_Y && pos.method_10264() < MAX_BUILD_Y
				&& pos.method_10260() >= centre.method_10260() - RADIUS && pos.method_10260() < centre.method_10260() + RADIUS;
	}

	public ArenaLayout layout() {
		// Before any placement, builds a legacy layout from the centre, floor height 64 and
		// platform radius 8.
		return layout != null ? layout : ArenaLayout.legacy(centre, FLOOR_Y, PLATFORM_RADIUS);
	}

	public class_243 spawnPos() {
		return layout().playerSpawn();
	}

	public class_243 bossSpawnPos() {
		return layout().bossSpawn();
	}

	public int killPlaneY() {
		return layout().killPlaneY();
	}

	public boolean isInBounds(class_243 pos) {
		return bound.method_1006(pos);
	}

	public void placeRegion(class_3218 raidLevel) {
		placeRegion(raidLevel, null);
	}

	public void placeRegion(class_3218 raidLevel, ArenaRequest request) {
		placeRegion(raidLevel, request, true);
	}

	public void placePreviewRegion(class_3218 raidLevel, ArenaRequest request) {
		placeRegion(raidLevel, request, false);
	}

	private void placeRegion(class_3218 raidLevel, ArenaRequest request, boolean protectAfterPlacement) {
		// Protection goes off first and comes back on only after placement succeeds, so it stays
		// off if a step in between throws.
		disableProtection();
		var resolved = ArenaPlacer.resolve(raidLevel, request);
		ticketRadius = resolved.ticketRadius();
		class_1923 chunkPos = new class_1923(centre);
		// The ticket keeps chunks around the centre loaded while the reset and the placement write
		// into them.
		raidLevel.method_14178().method_17297(class_3230.field_14031, chunkPos, ticketRadius, chunkPos);
		resetToVoid(raidLevel);
		layout = ArenaPlacer.place(raidLevel, centre, resolved);
		if (protectAfterPlacement) {
			activateProtection();
		}
	}

	public void removeRegionTicket(class_3218 raidLevel) {
		class_1923 chunkPos = new class_1923(centre);
		raidLevel.method_14178().method_17300(class_3230.field_14031, chunkPos, ticketRadius, chunkPos);
	}

	public void resetToVoid(class_3218 raidLevel) {
		// Leaves protection off even when the level is not a raid world and nothing is cleared.
		disableProtection();
		if (!BrecherDimensions.isRaidWorld(raidLevel)) {
			return;
		}
		// Players in the box are sent home first, and the next loop skips players so none is
		// discarded.
		raidLevel.method_18467(class_3222.class, bound).forEach(RaidTransitService::teleportHome);
		for (class_1297 e : raidLevel.method_18467(class_1297.class, bound)) {
			if (e == null || e instanceof class_1657) continue;
			// Living entities, item drops, experience orbs, projectiles, the mod's own managed
			// entities and anything with a region id tag are discarded; other entities are kept.
			boolean residue = e instanceof class_1309
					|| e instanceof class_1542
					|| e instanceof class_1303
					|| e instanceof class_1676
					|| e instanceof WeakenedLegendaryEntity
					|| RiftPortalInteraction.isManagedClickTarget(e)
					|| e.method_5752().stream().anyMatch(tag -> tag.startsWith("brecher_hyperspace_rifts:region_id="));
			if (residue) {
				e.method_31472();
			}
		}
		// Whole chunks are cleared, so when the region edge is not on a chunk border blocks just
		// outside the bound are wiped too.
		var xChunks = resetChunkSpan(centre.method_10263());
		var zChunks = resetChunkSpan(centre.method_10260());
		for (int cx = xChunks.minInclusive(); cx <= xChunks.maxInclusive(); cx++) {
			for (int cz = zChunks.minInclusive(); cz <= zChunks.maxInclusive(); cz++) {
				class_2818 chunk = raidLevel.method_8497(cx, cz);
				// Copies the block entity positions first, because removing from the live map
				// while iterating over it would fail.
				snapshotBlockEntityPositions(chunk.method_12214())
						.forEach(chunk::method_12041);
				class_2826[] sections = chunk.method_12006();
				class_2378<class_1959> biomeReg = raidLevel.method_30349().method_30530(class_7924.field_41236);
				for (int i = 0; i < sections.length; i++) {
					class_2826 section = sections[i];
					// Empty sections are skipped; every other section is replaced by an all-air
					// section with the void biome.
					if (section == null || section.method_38292()) continue;
					sections[i] = new class_2826(
							new class_2841<>(class_2248.field_10651, class_2246.field_10124.method_9564(),
									class_2841.class_6563.field_34569),
							new class_2841<>(biomeReg.method_40295(), biomeReg.method_40290(class_1972.field_9473),
									class_2841.class_6563.field_34570)
					);
					// Recompute the section's block counts from the replacement contents.
					sections[i].method_12253();
				}
				// Rebuild lighting for the cleared chunk.
				chunk.method_51522();
				raidLevel.method_14178().method_17293().method_17310(chunk, false);
				chunk.method_12008(true);
			}
		}
	}

	/**
	 * The arithmetic shift rounds negative coordinates down: centre 8 covers blocks -120 to 135,
	 * so chunks -8 to 8, seventeen in all, while centre 0 gives chunks -8 to 7.
	 */
	static ChunkSpan resetChunkSpan(int centreCoordinate) {
		int minBlockInclusive = centreCoordinate - RADIUS;
		int maxBlockInclusive = centreCoordinate + RADIUS - 1;
		return new ChunkSpan(minBlockInclusive >> 4, maxBlockInclusive >> 4);
	}

	record ChunkSpan(int minInclusive, int maxInclusive) {
	}

	static List<class_2338> snapshotBlockEntityPositions(Map<class_2338, ?> blockEntities) {
		return List.copyOf(blockEntities.keySet());
	}
}
