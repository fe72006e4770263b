/*
 * Sets up the mod on NeoForge: it moves a legacy common config file into a namespaced folder,
 * registers dimensions, registries and packets, and builds a config spec of feature flags and
 * numeric tunables. Common code reads those values through two key-lookup lambdas handed to
 * CommonInit, and re-pushes them into FeatureFlags, SpawnerConfig, RemnantConfig,
 * ConvergenceConfig and BalanceProfileConfig whenever the file loads or reloads. It then forwards
 * server lifecycle, ticks, datapack reloads, player login and logout, and rift portal interaction
 * and attack events to common handlers. Both lookup sources and the balance id are set before
 * CommonInit.init() runs.
 */
package net.galvalor.brecher_hyperspace_rifts;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaReloadListener;
import net.galvalor.brecher_hyperspace_rifts.balance.BalanceProfileConfig;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfileReloadListener;
import net.galvalor.brecher_hyperspace_rifts.command.BrecherHyperspaceRiftsCommands;
import net.galvalor.brecher_hyperspace_rifts.config.ConvergenceConfig;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.config.NumericSource;
import net.galvalor.brecher_hyperspace_rifts.config.RemnantConfig;
import net.galvalor.brecher_hyperspace_rifts.dimension.NeoForgeArenaProtectionEvents;
import net.galvalor.brecher_hyperspace_rifts.dimension.NeoForgeDimensionRegistration;
import net.galvalor.brecher_hyperspace_rifts.event.RaidLogoutHandler;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossBuildReloadListener;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossRosterOverrideReloadListener;
import net.galvalor.brecher_hyperspace_rifts.network.NeoForgePackets;
import net.galvalor.brecher_hyperspace_rifts.registry.NeoForgeRegistration;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;
import net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig;

/**
 * NeoForge constructs this class once for the mod id given here, passing the mod's own event bus
 * and container.
 */
@Mod("brecher_hyperspace_rifts")
public class BrecherHyperspaceRiftsNeoForge {
    /**
     * Runs once at mod construction, before any server exists. Every step here only registers or
     * wires things, so the order of calls is what gives the later steps their inputs.
     */
    public BrecherHyperspaceRiftsNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        // Runs before registerConfig below, so that any legacy file has already been moved to the
        // namespaced path when the spec is bound to it.
        NeoForgeConfigFiles.MigrationResult configMigration =
                NeoForgeConfigFiles.migrateLegacyCommonConfig(FMLPaths.CONFIGDIR.get());
        // Other migration results pass silently; only an actual move or a conflict is logged.
        if (configMigration == NeoForgeConfigFiles.MigrationResult.MIGRATED) {
            Constants.LOG.info("[CONFIG] migrated {} to {}",
                    "brecher_hyperspace_rifts-common.toml",
                    "brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml");
        } else if (configMigration == NeoForgeConfigFiles.MigrationResult.BOTH_FILES_EXIST) {
            // In the conflict case the namespaced file wins and the legacy file stays on disk
            // unchanged.
            Constants.LOG.warn("[CONFIG] both {} and {} exist; using the namespaced file and leaving the legacy file untouched",
                    "brecher_hyperspace_rifts-common.toml",
                    "brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml");
        }
        NeoForgeDimensionRegistration.register(modEventBus);
        NeoForgeArenaProtectionEvents.register();

        // Arena dimension and entity-type registries.
        NeoForgeRegistration.register(modEventBus);

        // Channel registration is deferred to the mod bus event, whereas initLambdas is called
        // straight away during construction.
        modEventBus.addListener(NeoForgePackets::register);
        // Wire common-module sync senders once the packet channels exist.
        NeoForgePackets.initLambdas();

