package net.galvalor.brecher_hyperspace_rifts.config;

/** Live-tunable knob for the essence-cloud render layer. */
public final class EssenceRenderConfig {

	/**
	 * No instances exist. Being volatile lets a toggle made on one thread be seen by render
	 * readers on another.
	 */
	private EssenceRenderConfig() {}

	/** Whether essence clouds are occluded; off by default. */
	public static volatile boolean occludeClouds = false;
}
