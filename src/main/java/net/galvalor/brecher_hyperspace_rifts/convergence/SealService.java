/*
 * Runs one Seal capture attempt as a guarded sequence: validate through SealLifecycle, latch the
 * player and raise the catch count on the persisted record, take the Crystal payment, spawn a
 * pinned Pokémon, register it with the server's seal-battle registry, then start a PvE battle.
 * Local flags record which steps have taken effect, so rollback undoes only those when spawning or
 * battle start fails, or when anything throws before the battle exists. Once the battle has
 * started, later errors are only logged and the call still returns SUCCESS. Results are shown to
 * the player as translated action-bar messages.
 */
package net.galvalor.brecher_hyperspace_rifts.convergence;

import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetryEvent;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.SealLifecycle;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.SealResult;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntityRecord;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/**
 * Sequences a Seal capture attempt as: validate participant → commit weakened-
 * record changes → consume Depleted Crystal → summon pinned Pokémon → start
 * battle.
 */
public final class SealService {

    /**
     * Static-only entry point; no instances.
     */
    private SealService() {}

    /**
     * Attempts a Seal capture against {@code entity} for {@code player} using
     * {@code mainHandStack}. Returns a {@link SealResult} instead of throwing.
     * The Crystal is consumed only after participant/entity/record validation.
     */
    public static SealResult attemptSeal(class_3218 level, class_3222 player,
                                         WeakenedLegendaryEntity entity,
                                         class_1799 mainHandStack) {
        MinecraftServer server = level.method_8503();
        WeakenedEntitySavedData data = WeakenedEntitySavedData.get(server);
        WeakenedEntityRecord record = data.get(entity.method_5667());
        // Game time is read once and passed to validation, so every check in this attempt uses the
        // same tick.
        long gameTime = level.method_8510();

        // Any non-SUCCESS result returns before any record, item or entity is touched, so no
        // rollback is needed on this path.
        SealResult vr = SealLifecycle.validateSeal(
                player, entity, mainHandStack, record, gameTime);
        if (vr != SealResult.SUCCESS) {
            actionBar(player, vr);
            return vr;
        }

        // Commit weakened-record changes before consuming the Crystal.
        class_1799 snapshot = mainHandStack.method_7972();
        // Each flag is set right after its step takes effect, and rollback reads them to undo only
        // completed steps. battleStarted marks the point after which failures are no longer rolled
        // back.
        PokemonEntity pinned = null;
        boolean battleStarted = false;
        boolean playerLatched = false;
        boolean catchCountIncremented = false;
        boolean crystalPaymentApplied = false;
        try {
            // add reports false if the player is already in the set. Validation has just passed,
            // so false means the record changed in between. The attempt then aborts through the
            // catch block with playerLatched still false, so rollback will not remove a latch that
            // an earlier seal owns.
            playerLatched = record.sealedPlayerIds().add(player.method_5667());
            if (!playerLatched) {
                throw new IllegalStateException(
                        "Seal player latch changed after validation: " + player.method_5667());
            }
            record.incrementCatchCount();
            catchCountIncremented = true;
            // Marks the record changes for persistence before the Crystal is taken, which keeps
            // the order given in the class comment.
            data.markDirty();
            Constants.LOG.debug(
                    "[S25] Seal commit: player {} entity {} latched+committed; applying Crystal payment",
                    player.method_5667(), entity.method_5667());

            // The remainder is built from the snapshot taken before the hand stack is changed, and
            // the same snapshot is what rollback restores.
            class_1799 crystalRemainder = SealCrystalPayment.createRemainder(snapshot);
            mainHandStack.method_7934(1);
            // Set before the hand slot is rewritten, so a throw on the next line still leads
            // rollback to restore the payment.
            crystalPaymentApplied = true;
            player.method_6122(class_1268.field_5808, crystalRemainder);

            // catchCount already includes this attempt, so the first seal passes 0. For example, a
            // count of 3 after the increment passes 2. Math.max keeps the argument from going
            // negative.
            pinned = SealEventHandlers.spawnPinned(level, record.bossSpecies(), entity,
                    Math.max(0, record.catchCount() - 1));
            if (pinned == null) {
                // Nothing was spawned, so pinned is passed as null and rollback skips entity
                // cleanup.
                rollback(server, player, data, record, null, snapshot,
                        playerLatched, catchCountIncremented, crystalPaymentApplied);
                actionBar(player, SealResult.BATTLE_START_FAILED);
                return SealResult.BATTLE_START_FAILED;
            }
            // A fresh id for each attempt. It is stored in the PinnedRef and sent in the SealStart
            // telemetry, so both can be matched to the same attempt.
            UUID sealAttemptId = UUID.randomUUID();
            SealEventHandlers.PinnedRef ref = new SealEventHandlers.PinnedRef(
                    pinned.method_5667(), player.method_5667(), level.method_27983(),
                    entity.method_5667(), pinned.getPokemon().getUuid(), record.bossSpecies(), sealAttemptId);
            // The pinned entity is registered before the battle starts, so the registry already
            // knows it if battle start or anything later fails.
            ServerRuntimeContexts.require(server).sealBattles()
                    .registerPinned(pinned.method_5667(), ref);

            BattleStartResult result = BattleBuilder.INSTANCE.pve(player, pinned);
            if (!(result instanceof SuccessfulBattleStart success)) {
                // pinned is now non-null, so rollback also cleans up the spawned entity and its
                // registration.
                rollback(server, player, data, record, pinned, snapshot,
                        playerLatched, catchCountIncremented, crystalPaymentApplied);
                actionBar(player, SealResult.BATTLE_START_FAILED);
                return SealResult.BATTLE_START_FAILED;
            }
            // From here on, failures return SUCCESS without rollback, because the battle is
            // already running.
            battleStarted = true;
            UUID battleId = success.getBattle().getBattleId();
            // Links the battle id to the pinned entity's UUID in the seal-battle registry.
            ServerRuntimeContexts.require(server).sealBattles()
                    .bindBattle(battleId, pinned.method_5667());
            actionBar(player, SealResult.SUCCESS);
            // Telemetry errors are swallowed so that they cannot turn a started seal into a
            // failure.
            try {
                ServerRuntimeContexts.require(server).telemetry()
                        .convergence(new ConvergenceTelemetryEvent.SealStart(
                                sealAttemptId, record.bossSpecies()));
            } catch (Throwable ignored) {}

            // A maxCatches of 0 means no cap. For example, with maxCatches 3, the attempt that
            // raises catchCount to 3 expires the entity record with reason MAX_CATCHES_REACHED.
            if (record.maxCatches() != 0
                    && record.catchCount() >= record.maxCatches()) {
                data.expire(server, entity.method_5667(), "MAX_CATCHES_REACHED");
            }
            return SealResult.SUCCESS;
        } catch (Throwable t) {
            Constants.LOG.error(
                    "[S25] SealService.attemptSeal unexpected throw for player {} entity {}",
                    player.method_5667(), entity.method_5667(), t);
            // A throw after the battle started (binding, telemetry or expiry) is logged only. The
            // attempt stays committed.
            if (battleStarted) return SealResult.SUCCESS;
            rollback(server, player, data, record, pinned, snapshot,
                    playerLatched, catchCountIncremented, crystalPaymentApplied);
            actionBar(player, SealResult.BATTLE_START_FAILED);
            return SealResult.BATTLE_START_FAILED;
        }
    }