        // --- Config: feature kill-switches and tunables, read back from the spec. ---
        ModConfigSpec.Builder cfgBuilder = new ModConfigSpec.Builder();
        // Each push/pop pair makes a TOML section, so a key is stored as section.key, for example
        // features.push_tax. The defaults given here apply only to the file; the game-test path
        // below returns the default passed by the caller instead, so changing one does not change
        // the other.
        cfgBuilder.push("features");
        ModConfigSpec.BooleanValue battleFidelitySync = cfgBuilder.define("battle_fidelity_sync", false);
        ModConfigSpec.BooleanValue riftAutoSpawner = cfgBuilder.define("rift_auto_spawner", true);
        ModConfigSpec.BooleanValue catchOwnerTagGuard = cfgBuilder.define("catch_owner_tag_guard", true);
        ModConfigSpec.BooleanValue battleStatusSync = cfgBuilder.define("battle_status_sync", true);
        ModConfigSpec.BooleanValue battleWinPropagation = cfgBuilder.define("battle_win_propagation", true);
        ModConfigSpec.BooleanValue battleTurnDriftLog = cfgBuilder.define("battle_turn_drift_log", true);
        ModConfigSpec.BooleanValue battleFidelityBoosts = cfgBuilder.define("battle_fidelity_boosts", false);
        ModConfigSpec.BooleanValue battleFidelityWeather = cfgBuilder.define("battle_fidelity_weather", false);
        ModConfigSpec.BooleanValue battleFidelityField = cfgBuilder.define("battle_fidelity_field", false);
        ModConfigSpec.BooleanValue battleFidelitySideCond = cfgBuilder.define("battle_fidelity_side_conditions", false);
        ModConfigSpec.BooleanValue battleFidelityVolatile = cfgBuilder.define("battle_fidelity_volatile", false);
        ModConfigSpec.BooleanValue multiStageEnabled = cfgBuilder.define("multi_stage_enabled", true);
        ModConfigSpec.BooleanValue anomalySystem = cfgBuilder.define("anomaly_system", true);
        ModConfigSpec.BooleanValue facetSystem = cfgBuilder.define("facet_system", true);
        ModConfigSpec.BooleanValue facetPlayerBoosts = cfgBuilder.define("facet_player_boosts", true);
        ModConfigSpec.BooleanValue betweenStageTimeoutAdvances =
                cfgBuilder.define("between_stage_timeout_advances", true);
        ModConfigSpec.BooleanValue remnantAttunePerPlayer =
                cfgBuilder.define("remnant_attune_per_player", false);
        ModConfigSpec.BooleanValue bossAmbientMotion = cfgBuilder.define("boss_ambient_motion", true);
        ModConfigSpec.BooleanValue bossBuilds = cfgBuilder.define("boss_builds", false);
        ModConfigSpec.BooleanValue encounterTelemetry = cfgBuilder.define("encounter_telemetry", true);
        ModConfigSpec.BooleanValue showdownOrigination = cfgBuilder.define("showdown_origination", true);
        ModConfigSpec.BooleanValue segmentedShields = cfgBuilder.define("segmented_shields", true);
        ModConfigSpec.BooleanValue bossAwareRolling = cfgBuilder.define("boss_aware_rolling", false);
        ModConfigSpec.BooleanValue pushTax = cfgBuilder.define("push_tax", false);
        ModConfigSpec.BooleanValue customArenas = cfgBuilder.define("custom_arenas", true);
        cfgBuilder.pop();
        // The profile id is kept as a plain string; this spec applies no format check to it.
        cfgBuilder.push("balance");
        ModConfigSpec.ConfigValue<String> activeBalanceProfile =
                cfgBuilder.define("active_balance_profile", "brecher_hyperspace_rifts:release_v1_legacy_loadouts");
        cfgBuilder.pop();
        cfgBuilder.push("spawner");
        // defineInRange binds each value to the [min, max] given, for example spawn_tick_interval
        // is between 1 and 720000 with 1200 as the default.
        ModConfigSpec.LongValue spawnTickInterval = cfgBuilder.defineInRange("spawn_tick_interval", 1200L, 1L, 720000L);
        ModConfigSpec.DoubleValue tokensPerPeriod = cfgBuilder.defineInRange("tokens_per_period", 15.0, 0.0, 4096.0);
        ModConfigSpec.LongValue budgetPeriodTicks = cfgBuilder.defineInRange("budget_period_ticks", 72000L, 1L, 1728000L);
        ModConfigSpec.DoubleValue maxBurst = cfgBuilder.defineInRange("max_burst", 15.0, 0.0, 4096.0);
        ModConfigSpec.IntValue riftPoolSize = cfgBuilder.defineInRange("rift_pool_size", 180, 0, 4096);
        ModConfigSpec.IntValue spawnExclusionRadius = cfgBuilder.defineInRange("spawn_exclusion_radius", 512, 0, 65536);
        ModConfigSpec.IntValue spawnRadiusMax = cfgBuilder.defineInRange("spawn_radius_max", 6000, 1, 1000000);
        ModConfigSpec.IntValue minRiftSeparation = cfgBuilder.defineInRange("min_rift_separation", 128, 0, 8192);
        ModConfigSpec.IntValue maxPlacementAttempts = cfgBuilder.defineInRange("max_placement_attempts", 32, 1, 256);
        ModConfigSpec.IntValue maxRelocateAttempts = cfgBuilder.defineInRange("max_relocate_attempts", 8, 1, 64);
        ModConfigSpec.IntValue materializeScanInterval = cfgBuilder.defineInRange("materialize_scan_interval", 20, 1, 1200);
        // A minimum of 0 is allowed here and is also the default.
        ModConfigSpec.LongValue maxResonatorRange = cfgBuilder.defineInRange("max_resonator_range", 0L, 0L, 1000000L);
        ModConfigSpec.IntValue onboardNotifyRadius = cfgBuilder.defineInRange("onboard_notify_radius", 48, 1, 512);
        cfgBuilder.pop();
        cfgBuilder.push("remnant");
        // Paired with the remnant_attune_per_player flag; RemnantConfig.load receives both sources
        // for this reason.
        ModConfigSpec.IntValue remnantAttuneUses = cfgBuilder.defineInRange("remnant_attune_uses", 1, 1, 4096);
        cfgBuilder.pop();
        cfgBuilder.push("convergence");
        // Lower bounds of zero are permitted for every convergence value.
        ModConfigSpec.IntValue convergenceMaxParticipants = cfgBuilder.defineInRange("convergence_max_participants", 6, 0, 64);
        ModConfigSpec.IntValue convergenceMaxCatches = cfgBuilder.defineInRange("convergence_max_catches", 0, 0, 4096);
        ModConfigSpec.IntValue convergenceMaxCheers = cfgBuilder.defineInRange("convergence_max_cheers", 3, 0, 4096);
        ModConfigSpec.LongValue convergenceCooldownTicks = cfgBuilder.defineInRange("convergence_cooldown_ticks", 0L, 0L, 1728000L);
        ModConfigSpec.LongValue convergenceWeakenedWindowTicks = cfgBuilder.defineInRange("convergence_weakened_window_ticks", 6000L, 0L, 1728000L);
        ModConfigSpec.LongValue convergenceSealGraceTicks = cfgBuilder.defineInRange("convergence_seal_grace_ticks", 18000L, 0L, 1728000L);
        cfgBuilder.pop();
        // Built only after every section has been popped. Keys defined after build() would not be
        // part of this spec.
        ModConfigSpec spec = cfgBuilder.build();
        // Scoped path under config/brecher_hyperspace_rifts/. The migration above
        // moves an existing legacy file so values are preserved.
        modContainer.registerConfig(ModConfig.Type.COMMON, spec,
                "brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml");

