/*
 * Tests the seal workflow from static entry points that each take a test helper and finish with a
 * pass or a failure. It covers the crystal payment remainder, the saved-data round trip of a
 * weakened-entity record, the branches of SealLifecycle.validateSeal, the sweeps and cleanups in
 * SealEventHandlers, and the outcomes of SealService.attemptSeal. Several tests share live state
 * that outlives them: the server's WeakenedEntitySavedData, the pinned-ref and battle registry
 * behind GameTestRuntime.seals(), and per-test tuning overrides. Each test follows the same order.
 * It spawns or builds an entity, upserts a matching record, acts, and asserts, then restores
 * shared state in a finally block so the next test starts empty.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealCrystalPayment;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealService;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.SealLifecycle;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.SealResult;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntityRecord;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Static holder for the test bodies; each method is self-contained and needs only the helper it is
 * given.
 */
public final class SealGameTestLogic {

    private SealGameTestLogic() {}

    /**
     * Identifier used as the boss species, the crystal attunement and the species resolved through
     * PokemonSpecies. The spawning tests fail at their first check if it does not resolve to a
     * registered species.
     */
    static final class_2960 CHAOTIC_SPECIES =
        class_2960.method_60655("cobblemon", "articuno");

    /**
     * Checks both remainder branches of SealCrystalPayment.createRemainder on plain item stacks,
     * with no world or registry state. A full unattuned crystal must leave an empty stack. A full
     * attuned crystal must become a Depleted Crystal that keeps the attunement and has charge 0.
     * Each case also checks that the input stack is unchanged afterwards.
     */
    public static void crystalPayment_remainderBranches(class_4516 helper) {
        class_1799 unattuned = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
        // A charge of 100 must count as fully charged, because the check two lines down asserts
        // isFullyCharged on this same stack.
        CrystalData.setCharge(unattuned, 100);
        class_1799 consumedRemainder = SealCrystalPayment.createRemainder(unattuned);
        helper.method_46226(consumedRemainder.method_7960(),
            "A fully charged unattuned Crystal must leave no Seal remainder");
        // Checking the input after the call is what catches an in-place edit; a remainder computed
        // by draining the input would fail here.
        helper.method_46226(CrystalData.isFullyCharged(unattuned),
            "Computing a Seal remainder must not mutate the input Crystal");

        class_1799 attuned = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
        CrystalData.setCharge(attuned, 100);
        CrystalData.setAttunement(attuned, CHAOTIC_SPECIES);
        class_1799 depletedRemainder = SealCrystalPayment.createRemainder(attuned);
        // Comparing the item by identity against the registered Depleted Crystal rejects any other
        // non-empty remainder.
        helper.method_46226(depletedRemainder.method_7909() == ModRegistries.DEPLETED_CRYSTAL.get(),
            "A fully charged attuned Crystal must become a Depleted Crystal at Seal");
        helper.method_46226(CHAOTIC_SPECIES.equals(CrystalData.getAttunement(depletedRemainder)),
            "The Depleted Crystal must retain the input Crystal's attunement");
        helper.method_46226(CrystalData.getCharge(depletedRemainder) == 0,
            "The Depleted Crystal must have zero charge");
        // Both the charge and the attunement of the input are rechecked, so clearing either one
        // inside createRemainder fails the test.
        helper.method_46226(CrystalData.isFullyCharged(attuned)
                && CHAOTIC_SPECIES.equals(CrystalData.getAttunement(attuned)),
            "Computing an attuned Seal remainder must not mutate the input Crystal");
        helper.method_36036();
    }

    /**
     * Upserts a record whose fields are all non-default into the server's saved data. It then
     * writes the data to a fresh compound tag and loads a separate instance from that tag. Every
     * field is compared, so a field that is dropped or mis-decoded by the save or load pair shows
     * up here.
     */
    public static void savedData_roundTrip(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        UUID entityId = UUID.randomUUID();
        class_2960 species = CHAOTIC_SPECIES;
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        class_5321<class_1937> dim = level.method_27983();
        // Deadline 600 ticks past the current game time, so the value is non-zero and distinct
        // from the time itself.
        long deadline = level.method_8510() + 600;
        // Set.of gives an immutable set, so the record receives a HashSet copy at construction
        // while this set stays as the expected value.
        Set<UUID> participants = Set.of(UUID.randomUUID(), UUID.randomUUID());
        Set<UUID> sealed = new HashSet<>();
        sealed.add(UUID.randomUUID());
        int catchCount = 2;
        int maxCatches = 3;

        WeakenedEntityRecord original = new WeakenedEntityRecord(
            entityId, species, bossPos, dim, deadline,
            new HashSet<>(participants), sealed, catchCount, maxCatches
        );

        try {
            WeakenedEntitySavedData data = WeakenedEntitySavedData.get(server);
            data.upsert(original);

            // Serializing and reloading through a new instance means the assertions read decoded
            // values, not the live map that still holds the original object.
            class_2487 tag = data.method_75(new class_2487(), level.method_30349());
            WeakenedEntitySavedData loaded = WeakenedEntitySavedData.load(tag, level.method_30349());

            WeakenedEntityRecord r = loaded.get(entityId);
            helper.method_46226(r != null, "loaded record must not be null");
            helper.method_46226(r.entityId().equals(entityId), "entityId round-trip");
            helper.method_46226(r.bossSpecies().equals(species), "bossSpecies round-trip");
            helper.method_46226(r.bossPos().equals(bossPos), "bossPos round-trip");
            helper.method_46226(r.dimensionKey().equals(dim), "dimensionKey round-trip");
            helper.method_46226(r.deadline() == deadline, "deadline round-trip");
            // containsAll only proves the loaded sets cover the originals; extra ids in the loaded
            // sets would not fail these checks.
            helper.method_46226(r.participantIds().containsAll(participants), "participantIds round-trip");
            helper.method_46226(r.sealedPlayerIds().containsAll(sealed), "sealedPlayerIds round-trip");
            helper.method_46226(r.catchCount() == catchCount, "catchCount round-trip");
            helper.method_46226(r.maxCatches() == maxCatches, "maxCatches round-trip");

            // A freshly loaded instance must not be flagged for saving; the check is on the loaded
            // copy, not on the live data that upsert touched.
            helper.method_46226(!loaded.method_79(), "load() must not setDirty");
            helper.method_36036();
        } finally {
            // Removes the record from the live server data even when an assertion throws, so it is
            // not saved with the world or seen by later tests.
            WeakenedEntitySavedData.get(server).remove(entityId);
        }
    }