    /**
     * If the main hand is empty or holds a Depleted Crystal (the remainder left by payment), that
     * slot is overwritten with a copy of the snapshot. Otherwise the copy goes through the
     * player's inventory, so whatever the player now holds is not replaced.
     */
    private static void restoreCrystalPayment(class_3222 player, class_1799 snapshot) {
        class_1799 currentMainHand = player.method_6047();
        if (currentMainHand.method_7960()
                || currentMainHand.method_7909() == ModRegistries.DEPLETED_CRYSTAL.get()) {
            player.method_6122(class_1268.field_5808, snapshot.method_7972());
            return;
        }
        player.method_31548().method_7398(snapshot.method_7972());
    }

    /**
     * Undoes completed steps in this order: catch count, player latch, one markDirty, pinned
     * cleanup, Crystal restore. Each step has its own try, so one failure is logged and the
     * remaining steps still run.
     */
    private static void rollback(MinecraftServer server, class_3222 player,
                                 WeakenedEntitySavedData data,
                                 WeakenedEntityRecord record,
                                 PokemonEntity pinned,
                                 class_1799 snapshot,
                                 boolean playerLatched,
                                 boolean catchCountIncremented,
                                 boolean crystalPaymentApplied) {
        // Gathers both record edits so the data is marked dirty at most once, and only if
        // something actually changed.
        boolean recordChanged = false;
        if (catchCountIncremented) {
            try {
                record.decrementCatchCount();
                recordChanged = true;
            } catch (Throwable t) {
                Constants.LOG.error("[S25] rollback could not restore catchCount", t);
            }
        }
        if (playerLatched) {
            try {
                record.sealedPlayerIds().remove(player.method_5667());
                recordChanged = true;
            } catch (Throwable t) {
                Constants.LOG.error("[S25] rollback could not clear player latch", t);
            }
        }
        if (recordChanged) {
            try {
                data.markDirty();
            } catch (Throwable t) {
                Constants.LOG.error("[S25] rollback could not mark weakened data dirty", t);
            }
        }
        if (pinned != null) {
            try {
                SealEventHandlers.cleanupPinned(server, pinned.method_5667());
            } catch (Throwable t) {
                Constants.LOG.error("[S25] rollback could not clean pinned entity {}",
                        pinned.method_5667(), t);
            }
        }
        if (crystalPaymentApplied) {
            try {
                restoreCrystalPayment(player, snapshot);
            } catch (Throwable t) {
                Constants.LOG.error("[S25] rollback could not restore Crystal for {}",
                        player.method_5667(), t);
            }
        }
    }

    private static void actionBar(class_3222 player, SealResult status) {
        // As a switch expression over the enum, it must cover every SealResult. Adding a constant
        // means adding its translation key here.
        String key = switch (status) {
            case SUCCESS -> "brecher_hyperspace_rifts.seal.success";
            case NOT_PARTICIPANT -> "brecher_hyperspace_rifts.seal.not_participant";
            case CRYSTAL_NOT_CHARGED -> "brecher_hyperspace_rifts.seal.crystal_not_charged";
            case ALREADY_SEALED -> "brecher_hyperspace_rifts.seal.already_sealed";
            case MAX_CATCHES_REACHED -> "brecher_hyperspace_rifts.seal.max_catches_reached";
            case ALREADY_IN_BATTLE -> "brecher_hyperspace_rifts.seal.already_in_battle";
            case ENTITY_EXPIRED -> "brecher_hyperspace_rifts.seal.entity_expired";
            case BATTLE_START_FAILED -> "brecher_hyperspace_rifts.seal.battle_start_failed";
        };
        player.method_7353(class_2561.method_43471(key), true);
    }
}