        // When set, every feature flag, tunable and the balance profile evaluate to
        // their release defaults instead of the persisted config file.
        boolean releaseGameTestDefaults = Boolean.getBoolean("brecher_hyperspace_rifts.releaseGameTestDefaults");
        // Maps a config key to its spec value, and falls back to the caller's default for unknown
        // keys. Keys must match the define() names exactly: a lookup of "push_tax" returns the
        // file value, but "pushtax" silently returns def. In game-test mode every key returns def
        // before any spec access.
        FeatureFlags.FlagSource flagSource = (key, def) -> {
            if (releaseGameTestDefaults) return def;
            try {
                return switch (key) {
                    case "battle_fidelity_sync" -> battleFidelitySync.get();
                    case "rift_auto_spawner" -> riftAutoSpawner.get();
                    case "catch_owner_tag_guard" -> catchOwnerTagGuard.get();
                    case "battle_status_sync" -> battleStatusSync.get();
                    case "battle_win_propagation" -> battleWinPropagation.get();
                    case "battle_turn_drift_log" -> battleTurnDriftLog.get();
                    case "battle_fidelity_boosts" -> battleFidelityBoosts.get();
                    case "battle_fidelity_weather" -> battleFidelityWeather.get();
                    case "battle_fidelity_field" -> battleFidelityField.get();
                    case "battle_fidelity_side_conditions" -> battleFidelitySideCond.get();
                    case "battle_fidelity_volatile" -> battleFidelityVolatile.get();
                    case "multi_stage_enabled" -> multiStageEnabled.get();
                    case "anomaly_system" -> anomalySystem.get();
                    case "facet_system" -> facetSystem.get();
                    case "facet_player_boosts" -> facetPlayerBoosts.get();
                    case "between_stage_timeout_advances" -> betweenStageTimeoutAdvances.get();
                    case "remnant_attune_per_player" -> remnantAttunePerPlayer.get();
                    case "boss_ambient_motion" -> bossAmbientMotion.get();
                    case "boss_builds" -> bossBuilds.get();
                    case "encounter_telemetry" -> encounterTelemetry.get();
                    case "showdown_origination" -> showdownOrigination.get();
                    case "segmented_shields" -> segmentedShields.get();
                    case "boss_aware_rolling" -> bossAwareRolling.get();
                    case "push_tax" -> pushTax.get();
                    case "custom_arenas" -> customArenas.get();
                    // New flags need both a define() above and a case here; without the case the
                    // flag always reads as its default.
                    default -> def;
                };
            } catch (IllegalStateException notBoundYet) {
                return def; // spec not yet bound — fall back to defaults
            }
        };
        // Set before CommonInit.init() so anything read during init already has a source. If the
        // spec is not loaded at that moment, lookups go through the catch and yield defaults.
        CommonInit.setFlagSource(flagSource);

