package net.galvalor.brecher_hyperspace_rifts.convergence;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetryEvent;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossEntry;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossEntityBuilder;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossRegistry;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.CrystalChargeHandler;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeOverrides;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side Convergence summon and join handling at an Altar. All checks run server-side;
 * {@link AltarBlockEntity} holds only the cooldown and the active-raid reference.
 */
public final class ConvergenceSummonService {

    private ConvergenceSummonService() {
    }

    /**
     * The Altar block is gone — abort any Convergence whose portal it hosted by completing the raid
     * as {@link RaidOutcome#ABORTED}, then clear the Altar's active-raid reference.
     */
    public static void handleAltarRemoved(class_3218 level, AltarBlockEntity altarBE) {
        // A null reference means no Convergence is bound to this Altar, so there is neither a raid
        // to abort nor a reference to clear.
        UUID active = altarBE.activeRaidId();
        if (active == null) {
            return;
        }
        // Live-registry probe only: a raid this server didn't register is left alone.
        // Per-raid wrap so a throwing completeRaid still lets the Altar reference be cleared.
        ServerRuntimeContexts.find(level.method_8503()).flatMap(context -> context.raids().active(active)).ifPresent(raid -> {
            try {
                raid.completeRaid(RaidOutcome.ABORTED, "convergence-altar-removed");
            } catch (Throwable t) {
                Constants.LOG.error("[CONVERGENCE] failed to abort raid {} after its Altar was removed", active, t);
            }
        });
        // This runs whether or not a live raid was found, so a reference to a raid this server
        // doesn't know is still dropped.
        altarBE.clearActiveRaidIfMatches(active);
    }

    /**
     * Right-click summon. Every branch is a disjoint {@link ConvergenceResult}; branches that fail before
     * the commit leave both the player's Crystal and the shared Altar state intact.
     *
     * @param stack the main-hand stack
     */
    public static ConvergenceResult handleInteraction(class_3218 level, class_3222 player, AltarBlockEntity altarBE,
                                                       class_1799 stack) {
        // trySummon handles its own pre-commit and commit failures. This catch only sees throws
        // that escape those paths, such as one from a completeRaid inside an abort branch.
        try {
            return handleInteractionChecked(level, player, altarBE, stack);
        } catch (Throwable t) {
            // An unexpected failure must not throw out of the right-click path.
            Constants.LOG.error("[S24] unexpected Convergence interaction failure for {} (Crystal unchanged unless summon was already committed)",
                    player.method_7334().getName(), t);
            return ConvergenceResult.SUMMON_FAILED;
        }
    }

    /**
     * Portal entry at an Altar. Unlike handleInteraction, every result gets a feedback message
     * before returning, including a caught throw. This path only joins a live raid and never
     * starts a summon.
     */
    public static ConvergenceResult handlePortalJoin(class_3218 level, class_3222 player,
                                                     AltarBlockEntity altarBE, class_1799 stack) {
        ConvergenceResult result;
        try {
            result = handlePortalJoinChecked(level, player, altarBE, stack);
        } catch (Throwable t) {
            // The portal input edge must still produce an outcome and feedback.
            Constants.LOG.error("[CONVERGENCE] unexpected portal join failure for {}",
                    player.method_7334().getName(), t);
            result = ConvergenceResult.SUMMON_FAILED;
        }
        sendPortalFeedback(player, result);
        return result;
    }

    private static ConvergenceResult handlePortalJoinChecked(class_3218 level, class_3222 player,
                                                             AltarBlockEntity altarBE, class_1799 stack) {
        UUID active = altarBE.activeRaidId();
        // With no raid reference there is nothing to join, so the portal is reported closed.
        if (active == null) {
            altarBE.clearActiveRaid();
            return ConvergenceResult.CONVERGENCE_CLOSED;
        }
        RaidRegistry raids = ServerRuntimeContexts.require(player).raids();
        Optional<BrecherRaidInstance> live = raids.active(active);
        // The Altar still points at a raid that is no longer live in this server's registry. The
        // reference is dropped so a later click can summon.
        if (live.isEmpty()) {
            altarBE.clearActiveRaidIfMatches(active);
            return ConvergenceResult.CONVERGENCE_CLOSED;
        }
        // Gate order: raid/battle eligibility wins before the stack is inspected.
        ConvergenceResult busy = busyResult(player);
        if (busy != null) return busy;
        return tryJoinActive(level, player, altarBE, live.get(), stack);
    }

