/*
 * Development command helper that finds an active raid by id, checks a requested effect kind
 * against a fixed list, and starts that effect. The origination_boost kind goes through the raid's
 * own effect API. Every other kind is sent as an ">eval" JavaScript snippet, built by
 * naturalEffectBody, to one of the raid's active Showdown battles. trigger returns 1 on success
 * and 0 on each failure, and every failure also sends a message back to the source.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import com.cobblemon.mod.common.battles.runner.ShowdownService;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.BattleStat;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/** Development-only Showdown effect triggers for one active raid battle. */
final class DevelopmentBattleEffectFixture {
	/**
	 * The first entry is handled without Showdown; each of the other five needs a case in
	 * naturalEffectBody, or that method throws.
	 */
	private static final List<String> KINDS = List.of(
			"origination_boost",
			"boost",
			"weather",
			"field",
			"side_condition",
			"volatile"
	);

	private DevelopmentBattleEffectFixture() {}

	static List<String> supportedKinds() { return KINDS; }

	static int trigger(class_2168 source, UUID raidId, String rawKind, UUID requestedBattleId) {
		Optional<BrecherRaidInstance> raidOpt = ServerRuntimeContexts.require(source.method_9211())
				.raids().active(raidId);
		if (raidOpt.isEmpty()) {
			source.method_9213(class_2561.method_43470("No active raid for id " + raidId));
			return 0;
		}
		BrecherRaidInstance raid = raidOpt.get();
		// Locale.ROOT lowercasing makes "Weather" match "weather" whatever the server locale is;
		// the error message still echoes rawKind as typed.
		String kind = rawKind.toLowerCase(Locale.ROOT);
		if (!KINDS.contains(kind)) {
			source.method_9213(class_2561.method_43470("Unknown feature effect '" + rawKind
					+ "'; expected one of " + String.join(", ", KINDS)));
			return 0;
		}
		// This kind needs no battle id; the reported targets value is how many battles were active
		// when it ran.
		if (kind.equals("origination_boost")) {
			raid.showdownEffects().boostBoss(BattleStat.ATK, 1);
			source.method_9226(() -> class_2561.method_43470("[debug] feature-effect origination_boost invoked for raid="
					+ raidId + " targets=" + raid.activeBattleIds().size()), true);
			return 1;
		}
		UUID battleId = requestedBattleId;
		// With no explicit battle, the smallest UUID by string order is chosen, so repeated calls
		// pick the same battle; an empty set yields null and fails below.
		if (battleId == null) {
			battleId = raid.activeBattleIds().stream()
					.min(Comparator.comparing(UUID::toString))
					.orElse(null);
		}
		// An explicit id is accepted only if it belongs to this raid's active battles.
		if (battleId == null || !raid.activeBattleIds().contains(battleId)) {
			source.method_9213(class_2561.method_43470("No matching active battle for raid " + raidId
					+ " (requested=" + battleId + ")"));
			return 0;
		}
		String body = naturalEffectBody(kind);
		// Catching Throwable turns any send failure into a 0 result and a message rather than an
		// exception from the command.
		try {
			ShowdownService.Companion.getService().send(battleId, new String[]{">eval " + body});
		} catch (Throwable t) {
			source.method_9213(class_2561.method_43470("feature-effect " + kind
					+ " enqueue failed for battle " + battleId + ": " + t));
			return 0;
		}
		// battleId is reassigned above, so it is not effectively final and the lambda below cannot
		// capture it; this copy can be captured.
		UUID selected = battleId;
		CombatDiag.log("fixture", "raid={} natural feature-effect={} origin={} enqueue-ok",
				CombatDiag.id8(raidId), kind, CombatDiag.id8(selected));
		source.method_9226(() -> class_2561.method_43470("[debug] feature-effect " + kind
				+ " enqueued origin=" + selected + " raid=" + raidId), true);
		return 1;
	}

	static String naturalEffectBody(String kind) {
		// Targets the first pokemon of side index 1 and exits early if it is missing; each body is
		// wrapped in a function so that return is legal.
		String boss = "var p=battle.sides[1].pokemon[0];if(!p)return;";
		return switch (kind) {
			case "boost" -> "(function(){" + boss + "battle.boost({atk:1},p);})();";
			case "weather" -> "(function(){" + boss + "battle.field.setWeather('sunnyday',p);})();";
			case "field" -> "(function(){" + boss + "battle.field.addPseudoWeather('gravity',p);})();";
			case "side_condition" -> "(function(){" + boss + "battle.sides[1].addSideCondition('reflect',p);})();";
			case "volatile" -> "(function(){" + boss + "p.addVolatile('confusion');})();";
			// trigger never reaches this for origination_boost, but a direct caller passing that
			// kind gets this exception.
			default -> throw new IllegalArgumentException("unsupported natural feature effect: " + kind);
		};
	}
}
