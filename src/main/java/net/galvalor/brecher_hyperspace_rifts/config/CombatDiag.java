package net.galvalor.brecher_hyperspace_rifts.config;

import java.util.UUID;

import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Diagnostic-logging gate for battle/encounter-fidelity work.
 *
 * <p>The runtime config's combat-diagnostics flag turns structured diagnostic logging
 * on and off. When it is off, {@link #log} short-circuits.</p>
 *
 * <p>Lines are formatted as {@code [bhr-diag/<sub>] msg {} {}}.</p>
 */
public final class CombatDiag {
	private CombatDiag() {}

	/** Reads the current config value on every call; false unless exactly one runtime context is active. */
	public static boolean enabled() {
		try {
			// onlyActive throws IllegalStateException when the active context is ambiguous. That
			// case is treated as logging off.
			return ServerRuntimeContexts.onlyActive()
					.map(context -> context.commands().combatDiagnostics())
					.orElse(false);
		} catch (IllegalStateException ambiguousContext) {
			return false;
		}
	}

	/** Emits one diagnostic line if diagnostic logging is on. */
	public static void log(String subtag, String fmt, Object... args) {
		// The gate is re-read on every call, so flipping the config takes effect on the next line
		// without a restart.
		if (!enabled()) return;
		Constants.LOG.info("[bhr-diag/" + subtag + "] " + fmt, args);
	}

	/** Shortens a UUID to 8 chars for log readability. */
	public static String id8(UUID id) {
		if (id == null) return "-";
		String s = id.toString();
		// A UUID string is always 36 characters, so this keeps the first 8 hex digits. For
		// example, 123e4567-e89b-... becomes 123e4567.
		return s.length() > 8 ? s.substring(0, 8) : s;
	}

	/** "ON"/"OFF" label for a boolean. */
	public static String onOff(boolean b) {
		return b ? "ON" : "OFF";
	}

	/** Signed label for a stage value ("+N" for zero and above, "-N" below). */
	public static String sgn(int n) {
		// The minus sign comes from the number itself. sgn(0) gives "+0", sgn(3) gives "+3" and
		// sgn(-2) gives "-2".
		return (n >= 0 ? "+" : "") + n;
	}

	/** One-line summary of the feature-posture gates. */
	public static String gateSummary(RuntimeConfigSnapshot.FeaturePosture f) {
		return "origination=" + onOff(f.showdownOrigination())
				+ " push_tax=" + onOff(f.pushTax())
				+ " facet_sys=" + onOff(f.facetSystem())
				+ " facet_boosts=" + onOff(f.facetPlayerBoosts())
				+ " anomaly=" + onOff(f.anomalySystem())
				+ " shields=" + onOff(f.segmentedShields())
				+ " fidelity=" + onOff(f.battleFidelitySync()) + "/" + onOff(f.battleFidelityBoosts());
	}
}
