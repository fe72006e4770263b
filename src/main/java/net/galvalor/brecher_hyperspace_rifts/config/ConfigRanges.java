package net.galvalor.brecher_hyperspace_rifts.config;

/** Defensive numeric-config bounds shared by every config family. */
public final class ConfigRanges {
	/** Ensures Remnant attunement always means at least one use. */
	public static final int REMNANT_ATTUNE_USES_MIN = 1;
	/** Upper bound for the Remnant use count. */
	public static final int REMNANT_ATTUNE_USES_MAX = 4096;
	/** Lower bound for Convergence counts; zero is allowed. */
	public static final int CONVERGENCE_COUNT_MIN = 0;
	/** Upper bound for Convergence counts. */
	public static final int CONVERGENCE_COUNT_MAX = 4096;
	/** Bounds for the Convergence participant count. */
	public static final int CONVERGENCE_PARTICIPANTS_MIN = 0;
	/**
	 * The participant count is capped at 64.
	 */
	public static final int CONVERGENCE_PARTICIPANTS_MAX = 64;
	/** Lower bound for Convergence tick values; zero is allowed. */
	public static final long CONVERGENCE_TICKS_MIN = 0L;
	/** Caps any Convergence window at one day. */
	public static final long CONVERGENCE_TICKS_MAX = 1_728_000L;

	private ConfigRanges() {}

	/** Reads an integer clamped to {@code [min, max]}; a non-finite value yields {@code defaultValue}. */
	public static int readInt(NumericSource source, String key, int defaultValue, int min, int max) {
		double raw = source.getNumber(key, defaultValue);
		if (!Double.isFinite(raw)) return defaultValue;
		return (int) Math.max(min, Math.min(max, raw));
	}

	/** Read a long using the same default-only/defensive-clamp contract as {@link #readInt}. */
	public static long readLong(NumericSource source, String key, long defaultValue, long min, long max) {
		// The tick cap of 1,728,000 is 86,400 seconds at 20 ticks per second.
		double raw = source.getNumber(key, defaultValue);
		if (!Double.isFinite(raw)) return defaultValue;
		return (long) Math.max(min, Math.min(max, raw));
	}
}
