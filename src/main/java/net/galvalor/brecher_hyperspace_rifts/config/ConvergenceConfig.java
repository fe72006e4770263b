package net.galvalor.brecher_hyperspace_rifts.config;

/** Convergence configuration values, reloaded from a numeric source. */
public final class ConvergenceConfig {

	private ConvergenceConfig() {}

	/**
	 * Default participant cap; a source value is clamped to 0..64.
	 */
	static final int DEFAULT_MAX_PARTICIPANTS = 6;

	/** Default catch cap per open window. */
	static final int DEFAULT_MAX_CATCHES = 0;

	/** Default cheer cap. */
	static final int DEFAULT_MAX_CHEERS = 3;

	/** Default cooldown in ticks. */
	static final long DEFAULT_COOLDOWN_TICKS = 0L;

	/** Default weakened window (five minutes of ticks). */
	static final long DEFAULT_WEAKENED_WINDOW_TICKS = 6_000L;

	/** Default seal-grace floor (15 minutes of ticks). */
	static final long DEFAULT_SEAL_GRACE_TICKS = 18_000L;

	// Volatile so readers on other threads see reloaded values.
	private static volatile int loadedMaxCatches = DEFAULT_MAX_CATCHES;

	private static volatile int loadedMaxParticipants = DEFAULT_MAX_PARTICIPANTS;

	private static volatile int loadedMaxCheers = DEFAULT_MAX_CHEERS;

	private static volatile long loadedCooldownTicks = DEFAULT_COOLDOWN_TICKS;

	private static volatile long loadedWeakenedWindowTicks = DEFAULT_WEAKENED_WINDOW_TICKS;

	private static volatile long loadedSealGraceTicks = DEFAULT_SEAL_GRACE_TICKS;

	/**
	 * Resets every value to its default and then reads each key clamped: participants to 0..64,
	 * catch and cheer caps to 0..4096, and tick values to 0..1,728,000. Fields are written one at
	 * a time, so a concurrent reader can see a mix of reset defaults and new values until this
	 * returns.
	 */
	public static void load(NumericSource nums) {
		// Reset first so a null source leaves the defaults in place.
		loadedMaxCatches = DEFAULT_MAX_CATCHES;
		loadedMaxParticipants = DEFAULT_MAX_PARTICIPANTS;
		loadedMaxCheers = DEFAULT_MAX_CHEERS;
		loadedCooldownTicks = DEFAULT_COOLDOWN_TICKS;
		loadedWeakenedWindowTicks = DEFAULT_WEAKENED_WINDOW_TICKS;
		loadedSealGraceTicks = DEFAULT_SEAL_GRACE_TICKS;
		if (nums == null) return;
		loadedMaxParticipants = ConfigRanges.readInt(nums, "convergence_max_participants", DEFAULT_MAX_PARTICIPANTS, ConfigRanges.CONVERGENCE_PARTICIPANTS_MIN, ConfigRanges.CONVERGENCE_PARTICIPANTS_MAX);
		loadedMaxCatches = ConfigRanges.readInt(nums, "convergence_max_catches", DEFAULT_MAX_CATCHES, ConfigRanges.CONVERGENCE_COUNT_MIN, ConfigRanges.CONVERGENCE_COUNT_MAX);
		loadedMaxCheers = ConfigRanges.readInt(nums, "convergence_max_cheers", DEFAULT_MAX_CHEERS, ConfigRanges.CONVERGENCE_COUNT_MIN, ConfigRanges.CONVERGENCE_COUNT_MAX);
		loadedCooldownTicks = ConfigRanges.readLong(nums, "convergence_cooldown_ticks", DEFAULT_COOLDOWN_TICKS, ConfigRanges.CONVERGENCE_TICKS_MIN, ConfigRanges.CONVERGENCE_TICKS_MAX);
		loadedWeakenedWindowTicks = ConfigRanges.readLong(nums, "convergence_weakened_window_ticks", DEFAULT_WEAKENED_WINDOW_TICKS, ConfigRanges.CONVERGENCE_TICKS_MIN, ConfigRanges.CONVERGENCE_TICKS_MAX);
		loadedSealGraceTicks = ConfigRanges.readLong(nums, "convergence_seal_grace_ticks", DEFAULT_SEAL_GRACE_TICKS, ConfigRanges.CONVERGENCE_TICKS_MIN, ConfigRanges.CONVERGENCE_TICKS_MAX);
	}

	/**
	 * Returns the last loaded catch cap, which is 0 until a source supplies another value.
	 */
	public static int maxCatches() {
		return loadedMaxCatches;
	}

	/**
	 * Returns the last loaded participant cap, which is always within 0..64.
	 */
	public static int maxParticipants() {
		return loadedMaxParticipants;
	}

	/**
	 * Returns the last loaded cheer cap, which is always within 0..4096.
	 */
	public static int maxCheers() {
		return loadedMaxCheers;
	}

	/** Cooldown in ticks. */
	public static long cooldownTicks() {
		return loadedCooldownTicks;
	}

	/** Weakened window in ticks. */
	public static long weakenedWindowTicks() {
		return loadedWeakenedWindowTicks;
	}

	/** Seal-grace floor in ticks. */
	public static long sealGraceTicks() {
		return loadedSealGraceTicks;
	}
}
