package net.galvalor.brecher_hyperspace_rifts.economy.omen;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.item.omen.OmenItem;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Server-authoritative application of one Omen tier upgrade to a saved rift.
 *
 * <p><b>Validation order:</b></p>
 * <ol>
 *   <li>Resolve the rift from the world block entity; require its identity
 *       (riftId, dimension, position) to match the persisted record.</li>
 *   <li>Interaction-hand validation (reject any stack not held in the main
 *       or off hand).</li>
 *   <li>Omen identity and tier match: the held Omen's {@code sourceTier}
 *       must equal the record's current tier AND its {@code targetTier}
 *       must equal {@code sourceTier + 1}. Mismatches reject without
 *       consuming.</li>
 *   <li>Lifecycle: the rift must be in {@link RiftLifecycleState#SPAWNED}
 *       -- an Omen can never reopen or replace an active battle.</li>
 *   <li>Tier cap: no rift is upgraded past {@code Chaotic}.</li>
 *   <li>Exactly one item is consumed only once every earlier check
 *       succeeds. Commitment persists the successor record in one
 *       {@link RiftSavedData} upsert and retiers the exact block entity,
 *       with a fresh lifecycle expiry and cleared cooldown.</li>
 *   <li>If mutation fails, the held stack, the saved record and the world
 *       block are restored to their prior snapshots when possible.</li>
 * </ol>
 */
public final class OmenService {
	private OmenService() {}

	/**
	 * REJECT_INTERNAL also covers calls where the check at the top of applyOmen fails and payment
	 * stacks that are not held; those two paths send no action-bar message.
	 */
	public enum OmenResult {
		ACCEPTED,
		REJECT_NO_RECORD,
		REJECT_WRONG_OMEN,
		REJECT_STATE,
		REJECT_AT_MAX,
		REJECT_INTERNAL
	}

	public static OmenResult applyOmen(
		class_3218 level,
		class_2338 pos,
		class_3222 player,
		OmenItem omen,
		class_1799 paymentStack
	) {
		if (level.method_8608()) return OmenResult.REJECT_INTERNAL;

		// 1. Resolve the rift block entity + persisted record.
		RiftBlockEntity be = null;
		if (level.method_8321(pos) instanceof RiftBlockEntity rbe) be = rbe;
		if (be == null) {
			sendActionBar(player, "brecher_hyperspace_rifts.omen.no_rift");
			return OmenResult.REJECT_NO_RECORD;
		}
		UUID riftId = be.riftId();
		if (riftId == null) {
			sendActionBar(player, "brecher_hyperspace_rifts.omen.no_rift");
			return OmenResult.REJECT_NO_RECORD;
		}

		RiftSavedData data = RiftSavedData.get(level.method_8503());
		RiftSavedData.RiftRecord record = data.get(riftId);
		// The record must name the same riftId, dimension and position. A block entity pointing at
		// a moved or replaced record is rejected.
		if (record == null || !record.identifies(riftId, level.method_27983(), pos)) {
			sendActionBar(player, "brecher_hyperspace_rifts.omen.no_rift");
			return OmenResult.REJECT_NO_RECORD;
		}

		// 2. Interaction-hand validation.
		boolean heldByPlayer = paymentStack != null
			&& (player.method_6047() == paymentStack || player.method_6079() == paymentStack);
		// Reference comparison: the exact stack instance must sit in the main or off hand, not an
		// equal copy.
		if (!heldByPlayer || paymentStack.method_7960() || paymentStack.method_7909() != omen) {
			// Reject non-held stacks so a forged call cannot consume an unheld item.
			Constants.LOG.warn("[S27] OmenService received a payment stack not held by player={}", player.method_5667());
			return OmenResult.REJECT_INTERNAL;
		}

		// 3. Omen identity and tier match.
		if (!isExpectedUpgrade(record.tier(), omen.sourceTier(), omen.targetTier())) {
			sendActionBar(player, "brecher_hyperspace_rifts.omen.wrong_tier");
			return OmenResult.REJECT_WRONG_OMEN;
		}

		// 4. Lifecycle: SPAWNED only.
		if (record.state() != RiftLifecycleState.SPAWNED) {
			// A switch expression without a default must cover every constant, so SPAWNED appears
			// here though it cannot reach this branch.
			String msgKey = switch (record.state()) {
				case ACTIVE_INCURSION -> "brecher_hyperspace_rifts.omen.reject_active";
				case COOLDOWN -> "brecher_hyperspace_rifts.omen.reject_cooldown";
				case DECAYED -> "brecher_hyperspace_rifts.omen.reject_decayed";
				case PLANNED, SPAWNED -> "brecher_hyperspace_rifts.omen.reject_state";
			};
			sendActionBar(player, msgKey);
			return OmenResult.REJECT_STATE;
		}

		// 5. Tier cap: nothing is upgraded past Chaotic.
		int maxOrdinal = RiftTier.CHAOTIC.ordinal();
		// isExpectedUpgrade only bounds by the enum length. This check caps at CHAOTIC even when
		// later constants exist.
		if (record.tier().ordinal() + 1 > maxOrdinal) {
			sendActionBar(player, "brecher_hyperspace_rifts.omen.at_max");
			return OmenResult.REJECT_AT_MAX;
		}

		// 6. Snapshot, fresh-tier boss sequence, then transaction mutations.
		class_1799 handItemSnapshot = paymentStack.method_7972();
		RiftSavedData.RiftRecord originalRecord = record;
		RiftTier newTier = omen.targetTier();
		// Example: game time 1000 plus a 24000-tick duration gives expiry 25000.
		long newLifecycleExpiry = level.method_8510() + RiftTierProfiles.defaultFor(newTier).lifecycleDuration();
		EncounterContentSnapshot content = ServerRuntimeContexts.require(level).content().encounters();
		RiftBossSequence newBossSequence;
		// Planned before any item is taken, so a planning failure costs the player nothing.
		try {
			newBossSequence = content.sequencePlanner().plan(newTier, record.seed());
		} catch (Throwable planningFailure) {
			Constants.LOG.error("[BOSS-SEQUENCE] Omen replacement sequence failed for rift {}", riftId, planningFailure);
			sendActionBar(player, "brecher_hyperspace_rifts.omen.internal_error");
			return OmenResult.REJECT_INTERNAL;
		}
		paymentStack.method_7934(1);

		try {
			// Forces the rollback path below.
			if (ServerRuntimeContexts.require(level).overrides().forceOmenPersistFailure()) {
				throw new IllegalStateException("forced Omen persist throw (test seam)");
			}

			// Persist the complete successor record before mutating the
			// block entity.
			data.upsert(originalRecord.withTierAndBossSequence(newTier, newBossSequence)
				.withLifecycleExpiry(newLifecycleExpiry)
				.withCooldownExpiry(0L)
				.withState(RiftLifecycleState.SPAWNED));

			// Rechecked after the upsert because the world may have changed. Throwing here rolls
			// back both the record and the item.
			if (!level.method_22340(pos) || !(level.method_8321(pos) instanceof RiftBlockEntity liveBe)
				|| !liveBe.matchesRecordIdentity(originalRecord)) {
				throw new IllegalStateException("clicked rift block changed during Omen mutation");
			}
			liveBe.syncRecordFromIndex(originalRecord);

			liveBe.retierSpawned(newTier, newLifecycleExpiry, newBossSequence);

			sendActionBar(player, class_2561.method_43469(
				"brecher_hyperspace_rifts.omen.accepted",
				new Object[]{class_2561.method_43471("brecher_hyperspace_rifts.tier." + newTier.id())}
			));
			return OmenResult.ACCEPTED;
		} catch (Throwable t) {
			Constants.LOG.error("[S27] OmenService: mutation failed for rift={} tier={} player={} \u2014 rolling back",
				riftId, record.tier(), player.method_5667(), t);
			try {
				paymentStack.method_7939(handItemSnapshot.method_7947());
				data.upsert(originalRecord);
				// The block is only reverted if it is still the same rift. Otherwise only the item
				// and record are restored.
				if (level.method_22340(pos)
					&& level.method_8321(pos) instanceof RiftBlockEntity liveBe
					&& liveBe.matchesRecordIdentity(originalRecord)) {
					liveBe.syncRecordFromIndex(originalRecord);
					liveBe.retierSpawned(originalRecord.tier(), originalRecord.lifecycleExpiry(), originalRecord.bossSequence());
				}
			} catch (Throwable rollbackEx) {
				Constants.LOG.error("[S27] OmenService: rollback itself failed for rift={} player={}",
					riftId, player.method_5667(), rollbackEx);
			}
			sendActionBar(player, "brecher_hyperspace_rifts.omen.internal_error");
			return OmenResult.REJECT_INTERNAL;
		}
	}

	private static void sendActionBar(class_3222 player, String key) {
		sendActionBar(player, class_2561.method_43471(key));
	}

	private static void sendActionBar(class_3222 player, class_2561 message) {
		// Feedback failures never propagate into the result. The fallback log is guarded the same
		// way.
		if (!deliverFeedback(() -> player.method_7353(message, true))) {
			deliverFeedback(() -> Constants.LOG.warn(
				"[S27] Omen feedback send failed for player={} message={}; state unchanged",
				player.method_5667(),
				message.getString()));
		}
	}

	static boolean deliverFeedback(Runnable delivery) {
		try {
			delivery.run();
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * The Omen must match the rift's current tier EXACTLY: {@code sourceTier}
	 * equals the current tier and {@code targetTier} equals the immediate
	 * successor (source + 1). Same-tier or skipped promotions reject.
	 */
	static boolean isExpectedUpgrade(RiftTier current, RiftTier source, RiftTier target) {
		// Example: current at index 2 needs source at index 2 and target at index 3. For the last
		// constant, index 3 equals the enum length, which rejects instead of indexing out of
		// bounds.
		int targetOrdinal = current.ordinal() + 1;
		return source == current
			&& targetOrdinal < RiftTier.values().length
			&& target == RiftTier.values()[targetOrdinal];
	}
}