    private static ConvergenceResult handleInteractionChecked(class_3218 level, class_3222 player,
                                                               AltarBlockEntity altarBE, class_1799 stack) {
        WorldBossRegistry registry = registry(level);

        // Eligibility: neither in a Pokémon battle nor in a Brecher raid nor an Incursion.
        ConvergenceResult busy = busyResult(player);
        if (busy != null) return busy;

        RaidRegistry raids = ServerRuntimeContexts.require(player).raids();
        UUID active = altarBE.activeRaidId();
        // A click on an Altar with a running raid never reaches the summon checks below. Joining
        // needs only a fully charged Legendary Crystal, not an attuned one, and the Crystal is
        // left unchanged.
        if (active != null) {
            Optional<BrecherRaidInstance> liveOpt = raids.active(active);
            if (liveOpt.isPresent()) {
                // A Convergence is already running at this Altar: treat the click as a join.
                return tryJoinActive(level, player, altarBE, liveOpt.get(), stack);
            }
            // Stale active ref — no live raid; clear so a new summon can proceed.
            altarBE.clearActiveRaid();
        }

        // Check order decides which single result the player sees: item, charge, attunement,
        // species, then cooldown. A wrong or uncharged Crystal is therefore reported even while
        // the Altar is cooling down.
        if (stack.method_7960() || stack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) return ConvergenceResult.WRONG_ITEM;
        if (!CrystalData.isFullyCharged(stack)) return ConvergenceResult.NOT_CHARGED;
        if (!CrystalData.isAttuned(stack)) return ConvergenceResult.NOT_ATTUNED;
        class_2960 species = CrystalData.getAttunement(stack);

        // Species gate: must currently be a configured boss in the registry.
        Optional<BossEntry> entryOpt = registry.bySpecies(species);
        if (entryOpt.isEmpty()) return ConvergenceResult.INVALID_SPECIES;

        // The cooldown blocks only while the expiry is strictly ahead of method_8510(). At
        // equality a summon may proceed.
        if (altarBE.cooldownExpiry() > level.method_8510()) return ConvergenceResult.ON_COOLDOWN;

        return trySummon(level, player, altarBE, stack, species, entryOpt.get(), registry);
    }

    @Nullable
    private static ConvergenceResult busyResult(class_3222 player) {
        // Battle is checked first, so a player who is both in a battle and in a raid gets
        // IN_BATTLE. Returns null when the player is free to act.
        if (BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null) return ConvergenceResult.IN_BATTLE;
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(player);
        if (runtime.raids().activeForPlayer(player.method_5667()).isPresent()
                || runtime.incursions().forPlayer(player.method_5667()).isPresent()) {
            return ConvergenceResult.IN_RAID;
        }
        return null;
    }