        // Wire the spawner, remnant and convergence tunables to the config spec.
        NumericSource numSrc = (key, def) -> {
            // Same rules as the flag source: game-test mode and an unloaded spec both yield def,
            // and an unknown key yields def. The switch arms mix long, double and int spec values
            // across the spawner, remnant and convergence sections.
            if (releaseGameTestDefaults) return def;
            try {
                return switch (key) {
                    case "spawn_tick_interval" -> spawnTickInterval.get();
                    case "tokens_per_period" -> tokensPerPeriod.get();
                    case "budget_period_ticks" -> budgetPeriodTicks.get();
                    case "max_burst" -> maxBurst.get();
                    case "rift_pool_size" -> riftPoolSize.get();
                    case "spawn_exclusion_radius" -> spawnExclusionRadius.get();
                    case "spawn_radius_max" -> spawnRadiusMax.get();
                    case "min_rift_separation" -> minRiftSeparation.get();
                    case "max_placement_attempts" -> maxPlacementAttempts.get();
                    case "max_relocate_attempts" -> maxRelocateAttempts.get();
                    case "materialize_scan_interval" -> materializeScanInterval.get();
                    case "max_resonator_range" -> maxResonatorRange.get();
                    case "onboard_notify_radius" -> onboardNotifyRadius.get();
                    case "remnant_attune_uses" -> remnantAttuneUses.get();
                    case "convergence_max_participants" -> convergenceMaxParticipants.get();
                    case "convergence_max_catches" -> convergenceMaxCatches.get();
                    case "convergence_max_cheers" -> convergenceMaxCheers.get();
                    case "convergence_cooldown_ticks" -> convergenceCooldownTicks.get();
                    case "convergence_weakened_window_ticks" -> convergenceWeakenedWindowTicks.get();
                    case "convergence_seal_grace_ticks" -> convergenceSealGraceTicks.get();
                    default -> def;
                };
            } catch (IllegalStateException notBoundYet) {
                return def;
            }
        };
        CommonInit.setNumericSource(numSrc);
        // The active balance id follows the same three-way choice as the lambdas: DEFAULT_ID in
        // game-test mode, the configured string otherwise, and DEFAULT_ID again if the spec cannot
        // be read yet.
        if (releaseGameTestDefaults) {
            BalanceProfileConfig.setActiveId(BalanceProfileConfig.DEFAULT_ID.toString());
        } else {
            try {
                BalanceProfileConfig.setActiveId(activeBalanceProfile.get());
            } catch (IllegalStateException notBoundYet) {
                BalanceProfileConfig.setActiveId(BalanceProfileConfig.DEFAULT_ID.toString());
            }
        }

        // Called last in construction, after both sources and the balance id are in place.
        CommonInit.init();

