/*
 * Keeps one rift's identity, tier, seed, boss sequence and lifecycle timers on its block, and
 * mirrors them into RiftSavedData, the server-wide index. initSpawned sets the rift up once, and
 * transitionTo and retierSpawned change it later. Each of these writes the record with
 * recordFromBe and rewrites the block's ACTIVE and TIER properties. When the entity is given a
 * server level, reconcileAfterChunkLoad runs later through CommonInit.runAfterChunkLoad, and the
 * index record overrides the entity's own fields where they differ. method_11007 and method_11014
 * write and read the same keys, while method_16887 sends only a capstone species and a despawn
 * deadline, which method_11014 reads into the client* fields.
 */
package net.galvalor.brecher_hyperspace_rifts.blocks.entity;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.CommonInit;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.CapstoneTelegraph;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

public class RiftBlockEntity extends class_2586 {

    /**
     * Written under "version" by both method_11007 and method_16887; method_11014 hands the stored
     * value to migrate before it reads any field.
     */
    public static final int DATA_VERSION = 2;

    /**
     * Lower bound on how far ahead lifecycleExpiry is pushed when a rift moves back to SPAWNED:
     * with level time 5000 and an expiry of 5500, transitionTo sets it to max(5500, 6200) = 6200.
     */
    public static final long MIN_REOPEN_GRACE_TICKS = 1200L;

    /**
     * Null until initSpawned succeeds; method_31662 skips reconciliation while this or tier is
     * null.
     */
    @Nullable
    private UUID riftId;

    @Nullable
    private RiftTier tier;

    /**
     * Passed with tier to the sequence planner in currentSequence and reconcileAfterChunkLoad, so
     * the planner gets the same input for the same tier and seed.
     */
    private long seed;

    /**
     * Starts empty; initSpawned and retierSpawned replace a null argument with
     * RiftBossSequence.empty().
     */
    private RiftBossSequence bossSequence = RiftBossSequence.empty();

    private RiftLifecycleState state = RiftLifecycleState.SPAWNED;

    /**
     * Level time at which a SPAWNED rift's deadline falls; method_16887 sends it as
     * despawnDeadline while the state is SPAWNED.
     */
    private long lifecycleExpiry;

    /**
     * Level time that ends COOLDOWN. transitionTo sets it on entering COOLDOWN, initSpawned and
     * retierSpawned reset it to 0, and method_16887 sends it as despawnDeadline while in COOLDOWN.
     */
    private long cooldownExpiry;

    /**
     * The client* fields are filled only from keys that method_16887 writes; method_11007 never
     * writes them.
     */
    @Nullable
    private String clientCapstoneSpecies;

    /**
     * Stays 0 when the loaded tag has no despawnDeadline key, which method_16887 omits unless the
     * deadline is positive.
     */
    private long clientDespawnDeadline;

    private boolean clientDespawnCooldown;