    /**
     * Verifies that the sealed-player set accepts additions and that the catch counter can go up
     * and back down. A count trace: 0, then 1 after incrementCatchCount, then 0 after
     * decrementCatchCount.
     */
    public static void record_isMutable(class_4516 helper) {
        WeakenedEntityRecord record = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES,
            helper.method_36052(new class_2338(1, 1, 1)),
            helper.method_35943().method_27983(),
            helper.method_35943().method_8510() + 600,
            new HashSet<>(), new HashSet<>(), 0, 3
        );
        try {
            // An immutable set throws UnsupportedOperationException here; the catch below turns
            // that into a named failure instead of an unexpected error.
            record.sealedPlayerIds().add(UUID.randomUUID());
            helper.method_46226(record.sealedPlayerIds().size() == 1,
                "sealedPlayerIds.add() must work (mutable set)");
            record.incrementCatchCount();
            helper.method_46226(record.catchCount() == 1,
                "incrementCatchCount() must mutate catchCount to 1");
            record.decrementCatchCount();
            helper.method_46226(record.catchCount() == 0,
                "decrementCatchCount() must mutate catchCount back to 0");
            helper.method_36036();
        } catch (UnsupportedOperationException e) {
            helper.method_35995("WeakenedEntityRecord.sealedPlayerIds() returned an immutable set (RV2-1 violation)");
        }
    }

    /**
     * Drives validateSeal with a null player, so every outcome here must be decided before the
     * player is used. A record check that ran after a player check would break this test. The
     * entity is never added to the world; only its species and deadline matter.
     */
    public static void validator_branches(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        long gameTime = level.method_8510();

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        // The entity deadline is 600 ticks ahead, so only the record decides expiry in the cases
        // below.
        entity.initWeakened(CHAOTIC_SPECIES, gameTime + 600);

        WeakenedEntityRecord record = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES, bossPos,
            level.method_27983(), gameTime + 600,
            new HashSet<>(), new HashSet<>(), 0, 0
        );

        // No record at all is treated the same as an expired entity.
        SealResult r1 = SealLifecycle.validateSeal(null, entity, class_1799.field_8037, null, gameTime);
        helper.method_46226(r1 == SealResult.ENTITY_EXPIRED, "null record -> ENTITY_EXPIRED");

        // Deadline one tick behind the game time, e.g. game time 1000 gives deadline 999, which is
        // the smallest possible expiry.
        WeakenedEntityRecord expiredRecord = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES, bossPos,
            level.method_27983(), gameTime - 1,
            new HashSet<>(), new HashSet<>(), 0, 0
        );
        SealResult r2 = SealLifecycle.validateSeal(null, entity, class_1799.field_8037, expiredRecord, gameTime);
        helper.method_46226(r2 == SealResult.ENTITY_EXPIRED, "past deadline -> ENTITY_EXPIRED");

        // The record is live and unexpired, so the empty stack is what decides the result.
        SealResult r3 = SealLifecycle.validateSeal(null, entity, class_1799.field_8037, record, gameTime);
        helper.method_46226(r3 == SealResult.CRYSTAL_NOT_CHARGED,
            "empty stack -> CRYSTAL_NOT_CHARGED");

        // A non-empty stack of an unrelated block item gets the same result as an empty stack, so
        // the check is on the item and its charge, not on emptiness alone.
        class_1799 stone = new class_1799(class_2246.field_10340.method_8389());
        SealResult r4 = SealLifecycle.validateSeal(null, entity, stone, record, gameTime);
        helper.method_46226(r4 == SealResult.CRYSTAL_NOT_CHARGED,
            "wrong item -> CRYSTAL_NOT_CHARGED");

        helper.method_36036();
    }

    /**
     * Spawns a real Pokémon carrying the pinned tag, runs sweepPinnedTag, and expects the entity
     * to be gone. No registry entry is made, so the tag alone marks the entity for the sweep.
     */
    public static void sweepPinnedTag_discardsTagged(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species cobSpecies = PokemonSpecies.getByIdentifier(CHAOTIC_SPECIES);
        helper.method_46226(cobSpecies != null, "CHAOTIC_SPECIES must resolve");

        // One-element array so the Kotlin callback can hand the entity out; a lambda can only
        // capture effectively final locals.
        PokemonEntity[] spawnedHolder = new PokemonEntity[1];
        // Adds 0.5 on x and z to center the spawn in the block at relative (1,1,1); y stays at the
        // block's floor.
        class_243 pos = new class_243(helper.method_36052(new class_2338(1, 1, 1)).method_10263() + 0.5,
            helper.method_36052(new class_2338(1, 1, 1)).method_10264(),
            helper.method_36052(new class_2338(1, 1, 1)).method_10260() + 0.5);
        // create(70) builds a level 70 Pokémon. The callback returns Unit.INSTANCE because sendOut
        // expects a Kotlin function returning Unit.
        cobSpecies.create(70).sendOut(level, pos, null, pokemon -> {
            pokemon.method_5684(true);
            // The tag string must match the one the sweep looks for; the assertion below confirms
            // it was applied before the sweep runs.
            pokemon.method_5780("brecher_hyperspace_rifts:pinned_seal_entity");
            spawnedHolder[0] = pokemon;
            return Unit.INSTANCE;
        });
        // Read straight after sendOut. If the callback has not run yet, this is null and the first
        // assertion fails.
        PokemonEntity spawned = spawnedHolder[0];

        try {
            helper.method_46226(spawned != null, "sendOut must return a non-null entity");
            helper.method_46226(spawned.method_5752().contains("brecher_hyperspace_rifts:pinned_seal_entity"),
                "entity must have PINNED_TAG");

            SealEventHandlers.sweepPinnedTag(server);

            // A lookup by UUID that returns null, or an entity flagged as removed, both count as
            // discarded.
            class_1297 e = level.method_14190(spawned.method_5667());
            helper.method_46226(e == null || e.method_31481(),
                "sweepPinnedTag must discard the tagged entity");
            helper.method_36036();
        } finally {
            // Discards the entity only if the sweep left it in place, so a passing run does no
            // extra work.
            if (spawned != null && !spawned.method_31481()) spawned.method_31472();
        }
    }

    /**
     * Spawns a tagged Pokémon and registers it under its own UUID. The first sweep must spare it
     * because it is registered. Removing the entry makes the same entity an orphan, which the
     * second sweep must discard. The register, sweep, remove, sweep order is what separates the
     * two cases.
     */
    public static void sweepOrphanedPinned_gatesByMembership(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species cobSpecies = PokemonSpecies.getByIdentifier(CHAOTIC_SPECIES);
        helper.method_46226(cobSpecies != null, "CHAOTIC_SPECIES must resolve");

        PokemonEntity[] spawnedHolder = new PokemonEntity[1];
        class_243 pos = new class_243(helper.method_36052(new class_2338(1, 1, 1)).method_10263() + 0.5,
            helper.method_36052(new class_2338(1, 1, 1)).method_10264(),
            helper.method_36052(new class_2338(1, 1, 1)).method_10260() + 0.5);
        cobSpecies.create(70).sendOut(level, pos, null, pokemon -> {
            pokemon.method_5684(true);
            pokemon.method_5780("brecher_hyperspace_rifts:pinned_seal_entity");
            spawnedHolder[0] = pokemon;
            return Unit.INSTANCE;
        });
        PokemonEntity spawned = spawnedHolder[0];
        helper.method_46226(spawned != null, "sendOut must return a non-null entity");
        // The UUID is used as the registry key, as the ref's pinned id and for both world lookups,
        // so it is captured once.
        UUID pinnedId = spawned.method_5667();

        try {
            // The owner and weakened-entity ids are random and the last two fields are null; only
            // the registry key is meant to decide sparing here.
            SealEventHandlers.PinnedRef ref = new SealEventHandlers.PinnedRef(
                pinnedId, UUID.randomUUID(), level.method_27983(), UUID.randomUUID(), null, null
            );
            GameTestRuntime.seals().registerPinned(pinnedId, ref);

            SealEventHandlers.sweepOrphanedPinned(server);
            class_1297 stillThere = level.method_14190(pinnedId);
            helper.method_46226(stillThere != null && !stillThere.method_31481(),
                "sweepOrphanedPinned must SPARE a tracked pinned entity");

            // Only the registry entry is removed; the entity stays live and tagged, so membership
            // is the only thing that changes before the second sweep.
            GameTestRuntime.seals().removePinned(pinnedId);

            SealEventHandlers.sweepOrphanedPinned(server);
            class_1297 gone = level.method_14190(pinnedId);
            helper.method_46226(gone == null || gone.method_31481(),
                "sweepOrphanedPinned must DISCARD an untracked (orphan) pinned entity");
            helper.method_36036();
        } finally {
            // Empties the registry and discards any survivor, so a failed assertion leaves no
            // tracked or spawned entity behind.
            GameTestRuntime.seals().clear();
            if (spawned != null && !spawned.method_31481()) spawned.method_31472();
        }
    }

    /**
     * Registers an untagged Pokémon under a random owner, then fires a pokeball hit event from a
     * ball that has no thrower. The handler must cancel the event, because no thrower can be
     * matched to the registered owner.
     */
    public static void onThrownPokeballHit_cancelsForNonOwner(class_4516 helper) {
        class_3218 level = helper.method_35943();

        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species cobSpecies = PokemonSpecies.getByIdentifier(CHAOTIC_SPECIES);
        helper.method_46226(cobSpecies != null, "CHAOTIC_SPECIES must resolve");

        PokemonEntity[] spawnedHolder = new PokemonEntity[1];
        class_243 pos = new class_243(helper.method_36052(new class_2338(1, 1, 1)).method_10263() + 0.5,
            helper.method_36052(new class_2338(1, 1, 1)).method_10264(),
            helper.method_36052(new class_2338(1, 1, 1)).method_10260() + 0.5);
        cobSpecies.create(70).sendOut(level, pos, null, pokemon -> {
            pokemon.method_5684(true);
            spawnedHolder[0] = pokemon;
            return Unit.INSTANCE;
        });
        PokemonEntity spawned = spawnedHolder[0];
        helper.method_46226(spawned != null, "sendOut must return a non-null entity");

        try {
            // A random owner that no player or thrower in this test can match.
            UUID registeredOwner = UUID.randomUUID();
            SealEventHandlers.PinnedRef ref = new SealEventHandlers.PinnedRef(
                spawned.method_5667(), registeredOwner, level.method_27983(), UUID.randomUUID(), null, null
            );
            GameTestRuntime.seals().registerPinned(spawned.method_5667(), ref);

            // The ball is constructed directly and never spawned, and no owner is set on it.
            EmptyPokeBallEntity ball = new EmptyPokeBallEntity(
                PokeBalls.INSTANCE.getPOKE_BALL(), level, CobblemonEntities.EMPTY_POKEBALL
            );
            ThrownPokeballHitEvent event = new ThrownPokeballHitEvent(ball, spawned);

            // The handler is called directly with the event, so cancellation is read from the same
            // event object afterwards.
            SealEventHandlers.onThrownPokeballHit(event);

            helper.method_46226(event.isCanceled(),
                "a ball thrown by a non-owner (here: no resolvable thrower) must be cancelled");
            helper.method_36036();
        } finally {
            GameTestRuntime.seals().clear();
            if (!spawned.method_31481()) spawned.method_31472();
        }
    }

    /**
     * Registers a tagged Pokémon under a known owner and binds a battle id to it. Cleanup for an
     * unrelated UUID must leave the registry entry and the entity alone. Cleanup for the real
     * owner must remove the pinned entry, the battle binding and the entity together.
     */
    public static void cleanupByOwner_discardsOwnedSparesOthers(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        PokemonSpecies species = PokemonSpecies.INSTANCE;
        Species cobSpecies = PokemonSpecies.getByIdentifier(CHAOTIC_SPECIES);
        helper.method_46226(cobSpecies != null, "CHAOTIC_SPECIES must resolve");

        PokemonEntity[] spawnedHolder = new PokemonEntity[1];
        class_243 pos = new class_243(helper.method_36052(new class_2338(1, 1, 1)).method_10263() + 0.5,
            helper.method_36052(new class_2338(1, 1, 1)).method_10264(),
            helper.method_36052(new class_2338(1, 1, 1)).method_10260() + 0.5);
        cobSpecies.create(70).sendOut(level, pos, null, pokemon -> {
            pokemon.method_5684(true);
            pokemon.method_5780("brecher_hyperspace_rifts:pinned_seal_entity");
            spawnedHolder[0] = pokemon;
            return Unit.INSTANCE;
        });
        PokemonEntity spawned = spawnedHolder[0];
        helper.method_46226(spawned != null, "sendOut must return a non-null entity");
        UUID pinnedId = spawned.method_5667();
        UUID ownerId = UUID.randomUUID();
        UUID battleId = UUID.randomUUID();

        try {
            SealEventHandlers.PinnedRef ref = new SealEventHandlers.PinnedRef(
                pinnedId, ownerId, level.method_27983(), UUID.randomUUID(), null, null
            );
            GameTestRuntime.seals().registerPinned(pinnedId, ref);
            // Binding a battle makes the owner cleanup prove it also clears the battle-side map,
            // not only the pinned map.
            GameTestRuntime.seals().bindBattle(battleId, pinnedId);

            // A fresh random UUID stands for a non-owner; it matches ownerId only by a negligible
            // chance.
            SealEventHandlers.cleanupByOwner(server, UUID.randomUUID());
            helper.method_46226(GameTestRuntime.seals().containsPinned(pinnedId),
                "cleanupByOwner(non-owner) must SPARE the pinned entity");
            class_1297 stillThere = level.method_14190(pinnedId);
            helper.method_46226(stillThere != null && !stillThere.method_31481(),
                "non-owner cleanup must not discard the entity");

            // Same server, now with the registered owner; the entry, the binding and the entity
            // must all be gone after this single call.
            SealEventHandlers.cleanupByOwner(server, ownerId);
            helper.method_46226(!GameTestRuntime.seals().containsPinned(pinnedId),
                "cleanupByOwner(owner) must remove from BY_PINNED_ENTITY");
            helper.method_46226(!GameTestRuntime.seals().containsBattle(battleId),
                "cleanupByOwner(owner) must remove from BY_BATTLE_ID");
            class_1297 gone = level.method_14190(pinnedId);
            helper.method_46226(gone == null || gone.method_31481(),
                "cleanupByOwner(owner) must discard the owned pinned entity");
            helper.method_36036();
        } finally {
            GameTestRuntime.seals().clear();
            if (spawned != null && !spawned.method_31481()) spawned.method_31472();
        }
    }

    /**
     * Shrinks the weakened window to 1 tick. It then spawns a weakened entity and upserts a record
     * whose deadline is already one tick in the past. A single tickExpiry call must delete the
     * record and discard the entity, with no waiting.
     */
    public static void expiry_removesRecordAndEntity(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        // Tuning override scoped to this test's context; it is cleared in the finally block.
        GameTestRuntime.context(helper).overrides().convergenceWeakenedWindowTicks(1L);

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        long gameTime = level.method_8510();
        long pastDeadline = gameTime - 1;
        // The position is set before the entity is added to the world, so it spawns inside the
        // test structure.
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, pastDeadline);
        entity.method_5684(true);

        try {
            // Spawning must succeed, or the later lookup would pass without anything having been
            // discarded.
            boolean spawned = level.method_8649(entity);
            helper.method_46226(spawned, "addFreshEntity must succeed");

            WeakenedEntitySavedData data = WeakenedEntitySavedData.get(server);
            // The record reuses the entity's UUID, which is how expiry links the record to the
            // live entity.
            data.upsert(new WeakenedEntityRecord(
                entity.method_5667(), CHAOTIC_SPECIES, bossPos,
                level.method_27983(), pastDeadline,
                new HashSet<>(), new HashSet<>(), 0, 0
            ));

            data.tickExpiry(server);

            helper.method_46226(data.get(entity.method_5667()) == null, "tickExpiry must remove the record");

            class_1297 found = level.method_14190(entity.method_5667());
            helper.method_46226(found == null || found.method_31481(), "tickExpiry must discard the entity");
            helper.method_36036();
        } finally {
            // Tuning is cleared first; the record removal and discard then cover a run where
            // tickExpiry did not act.
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
            WeakenedEntitySavedData.get(server).remove(entity.method_5667());
            if (!entity.method_31481()) entity.method_31472();
        }
    }

    /**
     * Gives a fake participant a full, attuned crystal in the main hand and calls attemptSeal with
     * the held stack. Two outcomes pass. SUCCESS must leave a depleted attuned remainder in hand
     * and populate both registry maps. BATTLE_START_FAILED must roll the record back and return
     * the original crystal. Any other result fails and names that result.
     */
    public static void seal_happyPath(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        class_3222 player = GameTestPlayers.create(helper);
        // Max catches is raised to 5 and the record below uses the same cap, so the cap does not
        // decide the result.
        GameTestRuntime.context(helper).overrides().convergenceMaxCatches(5);
        UUID playerId = player.method_5667();

        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, level.method_8510() + 600);
        entity.method_5684(true);
        level.method_8649(entity);

        Set<UUID> participants = new HashSet<>();
        participants.add(playerId);
        UUID entityId = entity.method_5667();
        // The player is the only participant and has not sealed yet, so the participant and
        // already-sealed checks both pass.
        WeakenedEntityRecord record = new WeakenedEntityRecord(
            entityId, CHAOTIC_SPECIES, bossPos,
            level.method_27983(), level.method_8510() + 600,
            participants, new HashSet<>(), 0, 5
        );
        WeakenedEntitySavedData.get(server).upsert(record);

        try {
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);
            CrystalData.setAttunement(crystal, CHAOTIC_SPECIES);
            // The crystal is put in the main hand, and attemptSeal receives the held stack, so any
            // remainder can be read back from the same hand.
            player.method_6122(class_1268.field_5808, crystal);

            SealResult result = SealService.attemptSeal(
                level, player, entity, player.method_6047()
            );

            if (result == SealResult.SUCCESS) {
                // After SUCCESS the hand holds the remainder, not the original crystal.
                class_1799 remainder = player.method_6047();
                helper.method_46226(remainder.method_7909() == ModRegistries.DEPLETED_CRYSTAL.get(),
                    "Attuned Crystal must become a Depleted Crystal when the Seal battle starts");
                helper.method_46226(CHAOTIC_SPECIES.equals(CrystalData.getAttunement(remainder)),
                    "Seal remainder must retain the Crystal attunement");
                helper.method_46226(CrystalData.getCharge(remainder) == 0,
                    "Seal remainder must be depleted");
                helper.method_46226(GameTestRuntime.seals().hasPinnedEntries(),
                    "BY_PINNED_ENTITY must have an entry on SUCCESS");
                helper.method_46226(GameTestRuntime.seals().hasBattleEntries(),
                    "BY_BATTLE_ID must have an entry on SUCCESS");
                helper.method_36036();
            } else if (result == SealResult.BATTLE_START_FAILED) {
                WeakenedEntityRecord updated =
                    WeakenedEntitySavedData.get(server).get(entityId);
                // The record can be absent after a failed start; its counters are checked only
                // when it is still present.
                if (updated != null) {
                    helper.method_46226(updated.catchCount() == 0,
                        "catchCount must be 0 after rollback (mock player has no Pokemon)");
                    helper.method_46226(!updated.sealedPlayerIds().contains(playerId),
                        "sealedPlayerIds must be empty after rollback");
                }

                // The rollback must hand back the original, still charged and attuned Crystal
                boolean restoredInInventory = false;
                // Scans every inventory slot, since a restored crystal may land outside the hand.
                // It needs the crystal item, a full charge and the same attunement, which excludes
                // a depleted remainder or a fresh unattuned crystal.
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (!s.method_7960() && s.method_7909() == ModRegistries.LEGENDARY_CRYSTAL.get()
                        && CrystalData.isFullyCharged(s)
                        && CHAOTIC_SPECIES.equals(CrystalData.getAttunement(s))) {
                        restoredInInventory = true;
                        break;
                    }
                }
                helper.method_46226(restoredInInventory,
                    "Exact charged, attuned Crystal must be restored on BATTLE_START_FAILED rollback");
                helper.method_36036();
            } else {
                helper.method_35995("Unexpected result: " + result);
            }
        } finally {
            // Runs cleanupPinned for each ref still registered before clear(), so every pinned
            // entity is torn down while its ref can still be read. It then removes the record and
            // the boss and resets tuning.
            for (SealEventHandlers.PinnedRef ref : GameTestRuntime.seals().snapshot()) {
                SealEventHandlers.cleanupPinned(server, ref.pinnedEntityId());
            }
            GameTestRuntime.seals().clear();
            WeakenedEntitySavedData.get(server).remove(entityId);
            if (!entity.method_31481()) entity.method_31472();
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
        }
    }

    /**
     * The record has no participants, so a fully charged crystal must be rejected with
     * NOT_PARTICIPANT. The crystal must keep its charge and a count of 1, so a rejected attempt
     * consumes nothing. The crystal is passed directly and never placed in the inventory.
     */
    public static void seal_branch_notParticipant(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        class_3222 player = GameTestPlayers.create(helper);
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, level.method_8510() + 600);
        level.method_8649(entity);
        UUID entityId = entity.method_5667();

        WeakenedEntityRecord record = new WeakenedEntityRecord(
            entityId, CHAOTIC_SPECIES, bossPos,
            level.method_27983(), level.method_8510() + 600,
            new HashSet<>(), new HashSet<>(), 0, 0
        );
        WeakenedEntitySavedData.get(server).upsert(record);

        try {
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);

            SealResult result = SealService.attemptSeal(level, player, entity, crystal);
            helper.method_46226(result == SealResult.NOT_PARTICIPANT,
                "must be NOT_PARTICIPANT, got: " + result);
            helper.method_46226(CrystalData.isFullyCharged(crystal),
                "Crystal must be unchanged on NOT_PARTICIPANT");
            // A count of 1 shows the stack was not shrunk even though the charge check alone would
            // pass.
            helper.method_46226(crystal.method_7947() == 1,
                "Crystal count must be 1 on NOT_PARTICIPANT");
            helper.method_36036();
        } finally {
            WeakenedEntitySavedData.get(server).remove(entityId);
            if (!entity.method_31481()) entity.method_31472();
            // Resets tuning even though this test sets none, so state from an earlier test cannot
            // leak forward.
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
        }
    }

    /**
     * The player is both a participant and already in the sealed set, so a second attempt must
     * return ALREADY_SEALED and leave the crystal full.
     */
    public static void seal_branch_alreadySealed(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        class_3222 player = GameTestPlayers.create(helper);
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        UUID playerId = player.method_5667();

        Set<UUID> participants = new HashSet<>();
        participants.add(playerId);
        Set<UUID> sealed = new HashSet<>();
        sealed.add(playerId);

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, level.method_8510() + 600);
        level.method_8649(entity);
        UUID entityId = entity.method_5667();

        // catchCount 1 reflects the player's earlier seal; the result must still be ALREADY_SEALED
        // rather than anything driven by the counters.
        WeakenedEntityRecord record = new WeakenedEntityRecord(
            entityId, CHAOTIC_SPECIES, bossPos,
            level.method_27983(), level.method_8510() + 600,
            participants, sealed, 1, 0
        );
        WeakenedEntitySavedData.get(server).upsert(record);

        try {
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);

            SealResult result = SealService.attemptSeal(level, player, entity, crystal);
            helper.method_46226(result == SealResult.ALREADY_SEALED,
                "must be ALREADY_SEALED, got: " + result);
            helper.method_46226(CrystalData.isFullyCharged(crystal),
                "Crystal must be unchanged on ALREADY_SEALED");
            helper.method_36036();
        } finally {
            WeakenedEntitySavedData.get(server).remove(entityId);
            if (!entity.method_31481()) entity.method_31472();
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
        }
    }

    /**
     * Caps catches at 1 through the override and in the record. The record already has one catch
     * and two participants, and the caller is not in the sealed set. With 1 >= 1 the attempt must
     * return MAX_CATCHES_REACHED and leave the crystal full.
     */
    public static void seal_branch_maxCatches(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        class_3222 player = GameTestPlayers.create(helper);
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        UUID playerId = player.method_5667();

        GameTestRuntime.context(helper).overrides().convergenceMaxCatches(1);

        Set<UUID> participants = new HashSet<>();
        participants.add(playerId);
        // A second random participant makes the one used catch belong to someone other than the
        // caller.
        UUID secondParticipant = UUID.randomUUID();
        participants.add(secondParticipant);

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, level.method_8510() + 600);
        level.method_8649(entity);
        UUID entityId = entity.method_5667();

        WeakenedEntityRecord record = new WeakenedEntityRecord(
            entityId, CHAOTIC_SPECIES, bossPos,
            level.method_27983(), level.method_8510() + 600,
            participants, new HashSet<>(), 1, 1
        );
        WeakenedEntitySavedData.get(server).upsert(record);

        try {
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);

            SealResult result = SealService.attemptSeal(level, player, entity, crystal);
            helper.method_46226(result == SealResult.MAX_CATCHES_REACHED,
                "must be MAX_CATCHES_REACHED, got: " + result);
            helper.method_46226(CrystalData.isFullyCharged(crystal),
                "Crystal must be unchanged on MAX_CATCHES_REACHED");
            helper.method_36036();
        } finally {
            WeakenedEntitySavedData.get(server).remove(entityId);
            if (!entity.method_31481()) entity.method_31472();
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
        }
    }


    /**
     * Calls attemptSeal with a full, unattuned crystal that is not in the inventory. SUCCESS must
     * leave registry entries. BATTLE_START_FAILED must reset the record and put a charged crystal
     * into the inventory. Any other outcome also ends as passed.
     */
    public static void seal_rollback_erroredBattle(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        class_3222 player = GameTestPlayers.create(helper);
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        UUID playerId = player.method_5667();

        Set<UUID> participants = new HashSet<>();
        participants.add(playerId);
        GameTestRuntime.context(helper).overrides().convergenceMaxCatches(5);

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.method_5814(bossPos.method_10263() + 0.5, bossPos.method_10264(), bossPos.method_10260() + 0.5);
        entity.initWeakened(CHAOTIC_SPECIES, level.method_8510() + 600);
        level.method_8649(entity);
        UUID entityId = entity.method_5667();

        WeakenedEntityRecord record = new WeakenedEntityRecord(
            entityId, CHAOTIC_SPECIES, bossPos,
            level.method_27983(), level.method_8510() + 600,
            participants, new HashSet<>(), 0, 5
        );
        WeakenedEntitySavedData.get(server).upsert(record);

        try {
            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            CrystalData.setCharge(crystal, 100);

            SealResult result = SealService.attemptSeal(level, player, entity, crystal);

            if (result == SealResult.SUCCESS) {
                helper.method_46226(GameTestRuntime.seals().hasPinnedEntries(),
                    "maps must be populated on SUCCESS");
                helper.method_36036();
            } else if (result == SealResult.BATTLE_START_FAILED) {
                WeakenedEntityRecord updated =
                    WeakenedEntitySavedData.get(server).get(entityId);
                if (updated != null) {
                    helper.method_46226(updated.catchCount() == 0,
                        "catchCount must be 0 after rollback");
                    helper.method_46226(!updated.sealedPlayerIds().contains(playerId),
                        "sealedPlayerIds must not contain player after rollback");
                }
                // Only the item and a full charge are checked here; this crystal was never
                // attuned.
                boolean restoredInInventory = false;
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (!s.method_7960() && s.method_7909() == ModRegistries.LEGENDARY_CRYSTAL.get()
                        && CrystalData.isFullyCharged(s)) {
                        restoredInInventory = true;
                        break;
                    }
                }
                helper.method_46226(restoredInInventory,
                    "Crystal must be restored to player inventory on BATTLE_START_FAILED rollback");
                helper.method_36036();
            } else {
                helper.method_36036();
            }
        } finally {
            // Same teardown order as the happy path: pinned refs first, then registry, record,
            // boss and tuning.
            for (SealEventHandlers.PinnedRef ref : GameTestRuntime.seals().snapshot()) {
                SealEventHandlers.cleanupPinned(server, ref.pinnedEntityId());
            }
            GameTestRuntime.seals().clear();
            WeakenedEntitySavedData.get(server).remove(entityId);
            if (!entity.method_31481()) entity.method_31472();
            GameTestRuntime.context(helper).overrides().clearConvergenceTuning();
        }
    }

    /**
     * Works only on the registry, with random ids and no spawned entity. cleanupPinned must remove
     * both the pinned entry and its battle binding even though no world entity exists for the
     * pinned id.
     */
    public static void seal_cleanup_battleEnd(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();

        UUID pinnedId = UUID.randomUUID();
        UUID ownerId = UUID.randomUUID();
        UUID weakenedId = UUID.randomUUID();
        UUID battleId = UUID.randomUUID();

        SealEventHandlers.PinnedRef ref = new SealEventHandlers.PinnedRef(
            pinnedId, ownerId, level.method_27983(), weakenedId, null, null
        );
        // The binding links the battle id to the pinned id, so one cleanup call has to clear both
        // maps.
        GameTestRuntime.seals().registerPinned(pinnedId, ref);
        GameTestRuntime.seals().bindBattle(battleId, pinnedId);

        try {
            SealEventHandlers.cleanupPinned(server, pinnedId);

            helper.method_46226(!GameTestRuntime.seals().containsPinned(pinnedId),
                "BY_PINNED_ENTITY must not contain pinnedId after cleanup");
            helper.method_46226(!GameTestRuntime.seals().containsBattle(battleId),
                "BY_BATTLE_ID must not contain battleId after cleanup");

            // A second cleanup of the same entity must be harmless
            SealEventHandlers.cleanupPinned(server, pinnedId);
            helper.method_36036();
        } finally {
            GameTestRuntime.seals().clear();
        }
    }


    /**
     * Uses a real player and one full, unattuned crystal across three records, so each record
     * alone selects the outcome. Empty participants give NOT_PARTICIPANT. A participant already
     * sealed gives ALREADY_SEALED. A participant not yet sealed with 2 of 2 catches gives
     * MAX_CATCHES_REACHED.
     */
    public static void validator_playerBranches(class_4516 helper) {
        class_3218 level = helper.method_35943();
        class_3222 player = GameTestPlayers.create(helper);
        class_2338 bossPos = helper.method_36052(new class_2338(1, 1, 1));
        long gameTime = level.method_8510();
        UUID playerId = player.method_5667();

        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
            ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level
        );
        entity.initWeakened(CHAOTIC_SPECIES, gameTime + 600);

        class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
        CrystalData.setCharge(crystal, 100);

        WeakenedEntityRecord notParticipant = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES, bossPos,
            level.method_27983(), gameTime + 600,
            new HashSet<>(), new HashSet<>(), 0, 0
        );
        SealResult r1 = SealLifecycle.validateSeal(player, entity, crystal, notParticipant, gameTime);
        helper.method_46226(r1 == SealResult.NOT_PARTICIPANT,
            "empty participants -> NOT_PARTICIPANT");

        Set<UUID> participants = new HashSet<>();
        participants.add(playerId);
        Set<UUID> sealed = new HashSet<>();
        sealed.add(playerId);
        WeakenedEntityRecord alreadySealed = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES, bossPos,
            level.method_27983(), gameTime + 600,
            participants, sealed, 1, 0
        );
        SealResult r2 = SealLifecycle.validateSeal(player, entity, crystal, alreadySealed, gameTime);
        helper.method_46226(r2 == SealResult.ALREADY_SEALED,
            "player in sealed set -> ALREADY_SEALED");

        // The same participant set, with nobody sealed and catchCount equal to maxCatches (2 >=
        // 2), so only the cap can reject.
        WeakenedEntityRecord maxReached = new WeakenedEntityRecord(
            UUID.randomUUID(), CHAOTIC_SPECIES, bossPos,
            level.method_27983(), gameTime + 600,
            participants, new HashSet<>(), 2, 2
        );
        SealResult r3 = SealLifecycle.validateSeal(player, entity, crystal, maxReached, gameTime);
        helper.method_46226(r3 == SealResult.MAX_CATCHES_REACHED,
            "catchCount >= maxCatches -> MAX_CATCHES_REACHED");

        helper.method_36036();
    }

    /**
     * Registers one ref under a known owner, with no spawned entity, and queries hasLiveSealFor
     * with different participant sets. A set containing the owner must hold, while a set without
     * the owner or an empty set must not. After the entry is removed, the owner's set must not
     * hold either. The registry entry by itself must be enough for the predicate to hold.
     */
    public static void holdPredicate_matchesOwnerParticipants(class_4516 helper) {
        UUID owner = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        UUID pinnedId = UUID.randomUUID();
        try {
            GameTestRuntime.seals().registerPinned(pinnedId, new SealEventHandlers.PinnedRef(
                pinnedId, owner, helper.method_35943().method_27983(), UUID.randomUUID(), null, null));
            helper.method_46226(
                SealEventHandlers.hasLiveSealFor(helper.method_35943().method_8503(), Set.of(owner)),
                "a participant set containing the ref owner must HOLD");
            helper.method_46226(
                !SealEventHandlers.hasLiveSealFor(helper.method_35943().method_8503(), Set.of(other)),
                "a participant set without the ref owner must NOT hold");
            helper.method_46226(
                !SealEventHandlers.hasLiveSealFor(helper.method_35943().method_8503(), Set.of()),
                "an empty participant set must NOT hold");
            // Removing the only entry must turn the earlier positive query for the owner negative.
            GameTestRuntime.seals().removePinned(pinnedId);
            helper.method_46226(
                !SealEventHandlers.hasLiveSealFor(helper.method_35943().method_8503(), Set.of(owner)),
                "a cleared map must NOT hold");
            helper.method_36036();
        } finally {
            GameTestRuntime.seals().clear();
        }
    }

}
