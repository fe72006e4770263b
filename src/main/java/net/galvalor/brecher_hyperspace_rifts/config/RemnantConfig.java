/*
 * Holds two public static Remnant attunement settings. Each load first resets both to their
 * defaults, then reads each one only if its source is non-null, so either source can be left out
 * on its own.
 */
package net.galvalor.brecher_hyperspace_rifts.config;

/** Remnant attunement tuning knobs. */
public final class RemnantConfig {
	private RemnantConfig() {}

	private static final int DEFAULT_ATTUNE_USES = 1;

	public static int ATTUNE_USES = DEFAULT_ATTUNE_USES;

	private static final boolean DEFAULT_ATTUNE_PER_PLAYER = false;

	public static boolean ATTUNE_PER_PLAYER = DEFAULT_ATTUNE_PER_PLAYER;

	public static void load(net.galvalor.brecher_hyperspace_rifts.config.NumericSource nums, net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags.FlagSource flags) {
		ATTUNE_USES = DEFAULT_ATTUNE_USES;
		ATTUNE_PER_PLAYER = DEFAULT_ATTUNE_PER_PLAYER;
		if (nums != null) {
			// Clamped to [1, 4096]: 0 becomes 1, 5000 becomes 4096, and a non-finite reading gives
			// the default of 1.
			ATTUNE_USES = ConfigRanges.readInt(nums, "remnant_attune_uses", DEFAULT_ATTUNE_USES, ConfigRanges.REMNANT_ATTUNE_USES_MIN, ConfigRanges.REMNANT_ATTUNE_USES_MAX);
		}
		if (flags != null) {
			ATTUNE_PER_PLAYER = flags.getBool("remnant_attune_per_player", DEFAULT_ATTUNE_PER_PLAYER);
		}
	}
}
