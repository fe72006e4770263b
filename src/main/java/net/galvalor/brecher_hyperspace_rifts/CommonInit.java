/*
 * Connects the mod to the server lifecycle and to Cobblemon events. The loader must call
 * setFlagSource and setNumericSource before init, because init passes whatever they hold to the
 * config loaders, which is null if they were never called. onServerStarting creates the per-server
 * runtime context that every later hook looks up with ServerRuntimeContexts.require.
 * onServerStarted reconciles saved data against the overworld and subscribes the battle and
 * capture handlers, once per JVM. onServerTick then drives deferred tasks, expiries and timers
 * each tick, and onServerStopping aborts live work and clears server state before the context is
 * removed.
 */
package net.galvalor.brecher_hyperspace_rifts;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;

import kotlin.Unit;

import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentManager;
import net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData;
import net.galvalor.brecher_hyperspace_rifts.platform.Services;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;

/**
 * Common initialization hub: config bootstrap, server lifecycle and tick hooks,
 * and Cobblemon event wiring.
 */
public final class CommonInit {
    /**
     * JVM-wide flag that is never reset, so a second server started in the same JVM skips
     * re-registration; subscribing again would add a second copy of each Cobblemon handler.
     */
    private static boolean subscribed = false;
    /**
     * Held until init runs and passed to the loaders as-is; each stays null if its setter was
     * never called.
     */
    private static net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags.FlagSource pendingFlagSource = null;
    private static net.galvalor.brecher_hyperspace_rifts.config.NumericSource pendingNumericSource = null;

    /** Loader bootstrap hook: the source to read config values from at init time. */
    public static void setFlagSource(net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags.FlagSource src) {
        pendingFlagSource = src;
    }

    /** Loader bootstrap hook: the source to read numeric config values from at init time. */
    public static void setNumericSource(net.galvalor.brecher_hyperspace_rifts.config.NumericSource src) {
        pendingNumericSource = src;
    }

    /**
     * RemnantConfig is the only loader that reads both sources; the other three get one source
     * each. The log lines run after all four loads.
     */
    public static void init() {
        // Bootstrap config + feature flags from loader-supplied sources.
        net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags.load(pendingFlagSource);
        net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig.load(pendingNumericSource);
        net.galvalor.brecher_hyperspace_rifts.config.RemnantConfig.load(pendingNumericSource, pendingFlagSource);
        net.galvalor.brecher_hyperspace_rifts.config.ConvergenceConfig.load(pendingNumericSource);

        Constants.LOG.info("Initializing {} on {}",
                Constants.MOD_NAME,
                Services.platform().getPlatformName());
        Constants.LOG.info("Network service: {}",
                Services.network().getClass().getSimpleName());
    }