    private static void sendPortalFeedback(class_3222 player, ConvergenceResult result) {
        // Exhaustive switch over ConvergenceResult, so a new constant will not compile until it is
        // mapped here. NOT_ATTUNED, INVALID_SPECIES, ON_COOLDOWN, SUMMON_STARTED and PASS cannot
        // come out of the join path and fall back to the generic failed key.
        String key = switch (result) {
            // tryJoinActive has already sent the joined message, so no second message is sent.
            case JOINED_ACTIVE -> null;
            case IN_BATTLE -> "brecher_hyperspace_rifts.convergence.join.in_battle";
            case IN_RAID -> "brecher_hyperspace_rifts.convergence.join.in_raid";
            case WRONG_ITEM -> "brecher_hyperspace_rifts.convergence.join.wrong_item";
            case NOT_CHARGED -> "brecher_hyperspace_rifts.convergence.join.not_charged";
            case NOT_ATTUNED -> "brecher_hyperspace_rifts.convergence.join.failed";
            case INVALID_SPECIES -> "brecher_hyperspace_rifts.convergence.join.failed";
            case ON_COOLDOWN -> "brecher_hyperspace_rifts.convergence.join.failed";
            case SUMMON_STARTED -> "brecher_hyperspace_rifts.convergence.join.failed";
            case RAID_FULL -> "brecher_hyperspace_rifts.convergence.raid_full";
            case CONVERGENCE_CLOSED -> "brecher_hyperspace_rifts.convergence.join.closed";
            case SUMMON_FAILED -> "brecher_hyperspace_rifts.convergence.join.failed";
            case PASS -> "brecher_hyperspace_rifts.convergence.join.failed";
        };
        if (key != null) player.method_7353(class_2561.method_43471(key), true);
    }

    private static ConvergenceResult tryJoinActive(class_3218 level, class_3222 player, AltarBlockEntity altarBE,
                                                   BrecherRaidInstance raid, class_1799 stack) {
        if (stack.method_7960() || stack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) return ConvergenceResult.WRONG_ITEM;
        if (!CrystalData.isFullyCharged(stack)) return ConvergenceResult.NOT_CHARGED;

        // Capacity gate (cap 0 = unlimited); nothing commits before the teleport succeeds.
        int rawCap = raid.convergenceParticipantCap();
        // Admission is judged from the cumulative set of participant ids plus this player's id,
        // not from the current participantCount.
        ConvergenceCapacity.Admission admission = ConvergenceCapacity.decide(rawCap,
                raid.cumulativeParticipantIdsView(), player.method_5667());
        // Used for logging only: a cap of 0 prints as "unlimited", and a cap of 4 prints as "4".
        String capDisplay = (rawCap == 0) ? "unlimited" : String.valueOf(rawCap);
        CombatDiag.log("admission",
                "evaluated raid={} player={} decision={} admitted={}/{} participants={} hp={}/{}",
                raid.raidId(), player.method_5667(), admission,
                raid.cumulativeParticipantCount(), capDisplay, raid.participantCount(),
                raid.sharedCurrentHealth(), raid.sharedMaxHealth());
        if (admission == ConvergenceCapacity.Admission.FULL) {
            // A full Convergence rejects without touching the Crystal or the Altar; only the
            // rejection counter and this diagnostic move.
            raid.recordConvergenceCapacityRejection();
            CombatDiag.log("admission", "rejected raid={} player={} result={} rejections={}",
                    raid.raidId(), player.method_5667(), ConvergenceResult.RAID_FULL,
                    raid.convergenceCapacityRejections());
            return ConvergenceResult.RAID_FULL;
        }

        // The entrant is teleported into the shared region first, then added at the boss's current health.
        try {
            if (!RaidTransitService.teleportToRegion(player, raid.raidId(), raid.raidLevel())) {
                // No side effects committed yet (addPlayer is after this) — plain abort.
                Constants.LOG.warn("[S24] join teleport miss for {} into convergence {} — player not added",
                        player.method_7334().getName(), raid.raidId());
                return ConvergenceResult.SUMMON_FAILED;
            }
            raid.addPlayer(player, raid.sharedCurrentHealth());
            CombatDiag.log("admission", "committed raid={} player={} decision={} admitted={}/{} participants={} hp={}/{}",
                    raid.raidId(), player.method_5667(), admission,
                    raid.cumulativeParticipantCount(), capDisplay, raid.participantCount(),
                    raid.sharedCurrentHealth(), raid.sharedMaxHealth());
        } catch (Throwable t) {
            // Reached by a throw from either the teleport or addPlayer. The player may already be
            // in the region, so they are sent home in both cases.
            Constants.LOG.error("[S24] active-Convergence join failed for {} into {} — returning player home",
                    player.method_7334().getName(), raid.raidId(), t);
            // Nested so that a failing home teleport is only logged and the join still reports
            // SUMMON_FAILED.
            try { RaidTransitService.teleportHome(player); } catch (Throwable e) {
                Constants.LOG.error("[S24] failed to return {} home after join rollback", player.method_7334().getName(), e);
            }
            return ConvergenceResult.SUMMON_FAILED;
        }
        // Shared portal display is updated only on join success; a failure here does not roll the join back.
        try {
            // Passes the cumulative count and cap, the same kind of values activatePortal received
            // at summon.
            altarBE.refreshPortalPresentationIfMatches(raid.raidId(), raid.bossSpecies(),
                    raid.cumulativeParticipantCount(), raid.convergenceParticipantCap());
        } catch (Throwable t) {
            Constants.LOG.error("[CONVERGENCE] failed to refresh Altar participant display for raid {}", raid.raidId(), t);
        }
        player.method_7353(class_2561.method_43471("brecher_hyperspace_rifts.convergence.joined"), true);
        return ConvergenceResult.JOINED_ACTIVE;
    }

