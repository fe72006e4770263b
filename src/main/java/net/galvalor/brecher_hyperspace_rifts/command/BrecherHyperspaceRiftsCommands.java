/*
 * Builds the mod's operator command tree and runs the handlers behind it. register hangs every
 * subcommand under one root literal that requires permission level 2, and each branch either calls
 * a static helper in this class or calls a runtime service directly. Handlers reach live state
 * through ServerRuntimeContexts.require: regions, raids, incursions, rifts, content, config and a
 * per-server command state. They reach persisted state through the SavedData classes, which are
 * fetched again on every call. The only state these commands own is the arena preview, a single id
 * kept in the command state; `place` replaces it, `clear` drops it and the two public stop hooks
 * release whatever is left at shutdown. Handlers return 1 on success and 0 after reporting a
 * failure, and a few return a count instead.
 */
package net.galvalor.brecher_hyperspace_rifts.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2246;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2515;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2633;
import net.minecraft.class_2680;
import net.minecraft.class_2776;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3485;
import net.minecraft.class_5242;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaDefinition;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaMarkerMetadata;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaPlacer;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.blocks.RiftBlock;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.AltarBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.entity.WeakenedLegendaryEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.EncounterFeaturePosture;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalySession;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossEntry;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRole;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRosterClassification;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntityRecord;
import net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.spawner.RiftPlannerService;

import org.jetbrains.annotations.Nullable;

/**
 * Has only static members and a private constructor, so register and the two stop hooks are the
 * only entry points. The suggestion providers declared further down are static fields, so they are
 * initialised as part of class initialisation, which finishes before register's lambdas can run.
 * Declaring them below register therefore does no harm.
 */
public final class BrecherHyperspaceRiftsCommands {

    /**
     * Completion list for every tier argument. It holds each tier id, then the numbers from 1 up
     * to the tier count, and class_2172.method_9265 matches that list against the text typed so
     * far. With five tiers the list ends in 1, 2, 3, 4 and 5, the same shorthands resolveTier
     * accepts.
     */
    private static final SuggestionProvider<class_2168> TIER_SUGGESTIONS = (ctx, builder) -> {
        List<String> opts = new ArrayList<>();
        for (RiftTier t : RiftTier.values()) {
            opts.add(t.id());
        }
        // Numeric shorthands, one per tier, as accepted by RiftTier.byIdOrNumber.
        for (int n = 1; n <= RiftTier.values().length; n++) {
            opts.add(String.valueOf(n));
        }
        // Suggestions are computed on each request and nothing is cached, so the list always
        // matches the current RiftTier values.
        return class_2172.method_9265(opts, builder);
    };

