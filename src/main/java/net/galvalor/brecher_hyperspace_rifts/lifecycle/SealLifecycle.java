/*
 * Validates a player's attempt to seal a weakened legendary. It combines the entity's state, the
 * persisted WeakenedEntityRecord, the held crystal and Cobblemon's battle registry into one
 * SealResult.
 */
package net.galvalor.brecher_hyperspace_rifts.lifecycle;

import com.cobblemon.mod.common.battles.BattleRegistry;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntityRecord;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class SealLifecycle {
    private SealLifecycle() {}

    public static SealResult validateSeal(class_3222 player,
            WeakenedLegendaryEntity entity, class_1799 mainHandStack,
            WeakenedEntityRecord record, long currentGameTime) {
        // A null record counts as expired. The null test comes before record.deadline(), so
        // short-circuiting avoids a NullPointerException. The deadline counts as reached when
        // currentGameTime equals it.
        if (entity.method_31481() || record == null || currentGameTime >= record.deadline()) {
            return SealResult.ENTITY_EXPIRED;
        }
        // An empty hand, a different item and a crystal that is not fully charged all report
        // CRYSTAL_NOT_CHARGED.
        if (mainHandStack.method_7960()
                || mainHandStack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()
                || !CrystalData.isFullyCharged(mainHandStack)) {
            return SealResult.CRYSTAL_NOT_CHARGED;
        }
        if (!record.participantIds().contains(player.method_5667())) {
            return SealResult.NOT_PARTICIPANT;
        }
        if (record.sealedPlayerIds().contains(player.method_5667())) {
            return SealResult.ALREADY_SEALED;
        }
        // A maxCatches of 0 means no cap; with maxCatches 3, a catchCount of 3 blocks further
        // seals.
        if (record.maxCatches() != 0 && record.catchCount() >= record.maxCatches()) {
            return SealResult.MAX_CATCHES_REACHED;
        }
        // This check runs last, so a player who is already in a battle sees every other failure
        // first.
        if (BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null) {
            return SealResult.ALREADY_IN_BATTLE;
        }
        return SealResult.SUCCESS;
    }
}
