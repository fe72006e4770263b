/*
 * Holds process-wide switches as public static fields with built-in defaults that other code reads
 * directly. load overwrites most of them from a FlagSource, looking each one up by a snake_case
 * key. Each lookup passes the field's own initial value as the fallback, so a source that returns
 * the fallback for a missing key puts that key back to its built-in value. Two fields are never
 * touched by load.
 */
package net.galvalor.brecher_hyperspace_rifts.config;

public final class FeatureFlags {
	public static boolean BATTLE_FIDELITY_SYNC = false;
	public static boolean RIFT_AUTO_SPAWNER = true;
	public static boolean MULTI_STAGE_ENABLED = true;
	/**
	 * A final tick constant rather than a switch; load cannot change it, and at 20 ticks per
	 * second it is 30 seconds.
	 */
	public static final long LOBBY_COUNTDOWN_TICKS = 600L;
	public static boolean CATCH_OWNER_TAG_GUARD = true;
	public static boolean ANOMALY_SYSTEM = true;
	public static boolean BOSS_AMBIENT_MOTION = true;
	/**
	 * load never reads this flag, so it keeps false unless other code assigns it.
	 */
	public static boolean BHR_RAIDBOSS_SPIKE = false;
	public static boolean FACET_SYSTEM = true;
	public static boolean FACET_PLAYER_BOOSTS = true;
	public static boolean BETWEEN_STAGE_TIMEOUT_ADVANCES = true;
	public static boolean BOSS_BUILDS = false;
	public static boolean ENCOUNTER_TELEMETRY = true;
	public static boolean CUSTOM_ARENAS = true;
	public static boolean SHOWDOWN_ORIGINATION = true;
	public static boolean SEGMENTED_SHIELDS = true;
	public static boolean BOSS_AWARE_ROLLING = false;
	public static boolean PUSH_TAX = false;
	public static boolean BATTLE_STATUS_SYNC = true;
	public static boolean BATTLE_WIN_PROPAGATION = true;
	public static boolean BATTLE_TURN_DRIFT_LOG = true;
	public static boolean BATTLE_FIDELITY_BOOSTS = false;
	public static boolean BATTLE_FIDELITY_WEATHER = false;
	public static boolean BATTLE_FIDELITY_FIELD = false;
	public static boolean BATTLE_FIDELITY_SIDE_CONDITIONS = false;
	public static boolean BATTLE_FIDELITY_VOLATILE = false;

	public static void load(FlagSource src) {
		// A null source leaves every field as it is, so values from an earlier load stay in effect
		// instead of going back to the defaults.
		if (src == null) return;
		BATTLE_FIDELITY_SYNC = src.getBool("battle_fidelity_sync", false);
		RIFT_AUTO_SPAWNER = src.getBool("rift_auto_spawner", true);
		CATCH_OWNER_TAG_GUARD = src.getBool("catch_owner_tag_guard", true);
		BATTLE_STATUS_SYNC = src.getBool("battle_status_sync", true);
		BATTLE_WIN_PROPAGATION = src.getBool("battle_win_propagation", true);
		BATTLE_TURN_DRIFT_LOG = src.getBool("battle_turn_drift_log", true);
		BATTLE_FIDELITY_BOOSTS = src.getBool("battle_fidelity_boosts", false);
		BATTLE_FIDELITY_WEATHER = src.getBool("battle_fidelity_weather", false);
		BATTLE_FIDELITY_FIELD = src.getBool("battle_fidelity_field", false);
		BATTLE_FIDELITY_SIDE_CONDITIONS = src.getBool("battle_fidelity_side_conditions", false);
		BATTLE_FIDELITY_VOLATILE = src.getBool("battle_fidelity_volatile", false);
		MULTI_STAGE_ENABLED = src.getBool("multi_stage_enabled", true);
		ANOMALY_SYSTEM = src.getBool("anomaly_system", true);
		FACET_SYSTEM = src.getBool("facet_system", true);
		FACET_PLAYER_BOOSTS = src.getBool("facet_player_boosts", true);
		BETWEEN_STAGE_TIMEOUT_ADVANCES = src.getBool("between_stage_timeout_advances", true);
		BOSS_AMBIENT_MOTION = src.getBool("boss_ambient_motion", true);
		BOSS_BUILDS = src.getBool("boss_builds", false);
		ENCOUNTER_TELEMETRY = src.getBool("encounter_telemetry", true);
		CUSTOM_ARENAS = src.getBool("custom_arenas", true);
		SHOWDOWN_ORIGINATION = src.getBool("showdown_origination", true);
		SEGMENTED_SHIELDS = src.getBool("segmented_shields", true);
		BOSS_AWARE_ROLLING = src.getBool("boss_aware_rolling", false);
		PUSH_TAX = src.getBool("push_tax", false);
	}

	private FeatureFlags() {}

	@FunctionalInterface
	public interface FlagSource {
		/**
		 * Returns the value stored under key, or defaultValue; as a single-method interface it can
		 * be supplied as a lambda.
		 */
		boolean getBool(String key, boolean defaultValue);
	}
}
