/*
 * Holds the resource keys for the raid dimension type, its dimension options and its level, all
 * built with the mod's id helper, and finds the raid level on a server.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Keys and lookups for the Brecher raid dimension.
 */
public final class BrecherDimensions {
	// Dimension Keys
	public static final class_5321<class_2874> RAID_DIM_TYPE = class_5321.method_29179(
			class_7924.field_41241,
			Constants.id("raid_dimension_type"));

	public static final class_5321<class_5363> RAID_DIM = class_5321.method_29179(
			class_7924.field_41224,
			Constants.id("raid_world"));

	public static final class_5321<class_1937> RAID_WORLD = class_5321.method_29179(
			class_7924.field_41223,
			Constants.id("raid_world"));

	/**
	 * Get the raid dimension level.
	 */
	public static class_3218 getRaidLevel(MinecraftServer server) {
		// A null server gives null, and the server's own lookup also gives null when no level is
		// registered under RAID_WORLD.
		if (server == null) {
			return null;
		}
		return server.method_3847(RAID_WORLD);
	}

	/**
	 * Check if a level is the raid dimension.
	 */
	public static boolean isRaidWorld(class_1937 level) {
		// Matches on dimension type, so any level using the raid type counts, not only the level
		// under RAID_WORLD.
		return level != null && level.method_40134().method_40225(RAID_DIM_TYPE);
	}

	private BrecherDimensions() {
	}
}
