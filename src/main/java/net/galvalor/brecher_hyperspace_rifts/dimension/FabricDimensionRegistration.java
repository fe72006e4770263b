/*
 * Registers the void generator's codec under the mod's void id in the chunk generator registry, so
 * dimension data can name it.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.galvalor.brecher_hyperspace_rifts.Constants;

public final class FabricDimensionRegistration {
	public static void registerChunkGenerator() {
		class_2378.method_10230(
				class_7923.field_41157,
				Constants.id("void"),
				BrecherVoidChunkGenerator.CODEC);
	}

	private FabricDimensionRegistration() {
	}
}
