/*
 * Game-test routines that place an Altar block entity at a relative position in the helper's area
 * and drive its portal through activation, raid completion, portal joins, an NBT round trip and
 * block removal. After each step they check the Altar's displayed fields and the number of managed
 * click-target entities near it. Every routine has the same shape: a try block that hands a
 * message to helper.method_35995 and returns at the first mismatch, and calls helper.method_36036
 * only after every check passes. A catch turns any Throwable into a message naming the routine. A
 * finally aborts raids still registered in GameTestRuntime, removes portal targets and overwrites
 * the Altar position. Private helpers place the Altar, allocate raids from the runtime's factory,
 * build charged crystals and collect targets.
 */
package net.galvalor.brecher_hyperspace_rifts.convergence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_8150;
import net.minecraft.class_9334;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.gametest.GameTestPlayers;
import net.galvalor.brecher_hyperspace_rifts.gametest.GameTestRuntime;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

/** Portal presentation, rejection, cleanup, replacement, and reload reconciliation checks. */
public final class ConvergencePortalGameTestLogic {
    /**
     * Species given to every raid createRaid allocates and to the direct activations in
     * presentationAndTargetLifecycle; its toString form is what the update tag's "species" string
     * must equal.
     */
    private static final class_2960 TEST_SPECIES =
            class_2960.method_60655("cobblemon", "articuno");

    /**
     * Only static routines live here, so the class is never instantiated.
     */
    private ConvergencePortalGameTestLogic() {}