    /**
     * Builds the whole tree in a single dispatcher.register call. The requires check on the root
     * applies to every node below it, so no subcommand runs below level 2. The two `force`
     * literals add their own level 4 check on top of that. Each registrar helper receives a lambda
     * that attaches children to its branch node, and the returned node is chained into the root
     * with then.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Arguments are read back in the handlers by the exact names they were declared with, such
        // as "raidId", "tier", "pos" and "species". Renaming an argument therefore means changing
        // both the declaration and every getter that reads it, or the lookup fails at run time.
        dispatcher.register(
                class_2170.method_9247("brecherhyperspacerifts")
                        .requires(src -> src.method_9259(2))
                        .then(OperationalCommandRegistrar.branch("status", branch -> branch
                                .executes(ctx -> operatorStatus(ctx.getSource()))))
                        .then(OperationalCommandRegistrar.branch("allocate", branch -> branch
                                .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                        .executes(ctx -> {
                                            // `allocate` only leases a region for the given raid
                                            // id, places it and moves the caller in; it creates no
                                            // raid instance. Nothing in this handler releases the
                                            // lease. It stays held until `clear <raidId>` runs or
                                            // the stop hook releases leftover leases.
                                            UUID raidId = class_5242.method_27645(ctx, "raidId");
                                            // The calling player is resolved before the raid world
                                            // or a region is touched, so if that lookup fails, no
                                            // lease has been taken yet.
                                            class_3222 player = ctx.getSource().method_9207();
                                            class_3218 raidLevel = BrecherDimensions.getRaidLevel(ctx.getSource().method_9211());
                                            // The raid world is checked before allocate runs, so a
                                            // missing world cannot leave an unused lease behind.
                                            if (raidLevel == null) {
                                                ctx.getSource().method_9213(class_2561.method_43470("raid world not loaded"));
                                                return 0;
                                            }
                                            java.util.Optional<BrecherRegion> region =
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .regions()
                                                            .allocate(raidId);
                                            // An empty allocation is reported to the caller as the
                                            // region cap being reached, and the command returns 0.
                                            if (region.isEmpty()) {
                                                ctx.getSource().method_9213(class_2561.method_43470("MAX_REGIONS reached"));
                                                return 0;
                                            }
                                            // The region's blocks are placed before the teleport,
                                            // so the player lands in a region that is already
                                            // built.
                                            region.get().placeRegion(raidLevel);
                                            // The teleport finds its target by the raid id that
                                            // was just leased. Its result only appears in the
                                            // reply as `teleported=`, and the command returns 1
                                            // even when it is false.
                                            boolean ok = RaidTransitService.teleportToRegion(player, raidId);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("allocated region @ " + region.get().centre() +
                                                            " epoch=" + region.get().epoch() + " teleported=" + ok),
                                                    true);
                                            return 1;
                                        }))))
                        .then(OperationalCommandRegistrar.branch("home", branch -> branch
                                .executes(ctx -> {
                                    // The command returns 1 whatever teleportHome does, because
                                    // its outcome is never checked.
                                    RaidTransitService.teleportHome(ctx.getSource().method_9207());
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("returned home"), true);
                                    return 1;
                                })))
                        .then(ArenaCommandRegistrar.branch(branch -> branch
                                .executes(ctx -> listArenas(ctx.getSource()))
                                .then(class_2170.method_9247("validate").then(class_2170.method_9244("arenaId", class_2232.method_9441())
                                        .suggests(ARENA_ID_SUGGESTIONS)
                                        .executes(ctx -> validateArena(ctx.getSource(),
                                                class_2232.method_9443(ctx, "arenaId").toString()))))
                                .then(class_2170.method_9247("place").then(class_2170.method_9244("arenaId", class_2232.method_9441())
                                        .suggests(ARENA_ID_SUGGESTIONS)
                                        .executes(ctx -> placeArenaPreview(ctx.getSource(),
                                                class_2232.method_9443(ctx, "arenaId").toString(), 0))
                                        .then(class_2170.method_9244("rotation", IntegerArgumentType.integer(0, 3))
                                                .executes(ctx -> placeArenaPreview(ctx.getSource(),
                                                        class_2232.method_9443(ctx, "arenaId").toString(),
                                                        IntegerArgumentType.getInteger(ctx, "rotation"))))))
                                .then(class_2170.method_9247("clear").executes(ctx -> clearArenaPreview(ctx.getSource())))
                                .then(class_2170.method_9247("roll").then(class_2170.method_9244("pool", StringArgumentType.word())
                                        .suggests(ARENA_POOL_SUGGESTIONS)
                                        .executes(ctx -> rollArenaDistribution(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "pool"), 100))
                                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 10_000))
                                                .executes(ctx -> rollArenaDistribution(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "pool"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))
                                .then(class_2170.method_9247("marker").then(class_2170.method_9244("type", StringArgumentType.word())
                                        .suggests(ARENA_MARKER_SUGGESTIONS)
                                        .executes(ctx -> placeArenaMarker(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "type")))))))
                        .then(OperationalCommandRegistrar.branch("clear", branch -> branch
                                .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                        .executes(ctx -> {
                                            UUID raidId = class_5242.method_27645(ctx, "raidId");
                                            net.minecraft.server.MinecraftServer server = ctx.getSource().method_9211();
                                            // A raid that is still active is aborted, so its full
                                            // teardown runs, instead of voiding its arena here.
                                            java.util.Optional<net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance> instOpt =
                                                    ServerRuntimeContexts.require(server).raids().active(raidId);
                                            // An active raid is finished with ABORTED and the
                                            // reason "operator-clear", and the raid's own
                                            // completion handles the teardown. In this branch the
                                            // command touches no region itself.
                                            if (instOpt.isPresent()) {
                                                instOpt.get().completeRaid(
                                                        net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome.ABORTED,
                                                        "operator-clear");
                                                ctx.getSource().method_9226(
                                                        () -> class_2561.method_43470("raid " + raidId
                                                                + " was still active — aborted it instead of voiding its arena"),
                                                        true);
                                                return 1;
                                            }
                                            // This point is only reached for ids with no active
                                            // raid, such as a lease made by `allocate`. The region
                                            // is released against the raid level as fetched, and
                                            // success is reported without checking what release
                                            // did.
                                            class_3218 raidLevel = BrecherDimensions.getRaidLevel(server);
                                            ServerRuntimeContexts.require(server).regions().release(raidId, raidLevel);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("cleared region for " + raidId), true);
                                            return 1;
                                        }))))
                        .then(ConvergenceCommandRegistrar.branch("convergence", branch -> branch
                                .then(class_2170.method_9247("list")
                                        .executes(ctx -> listConvergences(ctx.getSource())))))
                        .then(ConvergenceCommandRegistrar.branch("weakened", branch -> branch
                                .then(class_2170.method_9247("list")
                                        .executes(ctx -> listWeakened(ctx.getSource())))
                                .then(class_2170.method_9247("expire")
                                        .then(class_2170.method_9244("entityId", class_5242.method_27643())
                                                .executes(ctx -> expireWeakened(ctx.getSource(),
                                                        class_5242.method_27645(ctx, "entityId")))))))
                        .then(ConvergenceCommandRegistrar.branch("altar", branch -> branch
                                .then(class_2170.method_9247("reset")
                                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                                .executes(ctx -> resetAltar(ctx.getSource(),
                                                        class_2262.method_9696(ctx, "pos")))))))
                        .then(PermissionFourCommandRegistrar.branch(branch -> branch
                                .then(class_2170.method_9247("hp")
                                        .then(class_2170.method_9244("tier", StringArgumentType.word())
                                                .suggests(TIER_SUGGESTIONS)
                                                .executes(ctx -> doHpReport(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), 1))
                                                .then(class_2170.method_9244("players", IntegerArgumentType.integer(1, 100))
                                                        .executes(ctx -> doHpReport(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "tier"),
                                                                IntegerArgumentType.getInteger(ctx, "players"))))))
                                .then(class_2170.method_9247("roster")
                                        .executes(ctx -> doRosterReport(ctx.getSource(), null))
                                        .then(class_2170.method_9244("species", StringArgumentType.string())
                                                .executes(ctx -> doRosterReport(
                                                        ctx.getSource(), StringArgumentType.getString(ctx, "species")))))
                                .then(class_2170.method_9247("record")
                                        .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                        .then(class_2170.method_9244("regionIndex", IntegerArgumentType.integer(0))
                                        .then(class_2170.method_9244("epoch", LongArgumentType.longArg(1))
                                                .executes(ctx -> {
                                                    // Writes a raid record straight into RaidSavedData
                                                    // with a region index (0 or more) and an epoch (1 or
                                                    // more) chosen by the caller. This handler leases no
                                                    // region and creates no raid instance to go with the
                                                    // record.
                                                    net.minecraft.server.MinecraftServer server =
                                                            ctx.getSource().method_9211();
                                                    UUID raidId = class_5242.method_27645(ctx, "raidId");
                                                    int regionIndex = IntegerArgumentType.getInteger(ctx, "regionIndex");
                                                    long epoch = LongArgumentType.getLong(ctx, "epoch");
                                                    RaidSavedData data = RaidSavedData.get(server);
                                                    data.addRaidRecord(raidId, regionIndex, epoch);
                                                    // The high-water mark is read after addRaidRecord,
                                                    // so the reply shows the mark as it stands once the
                                                    // new record is stored.
                                                    long hw = data.epochHighWater();
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470(
                                                                    "recorded raid " + raidId
                                                                            + " idx=" + regionIndex
                                                                            + " epoch=" + epoch
                                                                            + "; highWater now " + hw),
                                                            true);
                                                    return 1;
                                                })))))
                                .then(class_2170.method_9247("reconcile")
                                        .executes(ctx -> {
                                            net.minecraft.server.MinecraftServer server =
                                                    ctx.getSource().method_9211();
                                            // RaidSavedData is fetched per call and reconciled
                                            // against the overworld. The active count in the reply
                                            // is read afterwards, and the command returns 1 rather
                                            // than that count.
                                            RaidSavedData data = RaidSavedData.get(server);
                                            class_3218 overworld = server.method_30002();
                                            data.reconcile(overworld);
                                            int size = data.activeRaidCount();
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("reconcile done; activeRaids=" + size),
                                                    true);
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("dump")
                                        .executes(ctx -> {
                                            net.minecraft.server.MinecraftServer server =
                                                    ctx.getSource().method_9211();
                                            RaidSavedData data = RaidSavedData.get(server);
                                            int size = data.activeRaidCount();
                                            long hw = data.epochHighWater();
                                            // The next expected epoch is computed only for
                                            // display: a high-water mark of 41 shows 42. Nothing
                                            // is reserved or written.
                                            long expectedNext = hw + 1;
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470(
                                                            "activeRaids=" + size +
                                                                    " epochHighWater=" + hw +
                                                                    " expectedNextEpoch=" + expectedNext),
                                                    true);
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("skeletons")
                                        .executes(ctx -> {
                                            net.minecraft.server.MinecraftServer server =
                                                    ctx.getSource().method_9211();
                                            // Remnant data is reconciled against the overworld in
                                            // the same way. The reply is fixed text and says
                                            // nothing about what reconcile changed.
                                            class_3218 overworld = server.method_30002();
                                            RemnantSavedData remnant = RemnantSavedData.get(server);
                                            remnant.reconcile(overworld);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("skeletons ok"), true);
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("remnant")
                                        .executes(ctx -> spawnDebugRemnant(ctx.getSource(), "cobblemon:mewtwo", 2400L))
                                        .then(class_2170.method_9244("species", StringArgumentType.string())
                                                .executes(ctx -> spawnDebugRemnant(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "species"),
                                                        2400L))
                                                .then(class_2170.method_9244("ttlTicks", LongArgumentType.longArg(1))
                                                        .executes(ctx -> spawnDebugRemnant(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "species"),
                                                                LongArgumentType.getLong(ctx, "ttlTicks"))))))
                                .then(class_2170.method_9247("weakened")
                                        .executes(ctx -> spawnDebugWeakened(ctx.getSource(), "cobblemon:mewtwo", 2400L))
                                        .then(class_2170.method_9244("species", StringArgumentType.string())
                                                .executes(ctx -> spawnDebugWeakened(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "species"),
                                                        2400L))
                                                .then(class_2170.method_9244("ttlTicks", LongArgumentType.longArg(1))
                                                        .executes(ctx -> spawnDebugWeakened(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "species"),
                                                                LongArgumentType.getLong(ctx, "ttlTicks"))))))
                                .then(class_2170.method_9247("crystal")
                                        .then(class_2170.method_9247("attune")
                                                .then(class_2170.method_9244("species", StringArgumentType.string())
                                                        .executes(ctx -> attuneHeldCrystal(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "species")))))
                                        .then(class_2170.method_9247("charge")
                                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 100))
                                                        .executes(ctx -> chargeHeldCrystal(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "amount"))))))
                                // Runtime toggle for the essence-cloud occlusion flag in
                                // EssenceRenderConfig.
                                .then(class_2170.method_9247("essence-clouds")
                                        .then(class_2170.method_9244("on", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    // This is a plain static assignment, so it takes
                                                    // effect at once for every reader of
                                                    // EssenceRenderConfig.occludeClouds in this process.
                                                    // The reply builds its text from the argument and
                                                    // does not read the field back.
                                                    boolean on = BoolArgumentType.getBool(ctx, "on");
                                                    net.galvalor.brecher_hyperspace_rifts.config
                                                            .EssenceRenderConfig.occludeClouds = on;
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470("[debug] essence cloud-occlusion "
                                                                    + "(depth-write nucleus+motes) = " + on),
                                                            true);
                                                    return 1;
                                                })))
                                // Combat diagnostics: a snapshot of the ledger, gates and active
                                // raids, or a toggle for the diagnostics ledger.
                                .then(class_2170.method_9247("combat")
                                        .executes(ctx -> doCombatSnapshot(ctx.getSource()))
                                        .then(class_2170.method_9244("on", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    // The flag is handed to the command state's
                                                    // combatDiagnostics setter. The ON/OFF text in the
                                                    // reply comes from the argument, not from reading
                                                    // the ledger state back.
                                                    boolean on = BoolArgumentType.getBool(ctx, "on");
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .commands()
                                                            .combatDiagnostics(on);
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470(
                                                                    "[debug] combat diagnostics ledger [bhr-diag/*] = "
                                                                            + (on ? "ON (INFO to server log)" : "OFF")),
                                                            true);
                                                    return 1;
                                                })))
                                // Read-only sim inspection, written to the server log.
                                .then(class_2170.method_9247("siminspect")
                                        .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                                .executes(ctx -> doSimInspect(ctx.getSource(),
                                                        class_5242.method_27645(ctx, "raidId"),
                                                        null))
                                                .then(class_2170.method_9244("battleId", class_5242.method_27643())
                                                        .executes(ctx -> doSimInspect(ctx.getSource(),
                                                                class_5242.method_27645(ctx, "raidId"),
                                                                class_5242.method_27645(ctx, "battleId"))))))
                                // Development helper that triggers a battle-effect fixture on an
                                // explicit raid, optionally on one of its battles.
                                .then(class_2170.method_9247("feature-effect")
                                        .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                                .then(class_2170.method_9244("kind", StringArgumentType.word())
                                                        .suggests(FEATURE_EFFECT_SUGGESTIONS)
                                                        .executes(ctx -> DevelopmentBattleEffectFixture.trigger(
                                                                ctx.getSource(), class_5242.method_27645(ctx, "raidId"),
                                                                StringArgumentType.getString(ctx, "kind"), null))
                                                        .then(class_2170.method_9244("battleId", class_5242.method_27643())
                                                                .executes(ctx -> DevelopmentBattleEffectFixture.trigger(
                                                                        ctx.getSource(), class_5242.method_27645(ctx, "raidId"),
                                                                        StringArgumentType.getString(ctx, "kind"),
                                                                        class_5242.method_27645(ctx, "battleId")))))))
                                // Raid debug commands (server-side smoke testing)
                                .then(class_2170.method_9247("allocate-raid")
                                        .executes(ctx -> {
                                            // `allocate-raid` creates a full raid through the raid
                                            // factory, with a random id and a fixed test species.
                                            // `allocate`, by contrast, only leases a region. Here
                                            // the raid world is checked before the caller is
                                            // resolved.
                                            net.minecraft.server.MinecraftServer server = ctx.getSource().method_9211();
                                            class_3218 raidLevel = BrecherDimensions.getRaidLevel(server);
                                            if (raidLevel == null) {
                                                ctx.getSource().method_9213(class_2561.method_43470("raid world not loaded"));
                                                return 0;
                                            }
                                            class_3222 player = ctx.getSource().method_9207();
                                            // A fresh random raid id is used, so every run creates
                                            // a separate raid and a separate lease.
                                            UUID raidId = UUID.randomUUID();
                                            class_2960 testSpecies = class_2960.method_60655("cobblemon", "mewtwo");
                                            java.util.Optional<net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance> instOpt =
                                                    ServerRuntimeContexts.require(server)
                                                            .raidFactory()
                                                            .create(raidLevel, raidId, testSpecies, 100f, 5);
                                            // An empty result from create is reported as either
                                            // region exhaustion or shutdown, because the handler
                                            // cannot tell which of the two it was.
                                            if (instOpt.isEmpty()) {
                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                        "allocate-raid failed: MAX_REGIONS exhausted or stopping"));
                                                return 0;
                                            }
                                            net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance inst = instOpt.get();
                                            // The caller joins the raid straight after creation,
                                            // so the state shown in the reply is the state once
                                            // that player has been added.
                                            inst.addPlayer(player, 100f);
                                            // The region index is read from the lease held under
                                            // the raid id. A reply of -1 means no lease was found
                                            // under that id.
                                            int idx = ServerRuntimeContexts.require(server)
                                                    .regions()
                                                    .index(raidId)
                                                    .orElse(-1);
                                            // The active count comes from the persisted
                                            // RaidSavedData rather than the runtime registry, so
                                            // the reply shows the saved view of active raids.
                                            int activeCount = net.galvalor.brecher_hyperspace_rifts.persistence
                                                    .RaidSavedData.get(server).activeRaidCount();
                                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                            "[S6] allocated raid raidId=" + raidId +
                                                            " regionIndex=" + idx +
                                                            " state=" + inst.state() +
                                                            " activeRaidCount=" + activeCount),
                                                    true);
                                            return 1;
                                        }))
                                .then(class_2170.method_9247("damage")
                                        .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                                .then(class_2170.method_9244("amount", FloatArgumentType.floatArg(0f))
                                                        .executes(ctx -> {
                                                            // `damage` applies a non-negative amount to the
                                                            // raid's shared pool, then reports the pool and
                                                            // whether the raid has reached CLOSED. Because the
                                                            // argument accepts 0, an amount of 0 is a valid
                                                            // input.
                                                            net.minecraft.server.MinecraftServer server =
                                                                    ctx.getSource().method_9211();
                                                            UUID raidId = class_5242.method_27645(ctx, "raidId");
                                                            float amount = FloatArgumentType.getFloat(ctx, "amount");
                                                            java.util.Optional<net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance> instOpt =
                                                                    ServerRuntimeContexts.require(server).raids().active(raidId);
                                                            if (instOpt.isEmpty()) {
                                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                                        "No active raid for id " + raidId));
                                                                return 0;
                                                            }
                                                            net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance inst = instOpt.get();
                                                            class_3222 player = ctx.getSource().method_9207();
                                                            // The caller is passed in as the player dealing the
                                                            // damage. Health and state are read only after the
                                                            // call, so the reply shows its effect; a hit that
                                                            // empties the pool would show closed=true if that
                                                            // moves the raid to CLOSED.
                                                            inst.applyBossDamage(amount, player);
                                                            float hp = inst.sharedCurrentHealth();
                                                            boolean closed = inst.state() ==
                                                                    net.galvalor.brecher_hyperspace_rifts.raid.RaidLifecycleState.CLOSED;
                                                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                                            "[S6] damage applied amount=" + amount +
                                                                            " sharedHP=" + hp +
                                                                            " closed=" + closed),
                                                                    true);
                                                            return 1;
                                                        }))))
                                .then(class_2170.method_9247("close-raid")
                                        .then(class_2170.method_9244("raidId", class_5242.method_27643())
                                                .executes(ctx -> {
                                                    // `close-raid` finishes an active raid with ABORTED
                                                    // and the reason "debug", then checks what the
                                                    // registry and saved data say afterwards.
                                                    net.minecraft.server.MinecraftServer server =
                                                            ctx.getSource().method_9211();
                                                    UUID raidId = class_5242.method_27645(ctx, "raidId");
                                                    net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry raids =
                                                            ServerRuntimeContexts.require(server).raids();
                                                    java.util.Optional<net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance> instOpt =
                                                            raids.active(raidId);
                                                    if (instOpt.isEmpty()) {
                                                        ctx.getSource().method_9213(class_2561.method_43470(
                                                                "No active raid for id " + raidId));
                                                        return 0;
                                                    }
                                                    instOpt.get().completeRaid(
                                                            net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome.ABORTED,
                                                            "debug");
                                                    // The registry is queried again after completeRaid,
                                                    // so removedFromActive tells whether completion
                                                    // actually took the raid out of the active set.
                                                    boolean removed = raids.active(raidId).isEmpty();
                                                    int activeCount = net.galvalor.brecher_hyperspace_rifts.persistence
                                                            .RaidSavedData.get(server).activeRaidCount();
                                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                                    "[S6] close-raid raidId=" + raidId +
                                                                    " removedFromActive=" + removed +
                                                                    " activeRaidCount=" + activeCount),
                                                            true);
                                                    return 1;
                                                })))
                                // Enable/disable the desync detection log.
                                .then(class_2170.method_9247("desync")
                                        .then(class_2170.method_9247("on")
                                                .executes(ctx -> {
                                                    // Switches on the desync log of the raid debug
                                                    // service. The reply is fixed text and is not read
                                                    // back from the service.
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .raidDebug()
                                                            .setDesyncLogEnabled(true);
                                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                            "[S7] desync log ENABLED"), true);
                                                    return 1;
                                                }))
                                        .then(class_2170.method_9247("off")
                                                .executes(ctx -> {
                                                    // The mirror of `desync on`: the same setter
                                                    // receives false.
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .raidDebug()
                                                            .setDesyncLogEnabled(false);
                                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                            "[S7] desync log DISABLED"), true);
                                                    return 1;
                                                })))
                        ))
                        // ---- Rift lifecycle debug commands -------------
                        .then(RiftCommandRegistrar.branch(branch -> branch
                                // A player source spawns at the player's standing block in the
                                // player's level; an explicit pos uses the source's level.
                                // Without `force` the ambient placement rules apply; the
                                // unloaded-chunk check always applies.
                                .then(class_2170.method_9247("spawn")
                                        .then(class_2170.method_9244("tier", StringArgumentType.word())
                                                .suggests(TIER_SUGGESTIONS)
                                                // Player @ stand position.
                                                .executes(ctx -> {
                                                    // resolveTier has already sent the error message
                                                    // when it returns null, so the handler only has to
                                                    // return 0.
                                                    RiftTier tier = resolveTier(ctx.getSource(),
                                                            StringArgumentType.getString(ctx, "tier"));
                                                    if (tier == null) {
                                                        return 0;
                                                    }
                                                    // A null position selects the caller's standing
                                                    // block in the caller's level, and false keeps the
                                                    // ambient placement rules in force.
                                                    return doSpawn(ctx.getSource(), tier, null, false);
                                                })
                                                .then(class_2170.method_9247("force")
                                                        .requires(s -> s.method_9259(4))
                                                        .executes(ctx -> {
                                                            // Same as the plain form except that force skips the
                                                            // ambient placement rules. The loaded-chunk check
                                                            // and the existing-rift check in doSpawn still
                                                            // apply.
                                                            RiftTier tier = resolveTier(
                                                                    ctx.getSource(),
                                                                    StringArgumentType.getString(ctx, "tier"));
                                                            if (tier == null) {
                                                                return 0;
                                                            }
                                                            return doSpawn(
                                                                    ctx.getSource(), tier, null, true);
                                                        }))
                                                // Explicit position: BlockPos argument
                                                // (level from the source).
                                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                                        .executes(ctx -> {
                                                            // Explicit-position form: the tier is resolved
                                                            // first, so an unknown tier is reported before the
                                                            // position argument is read.
                                                            RiftTier tier = resolveTier(ctx.getSource(),
                                                                    StringArgumentType.getString(ctx, "tier"));
                                                            if (tier == null) {
                                                                return 0;
                                                            }
                                                            // The position comes from the "pos" argument through
                                                            // class_2262.method_48299 and is used in the
                                                            // source's own level.
                                                            class_2338 pos =
                                                                    class_2262.method_48299(ctx, "pos");
                                                            return doSpawn(
                                                                    ctx.getSource(), tier, pos, false);
                                                        })
                                                        .then(class_2170.method_9247("force")
                                                                .requires(s -> s.method_9259(4))
                                                                .executes(ctx -> {
                                                                    // Force combined with an explicit position: both the
                                                                    // level 4 requirement and the position argument
                                                                    // apply.
                                                                    RiftTier tier = resolveTier(
                                                                            ctx.getSource(),
                                                                            StringArgumentType.getString(
                                                                                    ctx, "tier"));
                                                                    if (tier == null) {
                                                                        return 0;
                                                                    }
                                                                    class_2338 pos = class_2262
                                                                            .method_48299(ctx, "pos");
                                                                    return doSpawn(
                                                                            ctx.getSource(),
                                                                            tier,
                                                                            pos,
                                                                            true);
                                                                })))))
                                // Drive a rift to an arbitrary state through its block entity,
                                // then report the stored state and the block's ACTIVE property.
                                .then(PermissionFourCommandRegistrar.branch("transition", transition -> transition
                                        .then(class_2170.method_9244("riftId", class_5242.method_27643())
                                                .then(class_2170.method_9244("state", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            // `transition` drives one rift, looked up by id,
                                                            // into any lifecycle state through its block entity.
                                                            // All lookups go through the saved rift index.
                                                            net.minecraft.server.MinecraftServer server =
                                                                    ctx.getSource().method_9211();
                                                            UUID riftId = class_5242.method_27645(ctx, "riftId");
                                                            String stateStr =
                                                                    StringArgumentType.getString(ctx, "state");
                                                            RiftLifecycleState targetState;
                                                            try {
                                                                // byId throws IllegalArgumentException for a state
                                                                // name it does not know, and that is turned into a
                                                                // failure message here.
                                                                targetState = RiftLifecycleState.byId(stateStr);
                                                            } catch (IllegalArgumentException e) {
                                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                                        "[S11] unknown state: " + stateStr));
                                                                return 0;
                                                            }
                                                            // The saved index supplies the rift's dimension and
                                                            // block position. The block entity at that position
                                                            // must then be loaded for the transition to happen.
                                                            RiftSavedData riftData =
                                                                    RiftSavedData.get(server);
                                                            RiftSavedData.RiftRecord rec =
                                                                    riftData.get(riftId);
                                                            if (rec == null) {
                                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                                        "[S11] no record for riftId="
                                                                                + riftId));
                                                                return 0;
                                                            }
                                                            // A dimension that is not loaded yields null, which
                                                            // is reported as a failure.
                                                            class_3218 level =
                                                                    server.method_3847(rec.dimensionKey());
                                                            if (level == null) {
                                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                                        "[S11] dimension not loaded for riftId="
                                                                                + riftId));
                                                                return 0;
                                                            }
                                                            class_2586 blockEntity =
                                                                    level.method_8321(rec.blockPos());
                                                            // Only a loaded RiftBlockEntity can be driven.
                                                            // Otherwise the failure message shows the state the
                                                            // index still records, so the operator can see what
                                                            // the saved data holds.
                                                            if (blockEntity instanceof RiftBlockEntity rbe) {
                                                                rbe.transitionTo(
                                                                        targetState, "DEBUG");
                                                                // Re-read after the transition so the
                                                                // message reports the resulting record
                                                                // ("removed" if it is gone) and block.
                                                                RiftSavedData.RiftRecord updated =
                                                                        riftData.get(riftId);
                                                                // method_28500 returns an Optional holding the
                                                                // ACTIVE property. orElse(false) together with
                                                                // Boolean.TRUE.equals makes a block state without
                                                                // that property read as false.
                                                                boolean blockActive = Boolean.TRUE.equals(
                                                                        level.method_8320(rec.blockPos())
                                                                                .method_28500(RiftBlock.ACTIVE)
                                                                                .orElse(false));
                                                                String stateNow =
                                                                        updated != null
                                                                                ? updated.state()
                                                                                        .id()
                                                                                : "removed";
                                                                ctx.getSource().method_9226(
                                                                        () -> class_2561.method_43470(
                                                                                "[S11] transition riftId="
                                                                                        + riftId
                                                                                        + " -> "
                                                                                        + targetState.id()
                                                                                        + " state=" + stateNow
                                                                                        + " blockACTIVE="
                                                                                        + blockActive),
                                                                        true);
                                                                return 1;
                                                            }
                                                            ctx.getSource().method_9213(class_2561.method_43470(
                                                                    "[S11] BE not loaded at "
                                                                            + rec.blockPos()
                                                                            + " (index state="
                                                                            + rec.state().id()
                                                                            + ")"));
                                                            return 0;
                                                        })))))
                                // Shortcut for a transition to ACTIVE_INCURSION.
                                .then(PermissionFourCommandRegistrar.branch("setactive", setactive -> setactive
                                        .then(class_2170.method_9244("riftId", class_5242.method_27643())
                                                .executes(ctx -> {
                                                    // `setactive` is the same lookup chain as
                                                    // transition, with the target fixed to
                                                    // ACTIVE_INCURSION.
                                                    net.minecraft.server.MinecraftServer server =
                                                            ctx.getSource().method_9211();
                                                    UUID riftId = class_5242.method_27645(ctx, "riftId");
                                                    RiftSavedData riftData = RiftSavedData.get(server);
                                                    RiftSavedData.RiftRecord rec = riftData.get(riftId);
                                                    if (rec == null) {
                                                        ctx.getSource().method_9213(class_2561.method_43470(
                                                                "[S11] no record for riftId="
                                                                        + riftId));
                                                        return 0;
                                                    }
                                                    class_3218 level =
                                                            server.method_3847(rec.dimensionKey());
                                                    // An unloaded dimension falls through to the same
                                                    // "BE not loaded" failure as a missing block entity,
                                                    // so the message does not say which of the two
                                                    // happened.
                                                    if (level != null) {
                                                        class_2586 blockEntity =
                                                                level.method_8321(rec.blockPos());
                                                        if (blockEntity instanceof RiftBlockEntity rbe) {
                                                            rbe.transitionTo(
                                                                    RiftLifecycleState.ACTIVE_INCURSION,
                                                                    "DEBUG");
                                                            // The ACTIVE property is read after the transition,
                                                            // so the reply shows whether the block state
                                                            // followed the new lifecycle state.
                                                            boolean blockActive = Boolean.TRUE.equals(
                                                                    level.method_8320(rec.blockPos())
                                                                            .method_28500(
                                                                                    RiftBlock.ACTIVE)
                                                                            .orElse(false));
                                                            ctx.getSource().method_9226(
                                                                    () -> class_2561.method_43470(
                                                                            "[S11] setactive riftId="
                                                                                    + riftId
                                                                                    + " blockACTIVE="
                                                                                    + blockActive),
                                                                    true);
                                                            return 1;
                                                        }
                                                    }
                                                    ctx.getSource().method_9213(class_2561.method_43470(
                                                            "[S11] BE not loaded for riftId="
                                                                    + riftId));
                                                    return 0;
                                                }))))
                                // Dump in-memory rift index summary.
                                .then(class_2170.method_9247("dump")
                                        .executes(ctx -> {
                                            // The command's result is the rift count rather than
                                            // 1, so an empty index returns 0 even though nothing
                                            // went wrong.
                                            net.minecraft.server.MinecraftServer server =
                                                    ctx.getSource().method_9211();
                                            RiftSavedData riftData = RiftSavedData.get(server);
                                            int count = riftData.riftCount();
                                            StringBuilder sb = new StringBuilder(
                                                    "[S11] riftCount=" + count);
                                            // Prints one line per record from the snapshot: id,
                                            // state, tier, both expiry values and the block
                                            // position.
                                            for (RiftSavedData.RiftRecord r : riftData.snapshot()) {
                                                sb.append("\n  ").append(r.riftId())
                                                  .append(" state=").append(r.state().id())
                                                  .append(" tier=").append(r.tier().id())
                                                  .append(" lifecycleExpiry=").append(r.lifecycleExpiry())
                                                  .append(" cooldownExpiry=").append(r.cooldownExpiry())
                                                  .append(" @").append(r.blockPos());
                                            }
                                            String msg = sb.toString();
                                            ctx.getSource().method_9226(() -> class_2561.method_43470(msg), true);
                                            return count;
                                        }))
                                // Force a reconcile of the rift index against the overworld.
                                .then(class_2170.method_9247("reconcile")
                                        .executes(ctx -> {
                                            // After reconciling against the overworld, the count
                                            // is read again and returned as the result, so the
                                            // result reflects anything reconcile removed.
                                            net.minecraft.server.MinecraftServer server =
                                                    ctx.getSource().method_9211();
                                            RiftSavedData riftData = RiftSavedData.get(server);
                                            class_3218 overworld = server.method_30002();
                                            riftData.reconcile(overworld);
                                            int count = riftData.riftCount();
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470(
                                                            "[S11] reconcile done; riftCount=" + count),
                                                    true);
                                            return count;
                                        }))
                                // Replace the live-incursion query used to detect orphan rifts
                                // with a constant answer.
                                .then(PermissionFourCommandRegistrar.branch("orphanhook", orphanhook -> orphanhook
                                        .then(class_2170.method_9247("true")
                                                .executes(ctx -> {
                                                    // Replaces the rift service's live-incursion query
                                                    // with a lambda that always answers true, so every
                                                    // rift counts as having a live incursion. This
                                                    // handler offers no way to restore the previous
                                                    // query other than calling orphanhook again.
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .rifts()
                                                            .liveIncursionQuery(id -> true);
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470(
                                                                    "[S11] INCURSION_LOOKUP_HOOK = true (every rift has a live incursion)"),
                                                            true);
                                                    return 1;
                                                }))
                                        .then(class_2170.method_9247("false")
                                                .executes(ctx -> {
                                                    // The constant-false version: every rift is treated
                                                    // as having no live incursion, which the reply
                                                    // describes as every ACTIVE rift being an orphan.
                                                    ServerRuntimeContexts.require(ctx.getSource().method_9211())
                                                            .rifts()
                                                            .liveIncursionQuery(id -> false);
                                                    ctx.getSource().method_9226(
                                                            () -> class_2561.method_43470(
                                                                    "[S11] INCURSION_LOOKUP_HOOK = false (every ACTIVE rift is an orphan)"),
                                                            true);
                                                    return 1;
                                                })))))));
    }

    /**
     * No instances are ever made; everything is static and reached through register or the public
     * stop hooks.
     */
    private BrecherHyperspaceRiftsCommands() {}