    private static ConvergenceResult trySummon(class_3218 level, class_3222 player, AltarBlockEntity altarBE,
                                               class_1799 stack, class_2960 species, BossEntry entry, WorldBossRegistry registry) {
        MinecraftServer server = player.method_5682();

        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        RuntimeOverrides overrides = runtime.overrides();
        RuntimeConfigSnapshot.ConvergenceTuning convergence = overrides.effective(runtime.config()).convergence();
        // A runtime override of the raid level takes precedence over the dimension lookup. If both
        // give null, the summon aborts before anything is created.
        class_3218 raidLevel = overrides.raidLevel() != null
                ? overrides.raidLevel()
                : BrecherDimensions.getRaidLevel(server);
        if (raidLevel == null) {
            Constants.LOG.warn("[S24] summon aborted: raid_world not loaded (getRaidLevel returned null) for {}",
                    player.method_7334().getName());
            return ConvergenceResult.SUMMON_FAILED;
        }

        // Without a configured baseHp the summon-time max HP cannot be derived — fail closed (Crystal untouched).
        OptionalInt baseHpOpt = registry.baseHpOf(species);
        if (baseHpOpt.isEmpty()) {
            Constants.LOG.warn("[S24] summon aborted: no baseHp for species {} (WorldBossRegistry mismatch)", species);
            return ConvergenceResult.SUMMON_FAILED;
        }
        int baseHp = baseHpOpt.getAsInt();
        RiftTierProfile profile = RiftTierProfiles.defaultFor(entry.tier());
        float maxHealth = WorldBossRegistry.computeMaxHealth(baseHp, profile, entry, 1); // participantCount=1 at summon

        int maxCatches = convergence.maxCatches();

        UUID raidId = UUID.randomUUID();
        // Arena request drawn with a seed derived from the raid id.
        ArenaCatalog arenaCatalog = runtime.content().encounters().arenaCatalog();
        ArenaRequest arenaReq =
                arenaCatalog.drawConvergenceRequest(raidId.getMostSignificantBits() ^ raidId.getLeastSignificantBits());

        // Create the raid first; every failure up to the commit below aborts it without touching
        // the Crystal or the Altar.
        Optional<BrecherRaidInstance> raidOpt = runtime.raidFactory()
                .create(raidLevel, raidId, species, maxHealth, maxCatches, convergence.maxCheers(), arenaReq);
        if (raidOpt.isEmpty()) {
            Constants.LOG.warn("[S24] summon aborted: raid create returned empty (region alloc failed?) raid {}", raidId);
            return ConvergenceResult.SUMMON_FAILED;
        }
        BrecherRaidInstance raid = raidOpt.get();

        // Any throw between create() and the commit is a setup failure → abort pre-commit.
        try {
            // Binds the same baseHp, profile and entry that were used to compute maxHealth above.
            raid.bindRecomputeInputs(baseHp, profile, entry);
            // Cumulative participant cap (0 = unlimited).
            raid.configureConvergenceParticipantCap(convergence.maxParticipants());

            // A positive weakened window defers teardown; zero keeps immediate teardown.
            long weakenedWindowTicks = convergence.weakenedWindowTicks();
            // Read once here; the victory hook below captures this local value.
            if (weakenedWindowTicks > 0L) raid.enableDeferredTeardown(weakenedWindowTicks, convergence.sealGraceTicks());

            // Bind the Altar at creation so success/fail notifications find the correct Altar and raidId.
            ConvergenceAltarSession.bind(raid, level, altarBE.method_11016(), raidId);

            // Cap and rejection count are read when the hook runs, so rejections recorded after
            // the summon are included.
            raid.registerSuccessHook(ctx -> ConvergenceSuccessHook.onConvergenceVictory(
                    ctx, raid.convergenceParticipantCap(), raid.convergenceCapacityRejections(),
                    weakenedWindowTicks));

            // Crystal charge as a participation hook, capped by the boss's max health at summon time.
            raid.registerParticipationHook(new CrystalChargeHandler(profile.rewardTable().chargeFlatAmount(), raid.sharedMaxHealth()));

            // Summoner admitted at full health.
            raid.addPlayer(player, raid.sharedMaxHealth());
        } catch (Throwable t) {
            Constants.LOG.error("[S24] pre-commit setup threw for raid {} — aborting (Crystal untouched)", raidId, t);
            raid.completeRaid(RaidOutcome.ABORTED, "convergence-setup-failed");
            return ConvergenceResult.SUMMON_FAILED;
        }

        // The boss is spawned only after the cap, hooks and Altar session are bound, so it never
        // exists in a raid that lacks them.
        boolean spawned = spawnConvergenceBoss(raid, raidLevel, species, profile, entry);
        if (!spawned) {
            // Abort pre-commit — no cooldown, Crystal untouched.
            raid.completeRaid(RaidOutcome.ABORTED, "convergence-boss-spawn-failed");
            return ConvergenceResult.SUMMON_FAILED;
        }

        // Teleport the summoner into the shared region; a miss or a throw aborts before any commit.
        try {
            // The summoner is already a participant, so a miss aborts the whole raid rather than
            // just returning.
            if (!RaidTransitService.teleportToRegion(player, raidId, raidLevel)) {
                Constants.LOG.warn("[S24] summon teleport miss for {} into convergence {} — aborting pre-commit", player.method_7334().getName(), raidId);
                raid.completeRaid(RaidOutcome.ABORTED, "convergence-teleport-failed");
                return ConvergenceResult.SUMMON_FAILED;
            }
        } catch (Throwable t) {
            Constants.LOG.error("[S24] summon teleport threw for {} into convergence {} — aborting pre-commit",
                    player.method_7334().getName(), raidId, t);
            raid.completeRaid(RaidOutcome.ABORTED, "convergence-teleport-threw");
            // Snap the summoner back home if the teleport left them stranded in the raid region.
            try { RaidTransitService.teleportHome(player); } catch (Throwable e) {
                Constants.LOG.error("[S24] failed to return {} home after summon teleport rollback", player.method_7334().getName(), e);
            }
            return ConvergenceResult.SUMMON_FAILED;
        }

        // Commit point: remove the Crystal's attunement, start the Altar cooldown, then activate the portal.
        // On failure the rollback restores the attunement, clears any partial portal state, restores the
        // prior cooldown, aborts this raid, and sends the player home.
        long previousCooldown = altarBE.cooldownExpiry();
        try {
            // Attunement is removed first. The rollback re-sets it to species, the value read from
            // this stack before the checks.
            stack.method_57381(ModComponents.ATTUNEMENT.get());
            // For example, method_8510() at 12000 plus cooldownTicks of 6000 gives an expiry of
            // 18000. Summons at this Altar are refused while 18000 > method_8510().
            altarBE.setCooldownExpiry(level.method_8510() + convergence.cooldownTicks());
            altarBE.activatePortal(raidId, raid.bossSpecies(), raid.cumulativeParticipantCount(), raid.convergenceParticipantCap());
        } catch (Throwable t) {
            Constants.LOG.error("[S24] summon commit failed for raid {} — restoring Crystal/Altar and aborting", raidId, t);
            // Each best-effort step has its own try, so one step's failure does not skip the steps
            // after it.
            try { stack.method_57379(ModComponents.ATTUNEMENT.get(), species); } catch (Throwable e) { /* best-effort */ }
            try { altarBE.clearActiveRaid(); } catch (Throwable e) { /* best-effort */ }
            try { altarBE.setCooldownExpiry(previousCooldown); } catch (Throwable e) { /* best-effort */ }
            raid.completeRaid(RaidOutcome.ABORTED, "convergence-commit-failed");
            try { RaidTransitService.teleportHome(player); } catch (Throwable e) { /* best-effort */ }
            return ConvergenceResult.SUMMON_FAILED;
        }

        // Announcement failures must not turn a running raid into SUMMON_FAILED.
        try {
            announce(server, player, species);
        } catch (Throwable t) {
            Constants.LOG.error("[S24] summon announcement failed for committed convergence {} (continuing)", raidId, t);
        }

        // Summon telemetry, plus defeat telemetry via the fail hook. Telemetry faults must not
        // send the summoner home or abort the running raid.
        try {
            ServerRuntimeContexts.require(server).telemetry().convergence(new ConvergenceTelemetryEvent.Summon(raidId, species, raid.convergenceParticipantCap()));
            class_2960 fSpecies = species;
            // Registered only after the commit, so none of the pre-commit aborts above can emit
            // defeat telemetry. The counts are read at the time the raid fails.
            raid.registerFailHook(id -> ServerRuntimeContexts.require(server).telemetry().convergence(new ConvergenceTelemetryEvent.Outcome(
                    id, fSpecies, ConvergenceTelemetryEvent.Result.DEFEAT,
                    raid.cumulativeParticipantCount(), raid.convergenceParticipantCap(),
                    raid.convergenceCapacityRejections())));
        } catch (Throwable t) {
            Constants.LOG.error("[H2] convergence summon telemetry failed (continuing)", t);
        }

        return ConvergenceResult.SUMMON_STARTED;
    }