        // Reload config when it changes; re-push the kill-switch + spawner flags.
        java.util.function.Consumer<ModConfigEvent> applyConfig = e -> {
            // Reference comparison with the spec built above, so events for any other config are
            // ignored.
            if (e.getConfig().getSpec() == spec) {
                // In game-test mode the handler still runs in full, but the lookups return
                // defaults, so the file's contents have no effect; the log records which file was
                // skipped.
                if (releaseGameTestDefaults) {
                    Constants.LOG.info("[GAMETEST] using fresh-install release defaults; ignoring {}",
                        e.getConfig().getFileName());
                }
                // Each consumer re-reads its values through the shared lambdas. RemnantConfig
                // takes both sources because its settings span a flag and a numeric value.
                FeatureFlags.load(flagSource);
                SpawnerConfig.load(numSrc);
                RemnantConfig.load(numSrc, flagSource);
                ConvergenceConfig.load(numSrc);
                // No IllegalStateException fallback is needed here: the handler runs on a config
                // load event, by which time the spec is bound to its file.
                BalanceProfileConfig.setActiveId(releaseGameTestDefaults
                        ? BalanceProfileConfig.DEFAULT_ID.toString()
                        : activeBalanceProfile.get());
            }
        };
        // Loading fires on the first read of the file and Reloading fires when it changes, so both
        // paths push the same values.
        modEventBus.addListener(ModConfigEvent.Loading.class, applyConfig::accept);
        modEventBus.addListener(ModConfigEvent.Reloading.class, applyConfig::accept);

        // Commands — registered on the NeoForge event bus (same pattern as
        // the event-wiring registrations below).
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
            BrecherHyperspaceRiftsCommands.register(e.getDispatcher()));

        // The about-to-start event is the one forwarded to onServerStarting, which is earlier than
        // the started event on the next line.
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> CommonInit.onServerStarting(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> CommonInit.onServerStarted(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> CommonInit.onServerStopping(e.getServer()));
        // Only the Post phase is used, so the common tick logic runs after each server tick's own
        // work.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> CommonInit.onServerTick(e.getServer()));

        // Boss-build datapack registry — fresh state on every datapack
        // (re)load (boot, /reload), so stale cache never survives a reload.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) ->
            e.addListener(new BossBuildReloadListener()));
        // Each reload listener is created anew on every AddReloadListenerEvent, so each datapack
        // load starts from a new instance rather than reusing an old one.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) ->
            e.addListener(new BossRosterOverrideReloadListener()));

        // Arena definitions from datapack JSON.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) ->
            e.addListener(new ArenaReloadListener()));

        // Rift balance-profile registry.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) ->
            e.addListener(new RiftBalanceProfileReloadListener()));

        // Raid logout handling
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            // Only server-side player entities reach the logout handler; any other entity type is
            // skipped.
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                RaidLogoutHandler.onPlayerLogout(sp);
            }
        });

        // Per-player setup on login.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Same guard as logout: common login setup receives only a ServerPlayer.
            if (e.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                CommonInit.onPlayerLogin(sp);
            }
        });

        // Interacting with or attacking a rift portal entity on the server;
        // handled events are cancelled.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract e) -> {
            // Entity interaction also fires on the client; returning here keeps the portal logic
            // server-only.
            Level l = e.getLevel();
            if (!(l instanceof ServerLevel serverLevel)) return;
            if ((Object) e.getEntity() instanceof ServerPlayer sp) {
                // handleInteract returns true when it has handled the target; a false result
                // leaves the event untouched for normal processing.
                if (RiftPortalInteraction.handleInteract(serverLevel, e.getTarget(), sp, e.getHand())) {
                    // Cancelling stops the normal interaction, and CONSUME is the result reported
                    // for the hand in its place.
                    e.setCanceled(true);
                    e.setCancellationResult(InteractionResult.CONSUME);
                }
            }
        });
        // The level check sits inside the same condition as the player check, so both must hold
        // before the attack handler is called.
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent e) -> {
            if ((Object) e.getEntity() instanceof ServerPlayer sp
                    && sp.level() instanceof ServerLevel serverLevel) {
                // A true result cancels the attack, so the normal attack on the target does not go
                // ahead.
                if (RiftPortalInteraction.handleAttack(serverLevel, e.getTarget(), sp)) e.setCanceled(true);
            }
        });
    }
}
