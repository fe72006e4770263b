package net.galvalor.brecher_hyperspace_rifts.config;

/** Config holder for the rift timer billboard. */
public final class RiftTimerRenderConfig {
	/**
	 * No instances exist. Being volatile lets a change on one thread be seen by readers on
	 * another.
	 */
	private RiftTimerRenderConfig() {}

	/** Global switch for the rift timer billboard. */
	public static volatile boolean enabled = true;
}