    /**
     * Spawns the boss via the shared {@link WorldBossEntityBuilder#spawnAndBind}. Returns false when
     * the spawn fails or a runtime override forces a spawn failure.
     */
    private static boolean spawnConvergenceBoss(BrecherRaidInstance raid, class_3218 raidLevel,
                                                class_2960 species, RiftTierProfile profile, BossEntry entry) {
        // Override that forces the pre-commit abort path.
        if (ServerRuntimeContexts.require(raidLevel).overrides().forceConvergenceBossSpawnFailure()) {
            return false;
        }
        // The empty callback adds no per-entity setup beyond what spawnAndBind does.
        return WorldBossEntityBuilder.spawnAndBind(raid, raidLevel, profile, species, pokemon -> {});
    }

    /** Summon announcement broadcast to all players on the server. */
    private static void announce(MinecraftServer server, class_3222 summoner, class_2960 species) {
        class_2561 speciesName = class_2561.method_48321(
                species.method_12836() + ".species." + species.method_12832() + ".name",
                species.method_12832());
        server.method_3760().method_43514(
                class_2561.method_43469("brecher_hyperspace_rifts.convergence.summon_announce",
                        summoner.method_5476(), speciesName),
                false);
    }

    /**
     * Looked up on every call from the level's runtime context; nothing is cached in this class.
     */
    private static WorldBossRegistry registry(class_3218 level) {
        return ServerRuntimeContexts.require(level).content().encounters().registry();
    }
}