    /**
     * Restores a reconnecting player's raid and incursion client state, retries
     * pending restoration and payouts, and sends home a player left in the raid
     * world with nothing live to return to.
     */
    public static void onPlayerLogin(net.minecraft.class_3222 player) {
        // The runtime context is looked up from the player again for each block below rather than
        // once. A player with no active raid gets no raid state resent.
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player)
            .raids()
            .activeForPlayer(player.method_5667())
            .ifPresent(r -> r.resendStateTo(player));
        // Restoration is retried before payouts are delivered, and unlike the payout and
        // login-sweep steps it has no try block, so a throw here ends the method.
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player)
            .restoration().retryOnLogin(player);
        // Deliver any pending reward payouts; a failure leaves them for a later retry.
        try {
            net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player).rewards().deliver(player);
        } catch (Throwable t) {
            Constants.LOG.error("[S26] payout drain failed for {} (retained for retry)",
                    player.method_5667(), t);
        }
        // Resend the lobby or between-stage state of the player's incursion.
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player).incursions()
            .forPlayer(player.method_5667())
            .ifPresent(inst -> {
                // The snapshot supplies state, tier, rift id and party size; the host flag and
                // idle deadline are read from the instance itself.
                net.galvalor.brecher_hyperspace_rifts.incursion
                    .BrecherIncursionInstance.IncursionJoinSnapshot snap
                    = inst.joinSnapshot();
                // Only IDLE and BETWEEN_STAGE send anything; an incursion in any other state is
                // left for its own flow to update.
                if (snap.state() == net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.IDLE) {
                    // The player counts as host only when their UUID equals the founder's, so a
                    // rejoining non-founder gets the lobby view without host controls.
                    boolean isHost = player.method_5667().equals(inst.founderId());
                    // The party cap comes from the default profile for the snapshot's tier, not
                    // from the instance.
                    int maxParty = net.galvalor.brecher_hyperspace_rifts.rifts
                            .RiftTierProfiles.defaultFor(snap.tier()).maxPartySize();
                    Services.network().sendToPlayer(player,
                            new net.galvalor.brecher_hyperspace_rifts.network.packets
                                    .RiftLobbyStateS2CPacket(snap.riftId(), snap.partySize(),
                                    maxParty, isHost, inst.idleDeadline()));
                } else if (snap.state() == net.galvalor.brecher_hyperspace_rifts.incursion
                            .IncursionState.BETWEEN_STAGE) {
                    net.galvalor.brecher_hyperspace_rifts.network
                            .BrecherHyperspaceRiftsNetworkMessages
                            .BETWEEN_STAGE_STATE.accept(player,
                            inst.buildBetweenStagePacket(player.method_5667()));
                }
            });
        // A player in the raid world with no live raid, post-victory window or
        // incursion is sent home.
        try {
            // The && chain stops at the first false test, so players outside the raid world skip
            // the three lookups. The catch also covers a failing teleport, so a failure here never
            // aborts the rest of the login.
            if (net.galvalor.brecher_hyperspace_rifts.dimension.BrecherDimensions.isRaidWorld(player.method_37908())
                    && net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player).raids()
                        .activeForPlayer(player.method_5667()).isEmpty()
                    && net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player).raids()
                        .postVictoryForPlayer(player.method_5667()).isEmpty()
                    && net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(player).incursions()
                        .forPlayer(player.method_5667()).isEmpty()) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                    "[login-safety] {} loaded into raid_world with no live raid/incursion — returning home",
                    player.method_5667());
                RaidTransitService.teleportHome(player);
            }
        } catch (Throwable t) {
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                "[login-safety] raid_world login sweep failed for {} (continuing)",
                player.method_5667(), t);
        }
    }

    /**
     * Must finish before onServerStarted, which calls require(server) at once. The config snapshot
     * is captured a single time here and handed to the content build and to the new context, so
     * both see the same feature flags.
     */
    public static void onServerStarting(net.minecraft.server.MinecraftServer server) {
        net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot runtimeConfig
                = net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot.capture();
        // The initial publication's content and its reload inputs' balance profile seed the
        // context's content snapshot, and the reload inputs are also passed on for later reloads.
        EncounterContentManager.InitialPublication initialPublication
            = EncounterContentManager.buildAndPublishInitial(runtimeConfig.features());
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.create(server,
            runtimeConfig,
                new net.galvalor.brecher_hyperspace_rifts.runtime.ReloadedContentSnapshot(0L,
                    initialPublication.content(), initialPublication.reloadInputs().balanceProfile()),
            initialPublication.reloadInputs());
    }

    /**
     * Saved data is read and reconciled before the subscriptions, and markRunning is the last
     * step.
     */
    public static void onServerStarted(net.minecraft.server.MinecraftServer server) {
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext runtime
                = net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(server);

        net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData raid =
                net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData.get(server);
        net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData remnant =
                net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData.get(server);
        // Runs after the raid and remnant data are loaded and before RaidSavedData's hooks are
        // installed.
        EncounterContentManager.repairInitialSequences(runtime);
        net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData.installHooks(server);

        // The same overworld level is passed to every reconcile call below.
        net.minecraft.class_3218 overworld = server.method_30002();
        raid.reconcile(overworld);
        net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData rift =
                net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData.get(server);
        net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData incursions =
                net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData.get(server);
        rift.reconcile(overworld);
        remnant.reconcile(overworld);
        net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData.get(server).reconcile(overworld);
        // The pinned-tag sweep runs after the weakened-entity reconcile and before incursions are
        // reconciled.
        net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.sweepPinnedTag(server);
        incursions.reconcile(overworld);

        // Showdown parsers and Cobblemon event subscriptions are registered once per JVM.
        if (!subscribed) {
            // Set before registering, so a throw partway through registration is not retried on a
            // later start.
            subscribed = true;

            net.galvalor.brecher_hyperspace_rifts.showdown.BrecherShowdownRegistry.registerInstructions();
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.info("[bhr] showdown parsers registered");

            // Route a finished battle to its owning raid: a player win advances the
            // raid, any other outcome counts as a participant defeat.
            CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
                // Winner classification: true iff ANY winning actor was a PLAYER.
                boolean playerWon = false;
                try {
                    for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor w : event.getWinners()) {
                        if (w.getType() == com.cobblemon.mod.common.api.battles.model.actor.ActorType.PLAYER) {
                            playerWon = true;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // A broken winner list falls back to participant-defeat routing.
                    Constants.LOG.warn(
                        "[S6] BATTLE_VICTORY winner parse failed — routing as participant defeat", t);
                    playerWon = false;
                }
                // The lambda below needs an effectively final value, and playerWon is reassigned
                // above.
                final boolean playerWon2 = playerWon;
                // A battle with no owning raid skips raid routing, but seal handling below still
                // runs for it.
                net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.forBattle(event.getBattle())
                    .ifPresent(r -> {
                        if (playerWon2) {
                            r.onBattleVictory(event.getBattle());
                        } else {
                            r.onParticipantDefeated(event.getBattle());
                        }
                    });

                // Errors in seal handling are logged and swallowed, so the handler still returns
                // Unit.
                try {
                    com.cobblemon.mod.common.api.battles.model.PokemonBattle b = event.getBattle();
                    // The server is resolved through a player of the battle; without
                    // one the battle end cannot be handled here.
                    java.util.List<net.minecraft.class_3222> ps = b.getPlayers();
                    if (ps.isEmpty()) {
                        Constants.LOG.warn(
                            "[S25] onBattleEnd(VICTORY): battle {} ended with NO player actor; cannot resolve its server — relying on restart tag sweep / chunk-unload backstop.",
                            b.getBattleId());
                    } else {
                        // Only the first player's server is used; every player in one battle is on
                        // the same server.
                        net.minecraft.server.MinecraftServer srv = ps.get(0).method_5682();

                        net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.onBattleEnd(srv, b);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[S25] onBattleEnd (victory) failed", t);
                }
                // Cobblemon's Kotlin event API expects the handler to return Unit.
                return Unit.INSTANCE;
            });
            // A fled battle goes to the raid without any winner check, then takes the same seal
            // path as a victory.
            CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, event -> {
                net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.forBattle(event.getBattle())
                    .ifPresent(r -> r.onBattleFled(event.getBattle()));

                try {
                    com.cobblemon.mod.common.api.battles.model.PokemonBattle b = event.getBattle();
                    // The server is resolved through a player of the battle; without
                    // one the battle end cannot be handled here.
                    java.util.List<net.minecraft.class_3222> ps = b.getPlayers();
                    if (ps.isEmpty()) {
                        Constants.LOG.warn(
                            "[S25] onBattleEnd(FLED): battle {} ended with NO player actor; cannot resolve its server — relying on restart tag sweep / chunk-unload backstop.",
                            b.getBattleId());
                    } else {
                        net.minecraft.server.MinecraftServer srv = ps.get(0).method_5682();

                        net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.onBattleEnd(srv, b);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[S25] onBattleEnd (fled) failed", t);
                }
                return Unit.INSTANCE;
            });
            // Bind a newly started battle to the active raid of the first side-1
            // player found in one.
            CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, event -> {
                com.cobblemon.mod.common.api.battles.model.PokemonBattle battle = event.getBattle();
                try {
                    // The label lets one break leave both loops, so a battle is added to at most
                    // one raid.
                    actors:
                    for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor actor : battle.getSide1().getActors()) {
                        for (java.util.UUID pid : actor.getPlayerUUIDs()) {
                            // The runtime is resolved through the battle's first player, so with
                            // no players no lookup is possible.
                            if (battle.getPlayers().isEmpty()) {
                                break actors;
                            }
                            // The side-1 actor's UUID is looked up in the raid registry of the
                            // context resolved from the battle's first player.
                            java.util.Optional<net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance> r
                                = net.galvalor.brecher_hyperspace_rifts
                                    .runtime.ServerRuntimeContexts.require(battle.getPlayers().get(0))
                                    .raids().activeForPlayer(pid);
                            // Stops at the first player found in an active raid; later side-1
                            // players are not checked.
                            if (r.isPresent()) { r.get().addBattle(battle); break actors; }
                        }
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[S17] BATTLE_STARTED_POST raid binding failed; battle may be untracked", t);
                }
                return Unit.INSTANCE;
            });
            // Battle-entry hooks: seal handling and the stage-lives gate, each
            // isolated so a failure in one does not skip the other.
            CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.NORMAL, event -> {
                try {
                    net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.onBattleStartedPre(event);
                } catch (Throwable t) {
                    Constants.LOG.error("[S25] onBattleStartedPre failed", t);
                }
                try {
                    net.galvalor.brecher_hyperspace_rifts.raid.StageLivesGate.onBattleStartedPre(event);
                } catch (Throwable t) {
                    Constants.LOG.error("[S17] StageLivesGate.onBattleStartedPre failed (fail-open)", t);
                }
                return Unit.INSTANCE;
            });
            // The seal handler's return value goes straight back to Cobblemon; only on a throw
            // does the handler fall back to Unit.INSTANCE.
            CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.NORMAL, event -> {
                try {
                    return net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers
                        .onThrownPokeballHit(event);
                } catch (Throwable t) {
                    Constants.LOG.error("[S25] onThrownPokeballHit failed", t);
                    return Unit.INSTANCE;
                }
            });
            CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
                try {
                    net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.onPokemonCaptured(event);
                } catch (Throwable t) {
                    Constants.LOG.error("[H2] onPokemonCaptured failed", t);
                }
                return Unit.INSTANCE;
            });
        }

        // Runs on every start, including restarts where the subscriptions were skipped, and before
        // the runtime is marked running.
        net.galvalor.brecher_hyperspace_rifts.config.OmenConfig.assertPhase1DropDisabled();
        runtime.markRunning();
    }

    /**
     * Marks the runtime as stopping before any cleanup. The finally block removes the context even
     * when a cleanup step throws.
     */
    public static void onServerStopping(net.minecraft.server.MinecraftServer server) {
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext runtime
            = net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(server);
        runtime.markStopping();
        // Fence any chunk-load continuation that belongs to the stopping realm
        // before active records are aborted or runtime services are removed.
        runtime.clearAfterChunkLoad();
        // Each raid is aborted in its own try, so one failing abort does not stop the others from
        // being aborted.
        for (BrecherRaidInstance r : runtime.raids().activeSnapshot()) {
            try {
                r.completeRaid(RaidOutcome.ABORTED, "server-stopping");
            } catch (Throwable t) {
                Constants.LOG.error("[S6] raid {} failed to abort on server-stop", r.raidId(), t);
            }
        }
        // Finalize any scheduled post-victory raids.
        try {
            // The remaining steps share one try, so a throw in any of them skips the rest and goes
            // straight to removing the context.
            net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.finalizeAllPostVictory(server);
            // Abort every live incursion that has no raid.
            BrecherIncursionInstance
                .abortAllWithoutRaidOnStop(server);
            net.galvalor.brecher_hyperspace_rifts.command
                .BrecherHyperspaceRiftsCommands.releaseArenaPreviewOnStop(server);
            net.galvalor.brecher_hyperspace_rifts.command
                .BrecherHyperspaceRiftsCommands.releaseAllocatedRegionsOnStop(server);
            net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.discardAllPinned(server);
            // Flush telemetry counters at shutdown.
            runtime.telemetry().flushOnStop();
            // Hooks come off before the join and onboarding services and the runtime registries
            // are cleared.
            net.galvalor.brecher_hyperspace_rifts.persistence.RaidSavedData.uninstallHooks(server);
            // Clear per-server join and onboarding state so a server restart in
            // the same JVM doesn't see stale entries.
            net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService.reset(server);
            net.galvalor.brecher_hyperspace_rifts.spawner.RiftProximityOnboardingService.reset(server);
            runtime.commands().clear();
            // Server-lifetime state; a later server in the same JVM must not
            // inherit it.
            runtime.raidDebug().clear();
            runtime.arenaProtection().clear();
            runtime.overrides().clear();
            runtime.contentReloadBarrier().clear();
            runtime.sealBattles().clear();
            runtime.regions().clearPorts();
        } finally {
            // Removal runs last, after all shutdown work, even after a failure above.
            net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.removeLast(server);
        }
    }

    /**
     * Queues a task on the server's after-chunk-load queue, which is drained at
     * the start of each server tick.
     */
    public static void runAfterChunkLoad(final class_3218 world, final Runnable task) {
        // The queue belongs to the runtime context found for this world, and onServerTick drains
        // it.
        net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(world).deferAfterChunkLoad(task);
    }

    /**
     * Deferred tasks run first, then expiries, then the timers and periodic sweeps. The proximity
     * scan and RiftPlannerService are last.
     */
    public static void onServerTick(net.minecraft.server.MinecraftServer server) {
        final net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext runtime
                = net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts.require(server);
        // Drain post-chunk-load continuations first; each task is isolated so a
        // failing one does not stop the rest.
        for (Runnable deferred; (deferred = runtime.pollAfterChunkLoad()) != null; ) {
            try {
                deferred.run();
            } catch (Throwable t) {
                Constants.LOG.error("[deferred] post-chunk-load task threw (continuing)", t);
            }
        }
        final net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData rifts =
                net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData.get(server);
        // Rift, remnant and weakened-entity expiries tick in that fixed order every tick.
        rifts.tickExpiry(server);
        net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData remnants =
                    net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData.get(server);
        remnants.tickExpiry(server);
        net.galvalor.brecher_hyperspace_rifts.persistence.WeakenedEntitySavedData
                    .get(server).tickExpiry(server);
        // Sweep orphaned pinned seals every 200 ticks.
        if (server.method_3780() % 200 == 0) {
            net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers.sweepOrphanedPinned(server);
        }
        // Retry secure-overflow payouts for online players every 100 ticks.
        if (server.method_3780() % 100 == 0) {
            // Each online player is drained in a separate try, so one failure does not skip the
            // remaining players.
            for (final net.minecraft.class_3222 p : server.method_3760().method_14571()) {
                try {
                    net.galvalor.brecher_hyperspace_rifts.persistence.IncursionPayoutData.drainSecureOverflow(p);
                } catch (Throwable t) {
                    Constants.LOG.error("[INCURSION-PAYOUT] secure-overflow tick failed for {}", p.method_5667(), t);
                }
            }
        }
        // Incursion deadlines tick before the four raid timers that follow.
        BrecherIncursionData.get(server).tickDeadlines(server);
        net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.tickPostVictory(server);
        net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.tickVictorySeal(server);
        net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.tickBossPresence(server);
        net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance.tickArenaContainment(server);
        // Receives the server together with the overworld's method_8510 value.
        net.galvalor.brecher_hyperspace_rifts.rifts.join.RiftJoinService.tickTokens(
                server, server.method_30002().method_8510());
        // Proximity onboarding runs at the configured scan interval.
        if (server.method_3780()
                    % runtime.config().spawner().onboardScanInterval()
                == 0) {
            net.galvalor.brecher_hyperspace_rifts.spawner.RiftProximityOnboardingService.tick(server);
        }
        // Unlike onboarding, the planner is called every tick.
        net.galvalor.brecher_hyperspace_rifts.spawner.RiftPlannerService.tick(server);
    }

    /**
     * Only static members; no instances.
     */
    private CommonInit() {}

}