    /**
     * Resolves a tier token (id or 1-5 shorthand). Reports the failure to the source and
     * returns null on invalid input; callers short-circuit on null.
     */
    @org.jetbrains.annotations.Nullable
    private static RiftTier resolveTier(class_2168 src, String tierStr) {
        try {
            // byIdOrNumber accepts either an id or its number, and IllegalArgumentException is the
            // only exception caught here. Any other exception propagates to the command
            // dispatcher.
            return RiftTier.byIdOrNumber(tierStr);
        } catch (IllegalArgumentException e) {
            src.method_9213(class_2561.method_43470(
                    "[S21] unknown tier: " + tierStr
                            + " (valid: fading/stable/unstable/volatile/chaotic or 1-5)"));
            return null;
        }
    }

    /**
     * Places one rift block and initialises it via {@code initSpawned}. {@code explicitPos}
     * null = the player's standing block in the player's level; non-null = the source's
     * level at that position.
     *
     * <p>Unless {@code force} is set, the ambient rift placement rules are checked first.
     * The target chunk must be loaded either way. A failed initialisation removes the
     * placed block again.
     */
    private static int doSpawn(
            class_2168 src,
            RiftTier tier,
            @Nullable class_2338 explicitPos,
            boolean force) {
        // The try wraps the whole body so that a CommandSyntaxException raised inside it, such as
        // one from resolving the calling player, becomes a failure message and a return of 0.
        try {
        MinecraftServer server = src.method_9211();
        class_3218 level;
        class_2338 pos;
        // An explicit position is used as given, in the source's level. A player is only needed
        // when no position is passed.
        if (explicitPos != null) {
            level = src.method_9225();
            pos = explicitPos;
        } else {
            class_3222 player = src.method_9207();
            level = player.method_51469();
            pos = player.method_24515();
        }
        // This check runs first and even under force, because placing the block and reading the
        // block entity below both need the chunk to be loaded.
        if (!level.method_22340(pos)) {
            src.method_9213(class_2561.method_43470("[S21] target chunk not loaded @ " + pos));
            return 0;
        }
        // The ambient rules run only without force. When they fail, their own description is sent
        // to the caller together with the position.
        if (!force) {
            java.util.Optional<RiftPlannerService.PlacementFailure> failure =
                    RiftPlannerService.checkAmbientRiftPlacement(level, pos);
            if (failure.isPresent()) {
                src.method_9213(class_2561.method_43470(
                        "[S21] placement rejected: " + failure.get().description() + " @ " + pos));
                return 0;
            }
        }
        // An existing rift is never overwritten, with or without force, so a repeated spawn at the
        // same spot cannot replace that rift's block entity and id.
        if (level.method_8320(pos).method_27852(ModRegistries.RIFT_BLOCK.get())) {
            src.method_9213(class_2561.method_43470("[S21] target already contains a rift @ " + pos));
            return 0;
        }
        // A false return from setting the block means nothing was placed, so this early return has
        // nothing to clean up.
        if (!level.method_8652(
                pos, ModRegistries.RIFT_BLOCK.get().method_9564(), 3)) {
            src.method_9213(class_2561.method_43470(
                    "[S21] spawn failed: block placement was rejected @ " + pos));
            return 0;
        }
        // A fresh random id. After initialisation it also serves as the check that the block
        // entity really took it.
        java.util.UUID riftId = java.util.UUID.randomUUID();
        if (level.method_8321(pos) instanceof RiftBlockEntity rbe) {
            try {
                // initSpawned receives the new id, the tier and a long drawn from the level's
                // random source.
                rbe.initSpawned(riftId, tier, level.method_8409().method_43055());
            } catch (RuntimeException initializationFailure) {
                // The block placed above is removed again, so a failed initialisation leaves no
                // half-built rift behind. The cause is written to the server log while the caller
                // gets a short message.
                level.method_8650(pos, false);
                Constants.LOG.error(
                        "[S21] command-spawn RiftBlockEntity initialization threw at {}", pos, initializationFailure);
                src.method_9213(class_2561.method_43470(
                        "[S21] spawn failed: RiftBlockEntity initialization threw @ " + pos));
                return 0;
            }
            // If the block entity does not report the id that was just passed in, initialisation
            // is treated as failed and the block is removed, the same as in the exception case.
            if (!riftId.equals(rbe.riftId())) {
                level.method_8650(pos, false);
                src.method_9213(class_2561.method_43470(
                        "[S21] spawn failed: RiftBlockEntity initialization failed @ " + pos));
                return 0;
            }
            // These are copies for the feedback lambda. pos is assigned in both branches above, so
            // it is not effectively final and cannot be captured directly.
            java.util.UUID fid = riftId;
            class_2338 fpos = pos;
            boolean ff = force;
            src.method_9226(
                    () -> class_2561.method_43470("[S21] spawned rift riftId=" + fid
                            + " tier=" + tier.id() + " @ " + fpos + " (force=" + ff + ")"),
                    true);
            return 1;
        }
        // The block was set, but the position holds no RiftBlockEntity, so the block is removed
        // and the spawn is reported as failed.
        level.method_8650(pos, false);
        src.method_9213(class_2561.method_43470("[S21] spawn failed: no RiftBlockEntity at " + pos));
        return 0;
        } catch (CommandSyntaxException e) {
            src.method_9213(class_2561.method_43470("[S21] " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Combat diagnostics snapshot: the ledger state and feature gates, then per active raid
     * its pool, shields, boss boosts, push-tax, anomalies, cheers and facets. Read-only.
     */
    private static int doCombatSnapshot(class_2168 src) {
        // The feature posture is read once and reused for the gate summary and for the per-raid
        // flags below.
        net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot.FeaturePosture features =
                ServerRuntimeContexts.require(src.method_9211()).config().features();
        src.method_9226(() -> class_2561.method_43470(
                "§6[combat-diag]§r ledger=" + (CombatDiag.enabled() ? "§aON§r" : "§7OFF§r")
                        + "  gates: " + CombatDiag.gateSummary(features)), false);

        // With no active raids the report ends after the header line, still returning 1.
        Map<UUID, BrecherRaidInstance> raids = ServerRuntimeContexts.require(src.method_9211()).raids().activeView();
        if (raids.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("  (no active raids)"), false);
            return 1;
        }
        // These two gates only decide whether the red NOT-applied notes appear. They do not change
        // any figure shown.
        final boolean origination = features.showdownOrigination();
        final boolean facetBoosts = features.facetPlayerBoosts();
        for (BrecherRaidInstance raid : raids.values()) {
            float cur = raid.sharedCurrentHealth();
            float max = raid.sharedMaxHealth();
            // Percentage of the shared pool, guarded against a zero maximum: 750 of 1000 gives
            // round(75.0) = 75, and a maximum of 0 shows 0%.
            int pct = max > 0 ? Math.round((cur / max) * 100f) : 0;
            src.method_9226(() -> class_2561.method_43470(String.format(
                    "  raid %s  pool %.0f/%.0f (%d%%)  shields %d/%d  peakTurn %d",
                    CombatDiag.id8(raid.raidId()), cur, max, pct,
                    raid.shieldsRemaining(), raid.shieldsTotal(), raid.peakBattleTurn())), false);

            // Boss boost stages, flagged as not applied while SHOWDOWN_ORIGINATION is off.
            Map<String, Integer> boosts = raid.bossBoostStagesView();
            // The warning is appended only when origination is off and there are boosts to flag.
            // An empty map shows {} with no note.
            String boostLine = "    boss boosts: " + (boosts.isEmpty() ? "{}" : boosts.toString())
                    + (origination || boosts.isEmpty() ? "" : "  §c<- NOT applied (SHOWDOWN_ORIGINATION off)§r");
            src.method_9226(() -> class_2561.method_43470(boostLine), false);

            // Push-tax gets its note only for a positive stage count while origination is off. For
            // example, 2 stages with it off reads "2 stage(s) on ATK+SPA" followed by the
            // computed-only note.
            int tax = raid.pushTaxStages();
            String taxLine = "    push-tax: " + tax + " stage(s) on ATK+SPA"
                    + ((tax <= 0 || origination) ? "" : "  §c<- computed only (SHOWDOWN_ORIGINATION off)§r");
            src.method_9226(() -> class_2561.method_43470(taxLine), false);

            // A raid with no anomaly session and a raid whose session has no active anomalies both
            // show (none). Otherwise the session's ids list is printed.
            AnomalySession sess =
                    raid.anomalySession().orElse(null);
            String anomLine = "    anomalies: "
                    + (sess == null || sess.active().isEmpty() ? "(none)" : sess.ids().toString());
            src.method_9226(() -> class_2561.method_43470(anomLine), false);

            // Cheers spent per player, plus the per-player cap.
            StringBuilder cheers = new StringBuilder();
            // Each entry is printed as the short id, a colon and the count, followed by a space.
            // The trailing space is trimmed when the line is built.
            Map<UUID, Integer> used = raid.cheersUsedView();
            if (used.isEmpty()) {
                cheers.append("(none used)");
            } else {
                used.forEach((id, n) -> cheers.append(CombatDiag.id8(id)).append(":").append(n).append(" "));
            }
            String cheerLine = "    cheers: " + cheers.toString().trim() + "  (max " + raid.maxCheers() + "/player)";
            src.method_9226(() -> class_2561.method_43470(cheerLine), false);

            // Active facets of the raid's incursion and the player boosts they aggregate to;
            // a facet session that fails to build leaves the boosts empty.
            List<String> facetIds = List.of();
            Map<String, Integer> facetAgg = Map.of();
            // Facets are only looked up for raids tied to an incursion that the registry still
            // returns. Every other raid shows (none) and an empty boost map.
            UUID incId = raid.incursionId();
            if (incId != null) {
                BrecherIncursionInstance inst =
                        ServerRuntimeContexts.require(src.method_9211())
                                .incursions()
                                .byId(incId)
                                .orElse(null);
                if (inst != null) {
                    facetIds = inst.activeFacetIds();
                    try {
                        FacetSession sess2 = FacetSession.of(facetIds);
                        facetAgg = sess2.aggregatePlayerStatBoosts();
                    } catch (Throwable ignored) {
                    }
                }
            }
            // The facet note appears only when FACET_PLAYER_BOOSTS is off and the aggregate is
            // non-empty, mirroring the boss-boost rule above.
            String facetLine = "    facets: " + (facetIds.isEmpty() ? "(none)" : facetIds.toString())
                    + "  -> player boosts " + (facetAgg.isEmpty() ? "{}" : facetAgg.toString())
                    + (facetBoosts
                            ? ""
                            : (facetAgg.isEmpty() ? "" : "  §c<- NOT applied (FACET_PLAYER_BOOSTS off)§r"));
            src.method_9226(() -> class_2561.method_43470(facetLine), false);
        }
        return 1;
    }

    /**
     * Read-only sim inspection: asks the raid's showdown effects to log one active battle
     * (if a battle id is given, it must be one of the raid's active battles) or all of them.
     * The nonce in the chat line matches the nonce on the log lines.
     */
    private static int doSimInspect(class_2168 src, UUID raidId, UUID battleId) {
        Optional<BrecherRaidInstance> instOpt =
                ServerRuntimeContexts.require(src.method_9211()).raids().active(raidId);
        if (instOpt.isEmpty()) {
            src.method_9213(class_2561.method_43470("No active raid for id " + raidId));
            return 0;
        }
        BrecherRaidInstance inst = instOpt.get();
        // Each call takes a new nonce from the command state, so a chat reply can be matched to
        // exactly the probe lines it caused in the server log.
        final String nonce = Long.toString(ServerRuntimeContexts.require(src.method_9211())
                                                   .commands()
                                                   .nextDebugNonce());
        final String raid8 = CombatDiag.id8(raidId);
        // Membership is checked before any probe runs, so an unknown battle id causes no logging
        // at all.
        Set<UUID> ids = inst.activeBattleIds();
        if (battleId != null) {
            // Only a current active battle of this raid can be inspected.
            if (!ids.contains(battleId)) {
                src.method_9213(class_2561.method_43470("battle " + battleId
                        + " is not an active battle of raid " + raid8
                        + " (" + ids.size() + " active)"));
                return 0;
            }
            // probeBattle logs this one battle to the server log; only the pointer to that log
            // goes to chat.
            inst.showdownEffects().probeBattle(battleId, nonce);
            src.method_9226(() -> class_2561.method_43470("§6[siminspect]§r nonce=" + nonce
                    + " raid=" + raid8 + " -> 1 battle; read §e[bhr-probe/sim] nonce=" + nonce
                    + "§r in the server log"), false);
            return 1;
        }
        // No active battles is not an error: no player is in battle yet.
        if (ids.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§6[siminspect]§r raid " + raid8
                    + " has no active battles (no player in-battle yet)"), false);
            return 1;
        }
        // probeSim covers every active battle. The count in the reply is the size of the set read
        // before the probe.
        inst.showdownEffects().probeSim(nonce);
        final int k = ids.size();
        src.method_9226(() -> class_2561.method_43470("§6[siminspect]§r nonce=" + nonce
                + " raid=" + raid8 + " -> " + k
                + " battle(s); read §e[bhr-probe/sim] nonce=" + nonce + "§r in the server log"), false);
        return 1;
    }

    /**
     * Reports a tier's health multiplier and boss level band, and the min/avg/max health pool
     * over the tier's registered bosses with a known base HP for the given player count.
     */
    private static int doHpReport(class_2168 src, String tierStr, int players) {
        RiftTier tier = resolveTier(src, tierStr);
        if (tier == null) {
            return 0;
        }
        // Species and base HP come from the live encounter registry. The tier profile, however,
        // comes from RiftTierProfiles.defaultFor rather than from the runtime content.
        WorldBossRegistry registry = ServerRuntimeContexts.require(src.method_9211()).content().encounters().registry();
        RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
        // The boss level shown is the midpoint of the profile's level band, and the band's
        // inclusive bounds are printed alongside it.
        int levelMid = WorldBossRegistry.bandMidpointLevel(profile);
        List<BossEntry> entries = registry.forTier(tier);
        StringBuilder sb = new StringBuilder(String.format(
                "[hp] tier=%s  tierMult=x%.2f  bossLevel=%d (band %d-%d)  players=%d",
                tier.id(), profile.healthMulti(), levelMid,
                profile.levelBand().minInclusive(), profile.levelBand().maxInclusive(),
                players));
        // MAX_VALUE marks that no pool has been seen yet, so the first pool always becomes the
        // minimum. It is printed as 0 if no species qualified.
        int minPool = Integer.MAX_VALUE;
        int maxPool = 0;
        long totalPool = 0;
        int hits = 0;
        for (BossEntry e : entries) {
            // Species with no known base HP are skipped entirely and do not count towards the
            // species total or the average.
            OptionalInt anchorHpOpt = registry.baseHpOf(e.species());
            if (anchorHpOpt.isEmpty()) {
                continue;
            }
            int anchorHp = anchorHpOpt.getAsInt();
            // Each pool is the registry's max-health result for this base HP, profile, entry and
            // player count, rounded to an int. Pools of 1000 and 1500 give min 1000, avg 1250.0
            // and max 1500.
            int pool = Math.round(WorldBossRegistry.computeMaxHealth(anchorHp, profile, e, players));
            minPool = Math.min(minPool, pool);
            maxPool = Math.max(maxPool, pool);
            totalPool += pool;
            hits++;
        }
        // The "no registered bosses" line depends on the entry list, not on hits. A tier whose
        // bosses all lack a base HP therefore prints species=0 with min, avg and max all 0.
        if (entries.isEmpty()) {
            sb.append("\n  (no registered bosses for this tier)");
        } else {
            sb.append(String.format(
                    "\n  aggregate: species=%d pool[min=%d avg=%.1f max=%d]",
                    hits, minPool == Integer.MAX_VALUE ? 0 : minPool,
                    hits == 0 ? 0.0 : (double) totalPool / (double) hits, maxPool));
        }
        sb.append("\n  use 'debug roster <species>' for generated classification and effective tuning");
        String msg = sb.toString();
        src.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    /**
     * Without a species, prints the number of registered species, then one line per tier with its
     * total entry count and the size of each role's filtered pool. With a species, it parses the
     * id, looks up the registered entry and prints its tuning, adding the generated classification
     * when the registry has one. It returns 0 only for an unparsable id or a species with no
     * entry.
     */
    private static int doRosterReport(class_2168 src, @Nullable String speciesText) {
        EncounterContentSnapshot content = ServerRuntimeContexts.require(src.method_9211()).content().encounters();
        WorldBossRegistry registry = content.registry();
        if (speciesText == null) {
            // Role pool sizes are counted per role with roleFilteredPool, so they are listed
            // separately from the tier total and are not derived from it.
            StringBuilder summary = new StringBuilder("[roster] species=").append(registry.allSpecies().size());
            for (RiftTier tier : RiftTier.values()) {
                summary.append("\n  ")
                        .append(tier.id())
                        .append(": total=")
                        .append(registry.forTier(tier).size());
                for (BossRole role : BossRole.values()) {
                    summary.append(' ')
                            .append(role.name().toLowerCase(Locale.ROOT))
                            .append('=')
                            .append(registry.roleFilteredPool(tier, role).size());
                }
            }
            src.method_9226(() -> class_2561.method_43470(summary.toString()), false);
            return 1;
        }

        class_2960 id;
        try {
            // A name without a colon is placed in the cobblemon namespace, so "mewtwo" becomes
            // cobblemon:mewtwo. Text with a colon is parsed as a full id, and a parse exception is
            // caught below.
            id = speciesText.contains(":")
                    ? class_2960.method_60654(speciesText)
                    : class_2960.method_60655("cobblemon", speciesText);
        } catch (Exception invalid) {
            src.method_9213(class_2561.method_43470("[roster] invalid species id: " + speciesText));
            return 0;
        }
        // A valid id with no registry entry is reported as not registered rather than as invalid.
        BossEntry entry = registry.bySpecies(id).orElse(null);
        if (entry == null) {
            src.method_9213(class_2561.method_43470("[roster] species is not implemented/registered: " + id));
            return 0;
        }
        // The classification is optional. Without one, the detail line ends after the catch
        // fields.
        BossRosterClassification classification =
                registry.classification(id).orElse(null);
        String detail = "[roster] " + id + " tier=" + entry.tier().id()
                + " roles=" + entry.roles()
                + " weight=" + entry.weight()
                + " healthMulti=" + entry.healthMulti()
                + " multiplayerHealthMulti=" + entry.multiplayerHealthMulti()
                + " maxCatches=" + entry.maxCatches()
                + " catchRate=" + entry.catchRate()
                + " catchable=" + entry.isCatchable()
                + (classification == null ? "" : " source=" + classification.source()
                        + " bst=" + classification.bst()
                        + " competitiveTier=" + classification.competitiveTier()
                        + " provenance=" + classification.provenance()
                        + " overrideResource=" + classification.overrideResource());
        src.method_9226(() -> class_2561.method_43470(detail), false);
        return 1;
    }

    private static int projectedNativeHp(int baseHp, int level) {
        return (int) Math.floor((2.0 * baseHp + 31.0) * level / 100.0) + level + 10;
    }

    // ------------------------------------------------------------------
    // Rift arenas — preview and inspection commands. `arenas place`
    // materialises a region through BrecherRegion.placePreviewRegion and
    // teleports the operator into it; `arenas clear` (and server stop,
    // via releaseArenaPreviewOnStop) releases it.
    // ------------------------------------------------------------------

    private static final SuggestionProvider<class_2168> ARENA_ID_SUGGESTIONS = (ctx, builder) -> {
        ArenaCatalog catalog = liveArenaCatalog(ctx.getSource().method_9211());
        List<String> opts = new ArrayList<>();
        for (ArenaDefinition d : catalog.all()) {
            opts.add(d.arenaId());
        }
        return class_2172.method_9265(opts, builder);
    };

    /**
     * Pool names for `roll`: every tier id plus "convergence". rollArenaDistribution also accepts
     * tier numbers, but they are not offered here.
     */
    private static final SuggestionProvider<class_2168> ARENA_POOL_SUGGESTIONS = (ctx, builder) -> {
        List<String> opts = new ArrayList<>();
        for (RiftTier t : RiftTier.values()) {
            opts.add(t.id());
        }
        opts.add("convergence");
        return class_2172.method_9265(opts, builder);
    };

    /**
     * The three marker types are the ArenaPlacer constants, the same names placeArenaMarker lists
     * when it rejects a type.
     */
    private static final SuggestionProvider<class_2168> ARENA_MARKER_SUGGESTIONS = (ctx, builder) ->
            class_2172.method_9265(
                    List.of(ArenaPlacer.MARKER_PLAYER_SPAWN, ArenaPlacer.MARKER_BOSS_SPAWN, ArenaPlacer.MARKER_EXIT),
                    builder);
    /**
     * Kinds come from DevelopmentBattleEffectFixture.supportedKinds, evaluated on each completion
     * request.
     */
    private static final SuggestionProvider<class_2168> FEATURE_EFFECT_SUGGESTIONS =
            (ctx, builder) -> class_2172.method_9265(
                    DevelopmentBattleEffectFixture.supportedKinds(), builder);

    /**
     * The arena catalog of the live runtime content, resolved on every call so the
     * command tree built at startup never holds a stale catalog.
     */
    private static ArenaCatalog liveArenaCatalog(MinecraftServer server) {
        // The catalog is reached through the runtime's content and encounters snapshot; nothing
        // here keeps a reference to it.
        return ServerRuntimeContexts.require(server)
                .content()
                .encounters()
                .arenaCatalog();
    }

    /**
     * `arenas` (bare) — lists every catalog entry with its validation findings, without
     * allocating a region.
     */
    private static int listArenas(class_2168 src) {
        ArenaCatalog catalog = liveArenaCatalog(src.method_9211());
        // The CUSTOM_ARENAS flag is only shown in the header. Listing and validation run the same
        // way whatever its value.
        boolean customArenas = ServerRuntimeContexts.require(src.method_9211()).config().features().customArenas();
        // The server's class_3485 from method_27727 is handed to every validation report in the
        // loop.
        class_3485 manager = src.method_9211().method_27727();
        // The header picks singular or plural: 1 entry, but 0 or 2 entries.
        src.method_9226(() -> class_2561.method_43470(
                "arena catalog: " + catalog.size() + " entr" + (catalog.size() == 1 ? "y" : "ies")
                        + " (CUSTOM_ARENAS=" + customArenas + ")"), false);
        int errors = 0;
        for (ArenaDefinition def : catalog.all()) {
            errors += printArenaEntry(src, def, manager);
        }
        src.method_9226(() -> class_2561.method_43470(
                "subcommands: validate <id> | place <id> [rotation 0-3] | clear | roll <tier|convergence> [count] | marker <type>"), false);
        // Returns 0 when any entry had an ERROR finding, even though every entry is still printed.
        return errors == 0 ? 1 : 0;
    }

    /** Prints one catalog line + its validation findings; returns the ERROR count. */
    private static int printArenaEntry(class_2168 src, ArenaDefinition def,
                                        class_3485 manager) {
        // Procedural arenas show "procedural" instead of a structure, an empty tier list shows
        // "all", and the kill-plane offset is printed only when it is set.
        String line = "- " + def.arenaId() + " [" + (def.isProcedural() ? "procedural" : def.structure())
                + "] weight=" + def.weight() + " tags=" + def.tags()
                + " tiers=" + (def.tiers().isEmpty() ? "all" : def.tiers())
                + " floorLevel=" + def.floorLevel()
                + (def.killPlaneOffset() != null ? " killPlaneOffset=" + def.killPlaneOffset() : "")
                + " (" + def.provenance() + ")";
        src.method_9226(() -> class_2561.method_43470(line), false);
        int errors = 0;
        for (String issue : ArenaPlacer.validationReport(def, manager)) {
            // Only findings whose text starts with ERROR are counted. WARN and any other lines are
            // printed but do not affect the returned count.
            if (issue.startsWith("ERROR")) {
                errors++;
            }
            String issueLine = "    " + issue;
            src.method_9226(() -> class_2561.method_43470(issueLine), false);
        }
        return errors;
    }

    /** `arenas validate <arenaId>` — the validation report for one entry. */
    private static int validateArena(class_2168 src, String arenaId) {
        // The catalog is looked up by the id in string form, the same form the argument is
        // converted to in register.
        Optional<ArenaDefinition> defOpt = liveArenaCatalog(src.method_9211()).byId(arenaId);
        if (defOpt.isEmpty()) {
            src.method_9213(class_2561.method_43470("unknown arena '" + arenaId + "' — see /brecherhyperspacerifts arenas"));
            return 0;
        }
        // Uses the same printer as the bulk listing, so both commands report identical findings
        // for an entry.
        int errors = printArenaEntry(src, defOpt.get(), src.method_9211().method_27727());
        // Zero errors reads as placeable. Otherwise the count leads the message, for example "2
        // ERROR issue(s)", and the command returns 0.
        String verdict = errors == 0
                ? "OK — placeable (WARNs degrade gracefully)"
                : errors + " ERROR issue(s) — placement would fall back to the procedural platform";
        src.method_9226(() -> class_2561.method_43470(verdict), false);
        return errors == 0 ? 1 : 0;
    }

    /**
     * `arenas place <arenaId> [rotation]` — allocates a region, places the arena there via
     * {@link BrecherRegion#placePreviewRegion} and teleports the caller in. Only one preview
     * exists at a time: placing while another is active releases the old region first.
     */
    private static int placeArenaPreview(class_2168 src, String arenaId, int rotation)
            throws CommandSyntaxException {
        // The caller is resolved first, because the whole preview ends with teleporting that
        // player.
        class_3222 player = src.method_9207();
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(src.method_9211());
        if (raidLevel == null) {
            src.method_9213(class_2561.method_43470("raid world not loaded"));
            return 0;
        }
        // The arena id is checked before the old preview is released, so a mistyped id leaves the
        // existing preview untouched.
        if (liveArenaCatalog(src.method_9211()).byId(arenaId).isEmpty()) {
            src.method_9213(class_2561.method_43470("unknown arena '" + arenaId + "' — see /brecherhyperspacerifts arenas"));
            return 0;
        }
        // One preview at a time — release the previous preview's region.
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(src.method_9211());
        // clearArenaPreview empties the slot and returns the id it held. That region is then
        // released against the raid level before a new one is allocated.
        Optional<UUID> previousPreview = runtime.commands().clearArenaPreview();
        if (previousPreview.isPresent()) {
            runtime.regions().release(previousPreview.get(), raidLevel);
            src.method_9226(() -> class_2561.method_43470("released previous arena preview"), false);
        }

        // Each preview leases under a fresh random id, which is also the id later stored in the
        // preview slot.
        java.util.UUID previewId = java.util.UUID.randomUUID();
        // Allocation runs after the old preview is released, so the region freed above can count
        // towards the new lease.
        Optional<BrecherRegion> regionOpt = runtime.regions().allocate(previewId);
        if (regionOpt.isEmpty()) {
            src.method_9213(class_2561.method_43470("MAX_REGIONS reached"));
            return 0;
        }
        BrecherRegion region = regionOpt.get();
        // Everything from placement to teleport runs in one try, so a failure at any point goes
        // through the same rollback.
        try {
            region.placePreviewRegion(raidLevel,
                    new net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest(arenaId, rotation));
            // The slot is set before the teleport. If the teleport fails, the rollback clears a
            // slot that already names this region and releases the same lease.
            runtime.commands().setArenaPreview(previewId);
            if (!RaidTransitService.teleportToRegion(player, previewId)) {
                // A rejected teleport is a failure and takes the same rollback path.
                throw new IllegalStateException("teleportToRegion returned false for preview " + previewId);
            }
        } catch (Throwable t) {
            // Roll back: clear the preview slot and release the region, then report.
            Constants.LOG.error("[ARENA] arena preview '{}' failed — rolling back region {}", arenaId, previewId, t);
            // The slot is cleared and the region is released. A failure during release is logged
            // separately, and the caller still receives the original failure text.
            runtime.commands().clearArenaPreview();
            try {
                runtime.regions().release(previewId, raidLevel);
            } catch (Throwable rollback) {
                // Logged so it does not mask the original failure.
                Constants.LOG.error("[ARENA] preview rollback failed for {}", previewId, rollback);
            }
            src.method_9213(class_2561.method_43470("arena preview failed (" + t + ") — see the server log"));
            return 0;
        }

        // layout() is read after placement, so it describes the arena that was actually placed,
        // which may be a fallback rather than the one requested.
        net.galvalor.brecher_hyperspace_rifts.arena.ArenaLayout layout = region.layout();
        // The argument type already limits rotation to 0 to 3, and the mask keeps the array index
        // within that range; rotation 2 prints values()[2].
        String placed = "placed arena preview '" + layout.arenaId() + "' rotation="
                + class_2470.values()[rotation & 3] + " @ " + region.centre();
        // A null facing from the layout is printed as "legacy" for both the player and the boss
        // anchor.
        String anchors = "spawn=" + layout.playerSpawn() + " facing="
                + (layout.playerFacing() == null ? "legacy" : layout.playerFacing().method_10151())
                + " boss=" + layout.bossSpawn() + " facing="
                + (layout.bossFacing() == null ? "legacy" : layout.bossFacing().method_10151())
                + " exit=" + layout.exitPos() + " killPlaneY=" + layout.killPlaneY();
        src.method_9226(() -> class_2561.method_43470(placed), false);
        src.method_9226(() -> class_2561.method_43470(anchors), false);
        src.method_9226(() -> class_2561.method_43470(
                "when done: /brecherhyperspacerifts arenas clear (returns you home + voids the region)"), false);
        // The requested arena was rejected and placement fell back to another one.
        if (!layout.arenaId().equals(arenaId)) {
            // On a fallback the preview stays placed and tracked, with the player already inside,
            // but the command returns 0 to flag the substitution.
            src.method_9213(class_2561.method_43470("requested '" + arenaId + "' but placement FELL BACK to '"
                    + layout.arenaId() + "' — run /brecherhyperspacerifts arenas validate " + arenaId
                    + " and check the server log"));
            return 0;
        }
        return 1;
    }

    /**
     * `arenas clear` — releases the active preview region and stops tracking it.
     */
    private static int clearArenaPreview(class_2168 src) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(src.method_9211());
        // The slot is only read at this point. It is cleared after the raid-level check, so a
        // missing raid world leaves the preview tracked for a later retry.
        Optional<UUID> preview = runtime.commands().arenaPreview();
        if (preview.isEmpty()) {
            src.method_9213(class_2561.method_43470("no active arena preview (nothing placed via 'arenas place')"));
            return 0;
        }
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(src.method_9211());
        if (raidLevel == null) {
            src.method_9213(class_2561.method_43470("raid world not loaded"));
            return 0;
        }
        runtime.commands().clearArenaPreview();
        // The slot is cleared before the release, so even if release throws, this command will not
        // find the same preview again.
        runtime.regions().release(preview.get(), raidLevel);
        src.method_9226(() -> class_2561.method_43470("arena preview cleared"), false);
        return 1;
    }

    /**
     * Server-stop hook: releases any arena preview region still placed.
     */
    public static void releaseArenaPreviewOnStop(net.minecraft.server.MinecraftServer server) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        // Unlike `arenas clear`, this empties the slot before the raid-level check. At stop the
        // preview is therefore dropped even if its region cannot be released.
        Optional<UUID> preview = runtime.commands().clearArenaPreview();
        if (preview.isEmpty()) {
            return;
        }
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(server);
        if (raidLevel == null) {
            return;
        }
        // A release failure is logged and swallowed so the rest of the shutdown continues.
        try {
            runtime.regions().release(preview.get(), raidLevel);
            Constants.LOG.info("[ARENA] released leftover arena preview {} at server stop", preview.get());
        } catch (Throwable t) {
            Constants.LOG.error("[ARENA] failed to release arena preview {} at server stop", preview.get(), t);
        }
    }

