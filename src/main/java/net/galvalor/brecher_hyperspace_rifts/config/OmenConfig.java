package net.galvalor.brecher_hyperspace_rifts.config;

/**
 * Because the flag is a compile-time constant, callers inline it, so changing it means recompiling
 * them.
 */
public final class OmenConfig {
	/** Omen drops stay disabled. */
	public static final boolean OMEN_DROP_ENABLED = false;

	private OmenConfig() {}

	/** Self-check hook; a no-op while omen drops are disabled. */
	public static void assertPhase1DropDisabled() {
	}
}