    /**
     * Covers the update tag's contents, creation of one target on activation, repair of a
     * duplicated target, clearing, and removal of the target together with the Altar.
     */
    public static void presentationAndTargetLifecycle(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(2, 1, 2));
        try {
            AltarBlockEntity altar = placeAltar(helper, level, altarPos);
            // A nonzero cooldown is set so the check below can catch the "cooldownExpiry" key
            // leaking into the update tag.
            altar.setCooldownExpiry(12_345L);
            UUID raidId = UUID.randomUUID();
            // Activates with 1 admitted of a cap of 6; the tag must echo exactly these two
            // numbers.
            altar.activatePortal(raidId, TEST_SPECIES, 1, 6);

            // The tag from method_16887 must hold all four presentation keys, with portalActive
            // true, and must hold neither activeRaidId nor cooldownExpiry.
            class_2487 update = altar.method_16887(level.method_30349());
            if (!update.method_10577("portalActive")
                    || !TEST_SPECIES.toString().equals(update.method_10558("species"))
                    || update.method_10550("admittedParticipants") != 1
                    || update.method_10550("participantCap") != 6
                    || update.method_10545("activeRaidId")
                    || update.method_10545("cooldownExpiry")) {
                helper.method_35995("Altar update tag must contain complete client-safe presentation state only");
                return;
            }
            if (managedTargets(level, altarPos).size() != 1) {
                helper.method_35995("activating an Altar must create exactly one portal target");
                return;
            }

            // The single target is serialized so a second entity can be built from its tag.
            class_8150 existing = managedTargets(level, altarPos).get(0);
            class_2487 duplicateTag = new class_2487();
            if (!existing.method_5662(duplicateTag)) {
                helper.method_35995("could not serialize portal target for duplicate-repair fixture");
                return;
            }
            // Dropping the serialized "UUID" entry lets the loaded copy take its own identity, so
            // the next check can expect two distinct managed targets.
            duplicateTag.method_10551("UUID");
            // method_5892 yields an Optional; if loading fails nothing is spawned and the count
            // check that follows reports it.
            class_1299.method_5892(duplicateTag, level)
                    .ifPresent(level::method_8649);
            if (managedTargets(level, altarPos).size() != 2) {
                helper.method_35995("duplicate portal target fixture did not create two managed targets");
                return;
            }

            // ensure must collapse the two targets back to one and must not add a third.
            RiftPortalInteraction.ensure(level, altarPos);
            if (managedTargets(level, altarPos).size() != 1) {
                helper.method_35995("ensure must deduplicate managed portal targets to exactly one");
                return;
            }

            // Clearing must drop the presentation keys from the tag, set portalActive to false,
            // zero the getters and delete the target.
            altar.clearActiveRaid();
            class_2487 clearedUpdate = altar.method_16887(level.method_30349());
            if (clearedUpdate.method_10577("portalActive")
                    || clearedUpdate.method_10545("species")
                    || clearedUpdate.method_10545("admittedParticipants")
                    || clearedUpdate.method_10545("participantCap")
                    || altar.portalSpecies() != null
                    || altar.admittedParticipants() != 0
                    || altar.participantCap() != 0
                    || !managedTargets(level, altarPos).isEmpty()) {
                helper.method_35995("clearing the active raid must remove every presentation field and target");
                return;
            }

            // Reactivating gives the removal step a live target. Overwriting the block must then
            // remove that target without any call to RiftPortalInteraction.remove.
            altar.activatePortal(UUID.randomUUID(), TEST_SPECIES, 1, 6);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
            if (!managedTargets(level, altarPos).isEmpty()) {
                helper.method_35995("removing the Altar must remove its portal target");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("presentationAndTargetLifecycle threw: " + t);
        } finally {
            // finally runs after early returns too, so targets and the Altar block are removed
            // whichever check stopped the routine.
            RiftPortalInteraction.remove(level, altarPos);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Checks that every RaidOutcome clears the Altar its raid is bound to, and that completing an
     * older raid leaves a replacement session at the same Altar untouched.
     */
    public static void terminalOutcomesAndReplacementSafety(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(3, 1, 3));
        // Every raid created is collected here so the finally block can abort any that are still
        // registered.
        List<BrecherRaidInstance> raids = new ArrayList<>();
        try {
            AltarBlockEntity altar = placeAltar(helper, level, altarPos);
            // Each iteration binds a fresh raid to the same Altar, activates the portal with that
            // raid's values and completes it with one outcome. All five Altar fields must then be
            // reset and no target may remain.
            for (RaidOutcome outcome : RaidOutcome.values()) {
                BrecherRaidInstance raid = createRaid(level, UUID.randomUUID());
                raids.add(raid);
                ConvergenceAltarSession.bind(raid, level, altarPos, raid.raidId());
                altar.activatePortal(raid.raidId(), raid.bossSpecies(),
                        raid.cumulativeParticipantCount(), raid.convergenceParticipantCap());
                // The reason string ends in the outcome name in lower case; FAILED gives
                // "portal-terminal-failed".
                raid.completeRaid(outcome, "portal-terminal-" + outcome.name().toLowerCase());
                if (altar.activeRaidId() != null
                        || altar.portalActive()
                        || altar.portalSpecies() != null
                        || altar.admittedParticipants() != 0
                        || altar.participantCap() != 0
                        || !managedTargets(level, altarPos).isEmpty()) {
                    helper.method_35995(outcome + " did not clear its matching Altar portal");
                    return;
                }
            }

            // Two raids are bound to the same position. The replacement is bound and activated
            // second, so its session is the one the Altar shows. Caps of 6 and 4 let the check
            // tell which raid's values are displayed.
            BrecherRaidInstance oldRaid = createRaid(level, UUID.randomUUID());
            BrecherRaidInstance replacement = createRaid(level, UUID.randomUUID());
            raids.add(oldRaid);
            raids.add(replacement);
            oldRaid.configureConvergenceParticipantCap(6);
            replacement.configureConvergenceParticipantCap(4);
            ConvergenceAltarSession.bind(oldRaid, level, altarPos, oldRaid.raidId());
            ConvergenceAltarSession.bind(replacement, level, altarPos, replacement.raidId());
            altar.activatePortal(oldRaid.raidId(), oldRaid.bossSpecies(),
                    oldRaid.cumulativeParticipantCount(), oldRaid.convergenceParticipantCap());
            altar.activatePortal(replacement.raidId(), replacement.bossSpecies(),
                    replacement.cumulativeParticipantCount(), replacement.convergenceParticipantCap());

            // Completing the old raid must leave the replacement's id, species, count, cap of 4
            // and its single target in place.
            oldRaid.completeRaid(RaidOutcome.ABORTED, "old-session-terminal");
            if (!replacement.raidId().equals(altar.activeRaidId())
                    || !altar.portalActive()
                    || !replacement.bossSpecies().equals(altar.portalSpecies())
                    || altar.admittedParticipants() != replacement.cumulativeParticipantCount()
                    || altar.participantCap() != 4
                    || managedTargets(level, altarPos).size() != 1) {
                helper.method_35995("old raid terminal cleanup cleared the replacement Altar session");
                return;
            }

            // The replacement's own completion must then clear every field and the target.
            replacement.completeRaid(RaidOutcome.FAILED, "replacement-terminal");
            if (altar.activeRaidId() != null
                    || altar.portalActive()
                    || altar.portalSpecies() != null
                    || altar.admittedParticipants() != 0
                    || altar.participantCap() != 0
                    || !managedTargets(level, altarPos).isEmpty()) {
                helper.method_35995("replacement raid did not clear its own Altar session");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("terminalOutcomesAndReplacementSafety threw: " + t);
        } finally {
            // Each abort has its own try so one failure does not skip the rest. Raids already
            // completed in the body are skipped when the runtime lookup finds nothing.
            for (BrecherRaidInstance raid : raids) {
                try {
                    if (GameTestRuntime.raid(raid.raidId()).isPresent()) {
                        raid.completeRaid(RaidOutcome.ABORTED, "portal-terminal-test-cleanup");
                    }
                } catch (Throwable ignored) {}
            }
            RiftPortalInteraction.remove(level, altarPos);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Drives handlePortalJoin through wrong item, low charge, success, reconnect, full cap, busy
     * player and a stale portal. After each rejection the displayed admission count must stay
     * unchanged.
     */
    public static void portalJoinValidationAndStaleSafety(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(4, 1, 4));
        List<BrecherRaidInstance> raids = new ArrayList<>();
        try {
            AltarBlockEntity altar = placeAltar(helper, level, altarPos);
            BrecherRaidInstance convergence = createRaid(level, UUID.randomUUID());
            raids.add(convergence);
            // With a cap of 2 and the host added directly, the cumulative count starts at 1, so
            // the Altar shows 1/2.
            convergence.configureConvergenceParticipantCap(2);
            class_3222 host = GameTestPlayers.create(helper);
            convergence.addPlayer(host, convergence.sharedMaxHealth());
            ConvergenceAltarSession.bind(convergence, level, altarPos, convergence.raidId());
            altar.activatePortal(convergence.raidId(), convergence.bossSpecies(),
                    convergence.cumulativeParticipantCount(), convergence.convergenceParticipantCap());
            if (altar.admittedParticipants() != 1 || altar.participantCap() != 2) {
                helper.method_35995("host activation must display the first cumulative admission");
                return;
            }

            class_3222 joiner = GameTestPlayers.create(helper);
            // Per the test's own message, class_1799.field_8037 stands for an empty hand; it must
            // yield WRONG_ITEM.
            if (ConvergenceSummonService.handlePortalJoin(level, joiner, altar, class_1799.field_8037)
                    != ConvergenceResult.WRONG_ITEM) {
                helper.method_35995("empty-hand portal click must require a Legendary Crystal");
                return;
            }
            if (altar.admittedParticipants() != 1) {
                helper.method_35995("wrong-item rejection changed the displayed admission count");
                return;
            }

            // Charge 99 must be rejected as NOT_CHARGED, while charge 100 below is accepted, so
            // the threshold lies between these two values.
            class_1799 undercharged = crystal(99);
            if (ConvergenceSummonService.handlePortalJoin(level, joiner, altar, undercharged)
                    != ConvergenceResult.NOT_CHARGED) {
                helper.method_35995("undercharged portal click must be rejected");
                return;
            }
            if (altar.admittedParticipants() != 1) {
                helper.method_35995("undercharged rejection changed the displayed admission count");
                return;
            }

            class_1799 chargedUnattuned = crystal(100);
            // The stack count is recorded so the check can show that joining neither consumes the
            // crystal nor changes its charge or attunement.
            int countBefore = chargedUnattuned.method_7947();
            if (ConvergenceSummonService.handlePortalJoin(level, joiner, altar, chargedUnattuned)
                    != ConvergenceResult.JOINED_ACTIVE) {
                helper.method_35995("fully charged unattuned Crystal must join an active Convergence");
                return;
            }
            if (chargedUnattuned.method_7947() != countBefore
                    || CrystalData.getCharge(chargedUnattuned) != 100
                    || CrystalData.isAttuned(chargedUnattuned)) {
                helper.method_35995("portal join consumed, discharged, or attuned the joining Crystal");
                return;
            }
            if (altar.admittedParticipants() != 2 || altar.participantCap() != 2) {
                helper.method_35995("successful new identity must update the displayed admission count to 2/2");
                return;
            }

            // After a logout, the same identity must rejoin even though the count is already 2/2,
            // and the cumulative count must stay 2. Admissions are therefore counted per identity,
            // not per join.
            convergence.onPlayerLogout(joiner);
            if (ConvergenceSummonService.handlePortalJoin(level, joiner, altar, chargedUnattuned)
                    != ConvergenceResult.JOINED_ACTIVE) {
                helper.method_35995("a previously admitted identity must be allowed to reconnect");
                return;
            }
            if (convergence.cumulativeParticipantCount() != 2 || altar.admittedParticipants() != 2) {
                helper.method_35995("reconnect increased the cumulative or displayed admission count");
                return;
            }

            // A third identity at 2/2 must get RAID_FULL. Its position is captured first, so the
            // check can show the rejection neither moved the player nor touched the crystal.
            class_3222 newcomer = GameTestPlayers.create(helper);
            class_1799 newcomerCrystal = crystal(100);
            class_243 newcomerPosition = newcomer.method_19538();
            if (ConvergenceSummonService.handlePortalJoin(level, newcomer, altar, newcomerCrystal)
                    != ConvergenceResult.RAID_FULL) {
                helper.method_35995("participant cap must reject a new identity before portal join");
                return;
            }
            if (!newcomer.method_19538().equals(newcomerPosition)
                    || CrystalData.getCharge(newcomerCrystal) != 100) {
                helper.method_35995("capacity rejection mutated player position or Crystal");
                return;
            }
            if (altar.admittedParticipants() != 2) {
                helper.method_35995("capacity rejection changed the displayed admission count");
                return;
            }

            // The busy player belongs to another raid while the convergence is also full, and
            // IN_RAID is expected. The in-raid check must therefore win over the capacity check.
            BrecherRaidInstance otherRaid = createRaid(level, UUID.randomUUID());
            raids.add(otherRaid);
            class_3222 busyPlayer = GameTestPlayers.create(helper);
            otherRaid.addPlayer(busyPlayer, otherRaid.sharedMaxHealth());
            if (ConvergenceSummonService.handlePortalJoin(level, busyPlayer, altar,
                    crystal(100)) != ConvergenceResult.IN_RAID) {
                helper.method_35995("player busy in another raid must be rejected by the portal");
                return;
            }
            if (altar.admittedParticipants() != 2) {
                helper.method_35995("busy-player rejection changed the displayed admission count");
                return;
            }

            // The raid is completed and then its id is reactivated on the Altar, leaving a portal
            // that points at a finished raid.
            convergence.completeRaid(RaidOutcome.ABORTED, "stale-target-fixture");
            altar.activatePortal(convergence.raidId(), convergence.bossSpecies(),
                    convergence.cumulativeParticipantCount(), convergence.convergenceParticipantCap());
            // The active-raid count is captured so the check can show that a stale join creates no
            // raid.
            int activeBefore = GameTestRuntime.raids().activeSize();
            class_1799 staleCrystal = crystal(100);
            // A stale join must report CONVERGENCE_CLOSED and also reset the Altar, remove the
            // target and leave the crystal's charge at 100.
            if (ConvergenceSummonService.handlePortalJoin(level, newcomer, altar, staleCrystal)
                    != ConvergenceResult.CONVERGENCE_CLOSED) {
                helper.method_35995("stale portal must report CONVERGENCE_CLOSED");
                return;
            }
            if (GameTestRuntime.raids().activeSize() != activeBefore
                    || altar.activeRaidId() != null
                    || altar.portalActive()
                    || altar.portalSpecies() != null
                    || altar.admittedParticipants() != 0
                    || altar.participantCap() != 0
                    || !managedTargets(level, altarPos).isEmpty()
                    || CrystalData.getCharge(staleCrystal) != 100) {
                helper.method_35995("stale portal created a raid or failed to clear without Crystal mutation");
                return;
            }

            // The Altar has no raid id at this point, so ensure creates an orphan target. A join
            // must again fail with CONVERGENCE_CLOSED and remove that target.
            RiftPortalInteraction.ensure(level, altarPos);
            if (ConvergenceSummonService.handlePortalJoin(level, newcomer, altar, staleCrystal)
                    != ConvergenceResult.CONVERGENCE_CLOSED
                    || !managedTargets(level, altarPos).isEmpty()) {
                helper.method_35995("orphan target without a stored raid id did not fail closed and self-clean");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("portalJoinValidationAndStaleSafety threw: " + t);
        } finally {
            // otherRaid is never completed in the body, so this loop is what aborts it.
            for (BrecherRaidInstance raid : raids) {
                try {
                    if (GameTestRuntime.raid(raid.raidId()).isPresent()) {
                        raid.completeRaid(RaidOutcome.ABORTED, "portal-join-test-cleanup");
                    }
                } catch (Throwable ignored) {}
            }
            RiftPortalInteraction.remove(level, altarPos);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Checks that saved NBT holds no presentation data, that loading keeps only the raid id, and
     * that reconciling rebuilds the display from the live raid.
     */
    public static void chunkReloadReconstructsPresentation(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(5, 1, 5));
        BrecherRaidInstance raid = null;
        try {
            AltarBlockEntity altar = placeAltar(helper, level, altarPos);
            raid = createRaid(level, UUID.randomUUID());
            raid.configureConvergenceParticipantCap(6);
            ConvergenceAltarSession.bind(raid, level, altarPos, raid.raidId());
            // The activation uses 9 admitted and a cap of 1, which differ from the raid's own
            // values. The final check expects cap 6 and the raid's count, which shows reconcile
            // reads the raid and not these arguments.
            altar.activatePortal(raid.raidId(), raid.bossSpecies(), 9, 1);

            // The tag from method_58692 must lack all four presentation keys.
            class_2487 persisted = altar.method_58692(level.method_30349());
            if (persisted.method_10545("portalActive")
                    || persisted.method_10545("species")
                    || persisted.method_10545("admittedParticipants")
                    || persisted.method_10545("participantCap")) {
                helper.method_35995("derived Altar presentation leaked into persisted NBT");
                return;
            }

            // Loading the tag back into the same Altar must keep the raid id and reset
            // portalActive, species and both counts. The load path clears presentation that was
            // live before.
            altar.method_58691(persisted, level.method_30349());
            if (!raid.raidId().equals(altar.activeRaidId())
                    || altar.portalActive()
                    || altar.portalSpecies() != null
                    || altar.admittedParticipants() != 0
                    || altar.participantCap() != 0) {
                helper.method_35995("disk load did not retain only the authoritative Altar session state");
                return;
            }

            // Reconciling against the live raid must restore species, cumulative count, cap 6 and
            // exactly one target.
            altar.reconcilePortalPresentation();
            if (!altar.portalActive()
                    || !raid.bossSpecies().equals(altar.portalSpecies())
                    || altar.admittedParticipants() != raid.cumulativeParticipantCount()
                    || altar.participantCap() != 6
                    || managedTargets(level, altarPos).size() != 1) {
                helper.method_35995("live raid did not reconstruct the complete Altar presentation");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("chunkReloadReconstructsPresentation threw: " + t);
        } finally {
            // raid is still null if placeAltar or createRaid threw.
            try {
                if (raid != null && GameTestRuntime.raid(raid.raidId()).isPresent()) {
                    raid.completeRaid(RaidOutcome.ABORTED, "portal-reconcile-test-cleanup");
                }
            } catch (Throwable ignored) {}
            RiftPortalInteraction.remove(level, altarPos);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Checks that the Altar's drop carries only its cooldown, that removing an active Altar aborts
     * its raid, that a re-placed Altar restores the cooldown alone, and the block's shape and
     * light values.
     */
    public static void removalAbortsRaidAndPreservesCooldown(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 altarPos = helper.method_36052(new class_2338(6, 1, 6));
        BrecherRaidInstance raid = null;
        try {
            AltarBlockEntity altar = placeAltar(helper, level, altarPos);
            // The cooldown is the level's method_8510 value plus 20 * 60 = 1200.
            long cooldownExpiry = level.method_8510() + 20L * 60L;
            altar.setCooldownExpiry(cooldownExpiry);
            raid = createRaid(level, UUID.randomUUID());
            UUID raidId = raid.raidId();
            ConvergenceAltarSession.bind(raid, level, altarPos, raidId);
            altar.activatePortal(raidId, raid.bossSpecies(), 0, 6);

            // Drops are computed without breaking the block, using the tool stack the failure
            // message calls an iron pickaxe; the raid stays active for the removal step.
            List<class_1799> drops = class_2248.method_9609(altar.method_11010(), level, altarPos, altar,
                    null, new class_1799(class_1802.field_8403));
            // The loot must be one stack whose item matches the Altar block's item.
            if (drops.size() != 1 || !drops.getFirst().method_31574(ModRegistries.ALTAR_BLOCK.get().method_8389())) {
                helper.method_35995("iron-pickaxe Altar loot must contain exactly one Altar item");
                return;
            }
            class_1799 droppedAltar = drops.getFirst();
            // The component is read as a boxed Long; the null test runs first, so the unboxing
            // comparison never sees null.
            Long carriedCooldown = droppedAltar.method_57824(ModComponents.ALTAR_COOLDOWN_EXPIRY.get());
            if (carriedCooldown == null || carriedCooldown != cooldownExpiry) {
                helper.method_35995("Altar drop did not retain its cooldown expiry component");
                return;
            }
            // The drop must not carry the class_9334.field_49611 component, which the message ties
            // to block-entity data or a raid id.
            if (droppedAltar.method_57826(class_9334.field_49611)) {
                helper.method_35995("Altar drop leaked block-entity data or an active raid id");
                return;
            }

            // Overwriting the position must remove the raid from GameTestRuntime and remove the
            // target as well.
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
            if (GameTestRuntime.raid(raidId).isPresent()
                    || !managedTargets(level, altarPos).isEmpty()) {
                helper.method_35995("removing an active Altar did not abort its raid and portal target");
                return;
            }

            // A fresh Altar gets the dropped stack's components through method_58683. It must show
            // the carried cooldown with no raid id and an inactive portal.
            AltarBlockEntity replacement = placeAltar(helper, level, altarPos);
            replacement.method_58683(droppedAltar);
            if (replacement.cooldownExpiry() != cooldownExpiry
                    || replacement.activeRaidId() != null
                    || replacement.portalActive()) {
                helper.method_35995("replaced Altar did not restore cooldown-only portable state");
                return;
            }
            // Expected 9/16-block collision height.
            double maxY = replacement.method_11010().method_26218(level, altarPos)
                    .method_1107().field_1325;
            // maxY must equal 9/16 = 0.5625 within 1e-9. method_26213 must return 7, which the
            // message ties to the glowing model.
            if (Math.abs(maxY - 9.0D / 16.0D) > 1.0e-9D
                    || replacement.method_11010().method_26213() != 7) {
                helper.method_35995("Altar shape/light properties do not match the 9/16-height glowing model");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("removalAbortsRaidAndPreservesCooldown threw: " + t);
        } finally {
            // The raid is normally already gone after the block is removed; the lookup stops it
            // from being completed a second time.
            try {
                if (raid != null && GameTestRuntime.raid(raid.raidId()).isPresent()) {
                    raid.completeRaid(RaidOutcome.ABORTED, "altar-removal-test-cleanup");
                }
            } catch (Throwable ignored) {}
            RiftPortalInteraction.remove(level, altarPos);
            level.method_8652(altarPos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /**
     * Places the Altar block and returns its block entity. If the entity is of another type, the
     * message is reported and an exception is thrown, which the caller's catch ends the routine
     * on.
     */
    private static AltarBlockEntity placeAltar(class_4516 helper, class_3218 level, class_2338 altarPos) {
        level.method_8652(altarPos, ModRegistries.ALTAR_BLOCK.get().method_9564(), 3);
        if (!(level.method_8321(altarPos) instanceof AltarBlockEntity altar)) {
            helper.method_35995("expected AltarBlockEntity at " + altarPos);
            throw new IllegalStateException("missing AltarBlockEntity");
        }
        return altar;
    }

    /**
     * Allocates a raid with TEST_SPECIES through the runtime context's factory; an empty Optional
     * becomes an IllegalStateException.
     */
    private static BrecherRaidInstance createRaid(class_3218 level, UUID raidId) {
        return GameTestRuntime.context().raidFactory()
                .create(level, raidId, TEST_SPECIES, 100.0F, 0)
                .orElseThrow(() -> new IllegalStateException("could not allocate portal test raid"));
    }

    /**
     * Builds a one-item Legendary Crystal stack with the given charge set through CrystalData.
     */
    private static class_1799 crystal(int charge) {
        class_1799 stack = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
        CrystalData.setCharge(stack, charge);
        return stack;
    }

    /**
     * Collects class_8150 entities in a box built from the Altar position and grown with
     * method_1014(3.0D), keeping only those isManagedClickTarget accepts. Every count check above
     * relies on this list.
     */
    private static List<class_8150> managedTargets(class_3218 level, class_2338 altarPos) {
        return level.method_8390(class_8150.class,
                new class_238(altarPos).method_1014(3.0D),
                RiftPortalInteraction::isManagedClickTarget);
    }
}