    /**
     * Server-stop hook: releases every region lease still held once raids, incursions and the
     * arena preview have let theirs go, such as one `allocate` leased and `clear <raidId>` did not.
     */
    public static void releaseAllocatedRegionsOnStop(net.minecraft.server.MinecraftServer server) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        class_3218 raidLevel = BrecherDimensions.getRaidLevel(server);
        // Without the raid level, nothing is released and nothing is logged.
        if (raidLevel == null) {
            return;
        }
        // Each leftover lease is released under its own id, and each release has its own try, so
        // one failure does not stop the rest.
        for (UUID raidId : runtime.regions().leaseIdsSnapshot()) {
            try {
                runtime.regions().release(raidId, raidLevel);
                Constants.LOG.info("[REGION] released leftover region {} at server stop", raidId);
            } catch (Throwable t) {
                Constants.LOG.error("[REGION] failed to release region {} at server stop", raidId, t);
            }
        }
    }

    /**
     * `arenas roll <pool> [count]` — draw distribution over an arena pool. Every draw is
     * seeded from its index, so a given count always reproduces the same report. Pools:
     * incursion = {@link ArenaCatalog#incursionPool(RiftTier)},
     * convergence = {@link ArenaCatalog#convergencePool()}.
     */
    private static int rollArenaDistribution(class_2168 src, String poolName, int count) {
        // The catalog is resolved once at the start so the pool, the exclusion scan and the report
        // all use the same catalog.
        ArenaCatalog catalog = liveArenaCatalog(src.method_9211());
        List<WeightedEntry> pool;
        String label;
        RiftTier tier = null;
        String tag;
        // "convergence", in any letter case, selects the convergence pool and leaves tier null.
        // Any other name must parse as a tier id or number.
        if ("convergence".equalsIgnoreCase(poolName)) {
            pool = catalog.convergencePool();
            label = "convergence";
            tag = "convergence";
        } else {
            try {
                tier = RiftTier.byIdOrNumber(poolName);
            } catch (IllegalArgumentException e) {
                src.method_9213(class_2561.method_43470(
                        "unknown pool '" + poolName + "' (tier id, 1-5, or 'convergence')"));
                return 0;
            }
            pool = catalog.incursionPool(tier);
            label = "incursion/" + tier.id();
            tag = "incursion";
        }

        // Name every catalog entry the pool did not admit and why
        // (weight 0 / missing tag / tier gate).
        List<String> exclusions = new ArrayList<>();
        // The set of ids the pool admitted, used to find the catalog entries that were left out.
        Set<String> pooled = new java.util.HashSet<>();
        for (WeightedEntry e : pool) {
            pooled.add(e.id());
        }
        for (ArenaDefinition def : catalog.all()) {
            if (pooled.contains(def.arenaId())) {
                continue;
            }
            // Reasons are tested in order: zero weight first, then the tag missing for this pool
            // kind, then the tier gate, which only applies to incursion pools because tier is null
            // for convergence. An entry excluded for none of these is flagged as a pool/catalog
            // disagreement.
            String reason = def.weight() == 0
                    ? "weight 0"
                    : (!def.hasTag(tag)
                            ? "not tagged '" + tag + "'"
                            : (tier != null && !def.allowsTier(tier)
                                    ? "tier-gated (tiers=" + def.tiers() + ")"
                                    : "pool/catalog disagreement (unexpected — report this)"));
            exclusions.add("  excluded: " + def.arenaId() + " — " + reason);
        }

        // An empty pool returns 0, after listing the exclusions that explain why it is empty.
        if (pool.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470(
                    "pool " + label + " is EMPTY — every stage would use the fallback default platform"), false);
            for (String ex : exclusions) {
                src.method_9226(() -> class_2561.method_43470(ex), false);
            }
            return 0;
        }

        // hits starts every pooled id at 0 in pool order, so entries that are never drawn still
        // get a row. totalWeight is the sum used for the expected percentages.
        long totalWeight = 0;
        LinkedHashMap<String, Integer> hits = new LinkedHashMap<>();
        for (WeightedEntry e : pool) {
            hits.put(e.id(), 0);
            totalWeight += e.weight();
        }
        // Draw i is seeded with the fixed constant times i, with i starting at 1. Each draw's seed
        // therefore depends only on its index, so the same count always repeats the same result.
        // No ids are excluded from any draw.
        for (int i = 1; i <= count; i++) {
            DrawResult r = WeightedDraw.draw(pool, Set.of(), new SplitMix64(0x9E3779B97F4A7C15L * i));
            // Exhausted draws are skipped, so the hit counts can add up to less than the number of
            // draws.
            if (!r.isExhausted()) {
                hits.merge(r.selectedId(), 1, Integer::sum);
            }
        }
        // The denominator is the requested count, not the number of successful draws, so skipped
        // draws lower every observed share.
        int total = count;
        src.method_9226(() -> class_2561.method_43470(
                "arena draw distribution — pool " + label + ", " + total + " seeded draws:"), false);
        for (WeightedEntry e : pool) {
            int n = hits.getOrDefault(e.id(), 0);
            // The observed share is hits over count, the expected share is weight over total
            // weight. With 100 draws, 26 hits and weight 1 out of 4, the row reads 26/100 (26.0%)
            // weight 1 -> expected 25.0%.
            String row = String.format("- %s  %d/%d (%.1f%%)  weight %d -> expected %.1f%%",
                    e.id(), n, total, 100.0 * n / total, e.weight(), 100.0 * e.weight() / totalWeight);
            src.method_9226(() -> class_2561.method_43470(row), false);
        }
        for (String ex : exclusions) {
            src.method_9226(() -> class_2561.method_43470(ex), false);
        }
        return 1;
    }

    /**
     * `arenas marker <type>` — places a DATA structure block at the caller's feet whose
     * metadata is the arena marker of the given type; markers that support facing take the
     * cardinal direction nearest to the caller's yaw.
     */
    private static int placeArenaMarker(class_2168 src, String type) throws CommandSyntaxException {
        // fromCommandType returns null for an unknown type, which is reported together with the
        // three valid names.
        ArenaMarkerMetadata.Kind kind = ArenaMarkerMetadata.Kind.fromCommandType(type);
        if (kind == null) {
            src.method_9213(class_2561.method_43470("unknown marker '" + type + "' (valid: "
                    + ArenaPlacer.MARKER_PLAYER_SPAWN + ", " + ArenaPlacer.MARKER_BOSS_SPAWN
                    + ", " + ArenaPlacer.MARKER_EXIT + ")"));
            return 0;
        }
        class_3222 player = src.method_9207();
        // Markers that support facing get the cardinal direction nearest the caller's yaw from
        // method_36454. The others are formatted with null.
        String marker = kind.supportsFacing()
                ? ArenaMarkerMetadata.format(kind, ArenaMarkerMetadata.nearestCardinal(player.method_36454()))
                : ArenaMarkerMetadata.format(kind, null);
        // Both the level and the position come from the player, so the marker goes at the caller's
        // feet in the caller's own dimension.
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();
        // A structure block state in DATA mode. The same mode is set again on the block entity
        // below, so the block entity's mode matches the block.
        class_2680 markerState = class_2246.field_10465.method_9564()
                .method_11657(class_2515.field_11586, class_2776.field_12696);
        // A false return is accepted when the position already holds this exact state, such as a
        // marker placed again on the same spot. The states are compared by reference.
        if (!level.method_8652(pos, markerState, 3)
                && level.method_8320(pos) != markerState) {
            src.method_9213(class_2561.method_43470("could not place DATA marker at " + pos));
            return 0;
        }
        if (level.method_8321(pos) instanceof class_2633 sbe) {
            // The mode and the metadata string are written to the block entity, which is then
            // marked changed so they are saved with the chunk.
            sbe.method_11381(class_2776.field_12696);
            sbe.method_11363(marker);
            sbe.method_5431();
            // Send a block update so clients receive the new block entity data.
            class_2680 placedState = level.method_8320(pos);
            level.method_8413(pos, placedState, placedState, 3);
            String msg = "placed DATA marker '" + marker + "' at " + pos
                    + " (your feet — step out; include it inside the structure capture)";
            src.method_9226(() -> class_2561.method_43470(msg), false);
            return 1;
        }
        // Reached when the block was set but no structure block entity is present. The block
        // itself is left in place.
        src.method_9213(class_2561.method_43470("no StructureBlockEntity after setBlock @ " + pos));
        return 0;
    }

    /**
     * Debug: places a remnant block two blocks in front of the caller and initialises its
     * remnant metadata with the given species and TTL.
     */
    private static int spawnDebugRemnant(
            class_2168 src, String speciesId, long ttlTicks) throws CommandSyntaxException {
        // The bare command passes cobblemon:mewtwo and 2400 ticks, and giving only a species keeps
        // the 2400. The block lands two blocks from the caller's block along method_5735, the
        // caller's horizontal facing.
        class_3222 player = src.method_9207();
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515().method_10079(player.method_5735(), 2);
        class_2960 speciesRl;
        try {
            // A bare name gets the cobblemon namespace. A malformed id is caught and reported
            // before any block is placed.
            speciesRl = speciesId.indexOf(':') >= 0
                    ? class_2960.method_60654(speciesId)
                    : class_2960.method_60655("cobblemon", speciesId);
        } catch (Exception invalid) {
            src.method_9213(class_2561.method_43470("[debug] invalid species id: " + speciesId));
            return 0;
        }
        // Expiry is the level's current game time plus the TTL.
        level.method_8652(pos, ModRegistries.REMNANT_BLOCK.get().method_9564(), 3);
        // The setBlock result is not checked; success depends only on whether a RemnantBlockEntity
        // exists afterwards.
        if (level.method_8321(pos) instanceof RemnantBlockEntity be) {
            // The expiry is game time plus TTL: at game time 10000 with a TTL of 2400 it is 12400.
            // The first and last UUIDs are separate fresh random values.
            be.initRemnant(java.util.UUID.randomUUID(), speciesRl,
                    level.method_8510() + ttlTicks, java.util.UUID.randomUUID());
            src.method_9226(
                    () -> class_2561.method_43470("[debug] remnant species=" + speciesRl +
                            " @ " + pos + " ttl=" + ttlTicks + "t"),
                    true);
            return 1;
        }
        // The block set above stays in place even when no block entity was found, and only the
        // failure is reported.
        src.method_9213(class_2561.method_43470("[debug] BE missing after setBlock @ " + pos));
        return 0;
    }

    /**
     * Debug: spawns an invulnerable {@link WeakenedLegendaryEntity} two blocks in front of the
     * caller and stores a matching {@link WeakenedEntityRecord} with the caller as its only
     * participant.
     */
    private static int spawnDebugWeakened(
            class_2168 src, String speciesId, long ttlTicks) throws CommandSyntaxException {
        // Same argument defaults and the same placement two blocks ahead as the remnant command.
        // The species is parsed without a surrounding catch.
        class_3222 player = src.method_9207();
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515().method_10079(player.method_5735(), 2);
        class_2960 speciesRl = speciesId.indexOf(':') >= 0
                ? class_2960.method_60654(speciesId)
                : class_2960.method_60655("cobblemon", speciesId);
        // The entity and the record share one deadline taken from the level's game time: at 5000
        // with a TTL of 600 both get 5600.
        long deadline = level.method_8510() + ttlTicks;
        WeakenedLegendaryEntity entity = new WeakenedLegendaryEntity(
                ModRegistries.WEAKENED_LEGENDARY_ENTITY_TYPE.get(), level);
        // Centred on the block by adding 0.5 to x and z, with the feet at the block's y.
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        // The species, the deadline and invulnerability are all set before the entity is added to
        // the level.
        entity.initWeakened(speciesRl, deadline);
        entity.method_5684(true);
        // If the level refuses the entity, no record is written, so the saved data never names an
        // entity that was not added.
        if (!level.method_8649(entity)) {
            src.method_9213(class_2561.method_43470("[debug] addFreshEntity failed @ " + pos));
            return 0;
        }
        // The caller is the only participant.
        java.util.Set<java.util.UUID> participants = new java.util.HashSet<>();
        participants.add(player.method_5667());
        // The record is upserted under the entity's own UUID with the same species, position,
        // dimension and deadline. It starts with an empty set and a count of 0, and its catch cap
        // comes from the convergence config.
        WeakenedEntitySavedData.get(src.method_9211()).upsert(new WeakenedEntityRecord(
                entity.method_5667(), speciesRl, pos, level.method_27983(), deadline,
                participants, new java.util.HashSet<>(), 0, ServerRuntimeContexts.require(src.method_9211()).config().convergence().maxCatches()));
        src.method_9226(
                () -> class_2561.method_43470("[debug] SEALABLE weakened species=" + speciesRl +
                        " @ " + pos + " ttl=" + ttlTicks + "t participant=" +
                        player.method_7334().getName()),
                true);
        return 1;
    }

    // ------------------------------------------------------------------
    // Operational commands
    // ------------------------------------------------------------------

    /**
     * Operator status: effective feature posture, the live balance profile identity and the
     * content hashes.
     */
    private static int operatorStatus(class_2168 src) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(src.method_9211());
        // The posture is derived from the features config on each call rather than cached.
        EncounterFeaturePosture posture = EncounterFeaturePosture.from(runtime.config().features());
        RiftBalanceProfile profile = ServerRuntimeContexts.require(src.method_9211())
                .content()
                .balanceProfile();
        src.method_9226(() -> class_2561.method_43470("features: " + posture.summary()), false);
        // An empty manifest hash or source campaign prints as "none" instead of a blank.
        src.method_9226(
                () -> class_2561.method_43470("balance: id=" + profile.id() + " resolved=" + profile.resolvedHash()
                        + " manifest=" + (profile.manifestHash().isEmpty() ? "none" : profile.manifestHash())
                        + " campaign=" + (profile.sourceCampaign().isEmpty() ? "none" : profile.sourceCampaign())),
                false);
        EncounterContentSnapshot content = runtime.content().encounters();
        EncounterContentSnapshot.ContentHashes hashes = content.contentHashes();
        // Prints the roster, boss-build and arena hashes of the encounter content currently
        // loaded.
        src.method_9226(() -> class_2561.method_43470(
                "content: roster=" + hashes.roster()
                + " bossBuilds=" + hashes.bossBuilds()
                + " arenas=" + hashes.arenas()), false);
        return 1;
    }

    /** Lists active and post-victory convergences. */
    private static int listConvergences(class_2168 src) {
        List<String> lines = new ArrayList<>();
        net.galvalor.brecher_hyperspace_rifts.runtime.RaidRegistry raids =
                ServerRuntimeContexts.require(src.method_9211()).raids();
        for (BrecherRaidInstance r : raids.activeSnapshot()) {
            if (r.incursionId() != null) {
                // Incursion raid, not a convergence — skip.
                continue;
            }
            // A cap of 0 is shown as unlimited. "admitted" is the cumulative participant count
            // against that cap, and "rejected" is the number of capacity rejections.
            String cap = r.convergenceParticipantCap() == 0
                    ? "unlimited" : String.valueOf(r.convergenceParticipantCap());
            lines.add(String.format(
                    "ACTIVE %s %s hp=%.0f/%.0f participants=%d admitted=%d/%s rejected=%d",
                    r.raidId(), r.bossSpecies(),
                    r.sharedCurrentHealth(), r.sharedMaxHealth(),
                    r.participantCount(), r.cumulativeParticipantCount(), cap,
                    r.convergenceCapacityRejections()));
        }
        // Post-victory raids are listed without the incursion-id filter used for active ones, and
        // without health figures.
        for (BrecherRaidInstance r : raids.postVictorySnapshot()) {
            String cap = r.convergenceParticipantCap() == 0
                    ? "unlimited" : String.valueOf(r.convergenceParticipantCap());
            lines.add(String.format(
                    "POST_VICTORY %s %s participants=%d admitted=%d/%s rejected=%d (seal window / lobby)",
                    r.raidId(), r.bossSpecies(),
                    r.participantCount(), r.cumulativeParticipantCount(), cap,
                    r.convergenceCapacityRejections()));
        }
        if (lines.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("no active or post-victory convergences"), false);
        } else {
            for (String l : lines) {
                src.method_9226(() -> class_2561.method_43470(l), false);
            }
        }
        // The result is the number of lines, so 0 when there is nothing to list.
        return lines.size();
    }

    /** Lists live weakened records. */
    private static int listWeakened(class_2168 src) {
        // Remaining time for every record is measured against the overworld's game time, whatever
        // dimension the record is in.
        long now = src.method_9211().method_30002().method_8510();
        java.util.Collection<WeakenedEntityRecord> records = WeakenedEntitySavedData.get(src.method_9211()).snapshot();
        if (records.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("no live weakened records"), false);
            return 0;
        }
        for (WeakenedEntityRecord r : records) {
            // Remaining time is clamped at 0, so a deadline of 5000 at time 5200 shows 0t. A catch
            // cap of 0 prints as ∞.
            String line = String.format(
                    "%s %s @ %s %s remaining=%dt catches=%d/%s sealed=%d participants=%d",
                    r.entityId(), r.bossSpecies(),
                    r.bossPos().method_23854(),
                    r.dimensionKey().method_29177(),
                    Math.max(0L, r.deadline() - now),
                    r.catchCount(),
                    r.maxCatches() == 0 ? "∞" : String.valueOf(r.maxCatches()),
                    r.sealedPlayerIds().size(),
                    r.participantIds().size());
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        // The result is the record count, which is 0 on the empty path above.
        return records.size();
    }

    /** Operator-expires a weakened record by UUID. */
    private static int expireWeakened(class_2168 src, UUID entityId) {
        WeakenedEntitySavedData data = WeakenedEntitySavedData.get(src.method_9211());
        // Existence is checked first, so an unknown id is reported and expire is only called for a
        // stored record, with the reason ADMIN_COMMAND.
        if (data.get(entityId) == null) {
            src.method_9213(class_2561.method_43470("no weakened record for " + entityId));
            return 0;
        }
        data.expire(src.method_9211(), entityId, "ADMIN_COMMAND");
        src.method_9226(() -> class_2561.method_43470("expired weakened " + entityId), true);
        return 1;
    }

    /**
     * {@code altar reset <pos>} — clears a stuck altar's active raid and its cooldown.
     */
    private static int resetAltar(class_2168 src, class_2338 pos) {
        // The block entity is looked up in the source's level, so the command has to run from the
        // altar's dimension.
        class_3218 level = src.method_9225();
        if (level.method_8321(pos) instanceof AltarBlockEntity be) {
            // Clears the active-raid link and sets the cooldown expiry to 0; this handler changes
            // nothing else on the altar.
            be.clearActiveRaid();
            be.setCooldownExpiry(0L);
            src.method_9226(() -> class_2561.method_43470(
                    "altar reset at " + pos.method_23854() + " (activeRaid cleared, cooldown cleared)"), true);
            return 1;
        }
        src.method_9213(class_2561.method_43470("no altar block entity at " + pos.method_23854()));
        return 0;
    }

    // ------------------------------------------------------------------
    // Legendary Crystal debug commands for the crystal held in the main
    // hand, through CrystalData.
    // ------------------------------------------------------------------

    /** `debug crystal attune <species>` — attunes the held crystal. */
    private static int attuneHeldCrystal(class_2168 src, String speciesId) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        class_1799 stack = player.method_6047();
        // Fails unless the main-hand stack is non-empty and is the Legendary Crystal item. The off
        // hand is never checked.
        if (stack.method_7960() || stack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) {
            src.method_9213(class_2561.method_43470("hold a Legendary Crystal in your main hand"));
            return 0;
        }
        // Same bare-name rule as the other species arguments: "lugia" becomes cobblemon:lugia. The
        // parse is not wrapped in a catch here.
        class_2960 speciesRl = speciesId.indexOf(':') >= 0
                ? class_2960.method_60654(speciesId)
                : class_2960.method_60655("cobblemon", speciesId);
        // Writes the attunement onto the held stack itself through CrystalData.
        CrystalData.setAttunement(stack, speciesRl);
        src.method_9226(() -> class_2561.method_43470("[debug] crystal attuned to " + speciesRl), true);
        return 1;
    }

    /** `debug crystal charge <0-100>` — sets the held crystal's charge. */
    private static int chargeHeldCrystal(class_2168 src, int amount) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        class_1799 stack = player.method_6047();
        if (stack.method_7960() || stack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) {
            src.method_9213(class_2561.method_43470("hold a Legendary Crystal in your main hand"));
            return 0;
        }
        // The reply shows the value setCharge returns rather than the requested amount, so it
        // reports what was actually stored.
        int set = CrystalData.setCharge(stack, amount);
        src.method_9226(() -> class_2561.method_43470("[debug] crystal charge set to " + set), true);
        return 1;
    }
}