    public RiftBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistries.RIFT_BLOCK_ENTITY_TYPE.get(), pos, state);
    }

    @Nullable
    public UUID riftId() {
        return this.riftId;
    }

    @Nullable
    public RiftTier tier() {
        return this.tier;
    }

    public long seed() {
        return this.seed;
    }

    public RiftBossSequence bossSequence() {
        return this.bossSequence;
    }

    /**
     * Takes a sequence pushed from the index without writing it back to RiftSavedData. On a server
     * level it then passes this block's state as both old and new to method_8413 with flag 2.
     */
    public void syncBossSequenceFromIndex(RiftBossSequence sequence) {
        this.bossSequence = sequence;
        this.method_5431();
        if (this.field_11863 instanceof class_3218 serverLevel) {
            serverLevel.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
    }

    public RiftLifecycleState state() {
        return this.state;
    }

    public long lifecycleExpiry() {
        return this.lifecycleExpiry;
    }

    public long cooldownExpiry() {
        return this.cooldownExpiry;
    }

    @Nullable
    public String clientCapstoneSpecies() {
        return this.clientCapstoneSpecies;
    }

    public long clientDespawnDeadline() {
        return this.clientDespawnDeadline;
    }

    public boolean clientDespawnCooldown() {
        return this.clientDespawnCooldown;
    }

    /**
     * Plans the sequence from tier and seed via currentSequence. Off a server level that gives an
     * empty sequence, and the overload below then returns without changes anyway.
     */
    public void initSpawned(UUID riftId, RiftTier tier, long seed) {
        RiftBossSequence sequence = currentSequence(tier, seed);
        initSpawned(riftId, tier, seed, sequence);
    }

    public void initSpawned(UUID riftId, RiftTier tier, long seed, RiftBossSequence sequence) {
        // Initialization happens at most once: a second call keeps the existing rift and only logs
        // a warning.
        if (this.riftId != null) {
            Constants.LOG.warn(
                    "[S11] RiftBlockEntity.initSpawned called on already-initialized BE @ {} (existing riftId={}); ignoring",
                    this.method_11016(), this.riftId);
            return;
        }
        // Off a server level nothing is set, so riftId stays null and a later call can still
        // initialize.
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        MinecraftServer server = serverLevel.method_8503();
        this.riftId = riftId;
        this.tier = tier;
        this.seed = seed;
        this.bossSequence = sequence == null ? RiftBossSequence.empty() : sequence;
        this.state = RiftLifecycleState.SPAWNED;
        long now = this.field_11863.method_8510();
        // Expiry is now plus the tier profile's lifecycle duration, e.g. level time 1000 and a
        // 24000-tick duration give 25000.
        this.lifecycleExpiry = now + RiftTierProfiles.defaultFor(tier).lifecycleDuration();
        this.cooldownExpiry = 0L;

        // Registers the record in the server index, then sets ACTIVE to false and TIER to the
        // tier's ordinal on the block.
        RiftSavedData.get(server).upsert(this.recordFromBe());
        serverLevel.method_8652(this.method_11016(),
                this.method_11010().method_11657(RiftBlock.ACTIVE, false).method_11657(RiftBlock.TIER, tier.ordinal()),
                3);
        this.method_5431();
        RiftPortalInteraction.ensure(serverLevel, this.method_11016());
    }

    /**
     * Moves the rift along an edge that canTransitionTo permits. Illegal or redundant edges are
     * logged and ignored, and nothing happens off a server level.
     */
    public void transitionTo(RiftLifecycleState target, String reason) {
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        MinecraftServer server = serverLevel.method_8503();
        if (!this.state.canTransitionTo(target)) {
            Constants.LOG.debug(
                    "[S11] transitionTo: illegal/redundant edge {}->{} riftId={} reason={} @ {}; ignoring",
                    this.state, target, this.riftId, reason, this.method_11016());
            return;
        }
        // Entering COOLDOWN starts the cooldown timer from the current level time. Re-entering
        // SPAWNED extends lifecycleExpiry to at least MIN_REOPEN_GRACE_TICKS ahead but never
        // shortens it.
        if (target == RiftLifecycleState.COOLDOWN) {
            this.cooldownExpiry = this.field_11863.method_8510()
                    + RiftTierProfiles.defaultFor(this.tier).cooldownDuration();
        } else if (target == RiftLifecycleState.SPAWNED) {
            this.lifecycleExpiry = Math.max(this.lifecycleExpiry,
                    this.field_11863.method_8510() + MIN_REOPEN_GRACE_TICKS);
        }

        RiftSavedData riftData = RiftSavedData.get(server);
        // DECAYED drops the record from the index instead of storing it. Every other state is
        // assigned before the record is built, so recordFromBe sees the new state.
        if (target == RiftLifecycleState.DECAYED) {
            riftData.remove(this.riftId);
        } else {
            this.state = target;
            riftData.upsert(this.recordFromBe());
        }
        if (target == RiftLifecycleState.DECAYED) {
            this.state = target;
            this.method_5431();
            // Replaces the rift block with class_2246.field_10124's default state and removes the
            // portal interaction at this position.
            serverLevel.method_8652(this.method_11016(), class_2246.field_10124.method_9564(), 3);
            RiftPortalInteraction.remove(serverLevel, this.method_11016());
        } else {
            // Other states keep the block and set ACTIVE only for ACTIVE_INCURSION.
            this.method_5431();
            serverLevel.method_8652(this.method_11016(),
                    this.method_11010()
                            .method_11657(RiftBlock.ACTIVE, target == RiftLifecycleState.ACTIVE_INCURSION)
                            .method_11657(RiftBlock.TIER, this.tier.ordinal()),
                    3);
        }
    }

    /**
     * Replans the boss sequence for the new tier using the existing seed.
     */
    public void retierSpawned(RiftTier newTier, long newLifecycleExpiry) {
        retierSpawned(newTier, newLifecycleExpiry, currentSequence(newTier, this.seed));
    }

    /**
     * Changes tier, sequence and expiry without touching state or riftId, clears cooldownExpiry
     * and stores the record; the block is set back to ACTIVE false.
     */
    public void retierSpawned(RiftTier newTier, long newLifecycleExpiry, RiftBossSequence newSequence) {
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        MinecraftServer server = serverLevel.method_8503();
        this.tier = newTier;
        this.bossSequence = newSequence == null ? RiftBossSequence.empty() : newSequence;
        this.lifecycleExpiry = newLifecycleExpiry;
        this.cooldownExpiry = 0L;
        RiftSavedData.get(server).upsert(this.recordFromBe());
        serverLevel.method_8652(this.method_11016(),
                this.method_11010().method_11657(RiftBlock.ACTIVE, false).method_11657(RiftBlock.TIER, newTier.ordinal()),
                3);
        this.method_5431();
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        // Saved layout: riftId and tier only when set, tier and state by their id(), and
        // bossSequence as a list of species strings; the client* fields are not saved.
        super.method_11007(tag, registries);
        tag.method_10569("version", DATA_VERSION);
        if (this.riftId != null) {
            tag.method_25927("riftId", this.riftId);
        }
        if (this.tier != null) {
            tag.method_10582("tier", this.tier.id());
        }
        tag.method_10544("seed", this.seed);
        tag.method_10582("state", this.state.id());
        tag.method_10544("lifecycleExpiry", this.lifecycleExpiry);
        tag.method_10544("cooldownExpiry", this.cooldownExpiry);
        class_2499 sequence = new class_2499();
        for (class_2960 species : this.bossSequence.species()) {
            sequence.add(class_2519.method_23256(species.toString()));
        }
        tag.method_10566("bossSequence", sequence);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        int version = tag.method_10550("version");
        migrate(tag, version);
        this.riftId = tag.method_10545("riftId") ? tag.method_25926("riftId") : null;
        if (tag.method_10545("tier")) {
            // An unknown tier id is caught and leaves tier null, so method_31662 then skips
            // reconciliation for this entity.
            try {
                this.tier = RiftTier.byId(tag.method_10558("tier"));
            } catch (IllegalArgumentException ignored) {
                this.tier = null;
            }
        } else {
            this.tier = null;
        }
        this.seed = tag.method_10537("seed");
        // Reads bossSequence as a list of type 8 (string) entries and parses each back to a
        // class_2960 with method_60654, keeping the saved order.
        class_2499 sequenceTag = tag.method_10554("bossSequence", 8);
        ArrayList<class_2960> sequence = new ArrayList<>(sequenceTag.size());
        for (int i = 0; i < sequenceTag.size(); i++) {
            sequence.add(class_2960.method_60654(sequenceTag.method_10608(i)));
        }
        this.bossSequence = new RiftBossSequence(sequence);
        // A missing state key defaults to SPAWNED.
        this.state = tag.method_10545("state")
                ? RiftLifecycleState.byId(tag.method_10558("state"))
                : RiftLifecycleState.SPAWNED;
        this.lifecycleExpiry = tag.method_10537("lifecycleExpiry");
        this.cooldownExpiry = tag.method_10537("cooldownExpiry");
        // These keys come only from the tag built by method_16887, so a tag from method_11007
        // leaves capstone species null and the deadline 0.
        this.clientCapstoneSpecies = tag.method_10545("capstoneSpecies") ? tag.method_10558("capstoneSpecies") : null;
        this.clientDespawnDeadline = tag.method_10545("despawnDeadline") ? tag.method_10537("despawnDeadline") : 0L;
        this.clientDespawnCooldown = tag.method_10577("despawnCooldown");
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10569("version", DATA_VERSION);
        if (this.riftId != null && this.tier != null) {
            CapstoneTelegraph.capstoneSpecies(this.tier, this.bossSequence)
                    .ifPresent(species -> tag.method_10582("capstoneSpecies", species.toString()));
        }
        // The deadline follows the state: lifecycleExpiry while SPAWNED, cooldownExpiry while
        // COOLDOWN, and 0 otherwise. A 0 deadline omits both despawn keys, so an ACTIVE_INCURSION
        // rift sends neither.
        long despawnDeadline = switch (this.state) {
            case SPAWNED -> this.lifecycleExpiry;
            case COOLDOWN -> this.cooldownExpiry;
            default -> 0L;
        };
        if (despawnDeadline > 0L) {
            tag.method_10544("despawnDeadline", despawnDeadline);
            tag.method_10556("despawnCooldown", this.state == RiftLifecycleState.COOLDOWN);
        }
        return tag;
    }

    /**
     * Wraps this entity in a class_2622 via method_38585; method_38235 returns this packet.
     */
    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public void method_31662(class_1937 newLevel) {
        super.method_31662(newLevel);
        // Only server levels schedule reconciliation; a null level, or one with field_9236 set,
        // returns at once.
        if (newLevel == null || newLevel.field_9236) {
            return;
        }
        if (!(newLevel instanceof class_3218 serverLevel)) {
            return;
        }
        if (this.riftId == null || this.tier == null) {
            // Not yet initialized as a rift: nothing to reconcile.
            return;
        }
        CommonInit.runAfterChunkLoad(serverLevel, () -> this.reconcileAfterChunkLoad(serverLevel));
    }

    /**
     * Makes the block, the entity and the index agree. It stops if method_11015 is true or the
     * block is no longer a RiftBlock. A record whose identity doesn't match, or a DECAYED one,
     * removes the block; otherwise the record is created if needed and copied in.
     */
    private void reconcileAfterChunkLoad(class_3218 serverLevel) {
        if (this.method_11015()) {
            return;
        }
        class_2338 pos = this.method_11016();
        if (!(serverLevel.method_8320(pos).method_26204() instanceof RiftBlock)) {
            return;
        }
        MinecraftServer server = serverLevel.method_8503();
        if (server == null) {
            return;
        }
        RiftSavedData riftData = RiftSavedData.get(server);
        RiftSavedData.RiftRecord record = riftData.get(this.riftId);
        // An index entry with this riftId at another position or dimension is kept; only this
        // block and its portal interaction are removed.
        if (record != null && !this.matchesRecordIdentity(record)) {
            Constants.LOG.error(
                    "[S11] removing mismatched rift block id={} @ {} dim={}; index points to {} in {}",
                    this.riftId, pos, serverLevel.method_27983().method_29177(),
                    record.blockPos(), record.dimensionKey().method_29177());
            serverLevel.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            RiftPortalInteraction.remove(serverLevel, pos);
            return;
        }
        // A record already marked DECAYED removes both the block and the record.
        if (record != null && record.state() == RiftLifecycleState.DECAYED) {
            serverLevel.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            riftData.remove(this.riftId);
            RiftPortalInteraction.remove(serverLevel, pos);
            return;
        }
        // No index record yet: replan the sequence if it can't be resolved, then register
        // this rift and re-read the record.
        if (record == null) {
            EncounterContentSnapshot content = ServerRuntimeContexts.require(server).content().encounters();
            if (!this.bossSequence.isResolvable(this.tier, content.registry())) {
                this.bossSequence = content.sequencePlanner().plan(this.tier, this.seed);
                this.method_5431();
            }
            riftData.upsert(this.recordFromBe());
            // Re-reading returns whatever upsert stored; if it is still null, the comparison below
            // is skipped.
            record = riftData.get(this.riftId);
        }
        // Any single differing field makes the whole record replace the entity's fields, so the
        // index wins over what was loaded from the block.
        if (record != null && (!record.state().equals(this.state)
                || !record.tier().equals(this.tier)
                || record.seed() != this.seed
                || record.lifecycleExpiry() != this.lifecycleExpiry
                || record.cooldownExpiry() != this.cooldownExpiry
                || !record.bossSequence().equals(this.bossSequence))) {
            this.applyRecord(record);
        }
        // On every pass that gets this far, the block's ACTIVE and TIER are rewritten from the
        // possibly updated fields, and the portal interaction is ensured.
        serverLevel.method_8652(pos,
                this.method_11010()
                        .method_11657(RiftBlock.ACTIVE, this.state == RiftLifecycleState.ACTIVE_INCURSION)
                        .method_11657(RiftBlock.TIER, this.tier.ordinal()),
                3);
        RiftPortalInteraction.ensure(serverLevel, pos);
    }

    /**
     * Snapshot of the fields for the index, identified by riftId together with this position and
     * the level's dimension; the level must already be set.
     */
    public RiftSavedData.RiftRecord recordFromBe() {
        return new RiftSavedData.RiftRecord(this.riftId, this.method_11016(),
                this.field_11863.method_27983(), this.tier, this.seed, this.state,
                this.lifecycleExpiry, this.cooldownExpiry, this.bossSequence);
    }

    /**
     * Copies every persisted field from the record, riftId included, without calling
     * RiftSavedData.
     */
    private void applyRecord(RiftSavedData.RiftRecord record) {
        this.riftId = record.riftId();
        this.tier = record.tier();
        this.seed = record.seed();
        this.bossSequence = record.bossSequence();
        this.state = record.state();
        this.lifecycleExpiry = record.lifecycleExpiry();
        this.cooldownExpiry = record.cooldownExpiry();
        this.method_5431();
    }

    /**
     * Applies an index record only when it identifies this rift at this position and dimension;
     * other records are ignored.
     */
    public void syncRecordFromIndex(RiftSavedData.RiftRecord record) {
        if (!this.matchesRecordIdentity(record)) {
            return;
        }
        this.applyRecord(record);
    }

    /**
     * False for a null record or before a level is set; otherwise record.identifies decides from
     * riftId, dimension and position.
     */
    public boolean matchesRecordIdentity(@Nullable RiftSavedData.RiftRecord record) {
        return record != null && this.field_11863 != null
                && record.identifies(this.riftId, this.field_11863.method_27983(), this.method_11016());
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // Nothing to migrate yet.
    }

    /**
     * Plans from the server's encounter content, or returns an empty sequence when the level is
     * unset or not a server level.
     */
    private RiftBossSequence currentSequence(RiftTier tier, long seed) {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            EncounterContentSnapshot content = ServerRuntimeContexts.require(serverLevel).content().encounters();
            return content.sequencePlanner().plan(tier, seed);
        }
        return RiftBossSequence.empty();
    }

    @Override
    public class_2596 method_38235() {
        return this.getUpdatePacket();
    }
}
