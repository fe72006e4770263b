/*
 * Sets up the server side of the mod when Fabric starts. It registers world generation, arena
 * protection, four data reload listeners and network payloads. It then builds a config by merging
 * the JSON file on disk over a fixed set of defaults, and hands the result to CommonInit as a
 * balance profile id plus flag and numeric lookups before CommonInit.init runs. The later
 * registrations send commands, server lifecycle and tick events, player join and disconnect, and
 * entity use and attack events to CommonInit, RaidLogoutHandler and RiftPortalInteraction.
 */
package net.galvalor.brecher_hyperspace_rifts;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.galvalor.brecher_hyperspace_rifts.command.BrecherHyperspaceRiftsCommands;
import net.galvalor.brecher_hyperspace_rifts.event.RaidLogoutHandler;
import net.galvalor.brecher_hyperspace_rifts.registry.FabricRegistration;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;

public class BrecherHyperspaceRiftsFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Chunk generator and arena protection events.
        net.galvalor.brecher_hyperspace_rifts.dimension.FabricDimensionRegistration
            .registerChunkGenerator();
        net.galvalor.brecher_hyperspace_rifts.dimension.FabricArenaProtectionEvents
            .register();

        // Registry init runs before the reload listeners are registered.
        FabricRegistration.init();

        // Server-data reload listeners: boss builds, boss roster overrides,
        // arenas and the rift balance profile.
        net.fabricmc.fabric.api.resource.ResourceManagerHelper
            .get(net.minecraft.class_3264.field_14190)
            .registerReloadListener(
                new net.galvalor.brecher_hyperspace_rifts.incursion.boss
                    .BossBuildReloadListenerFabric());
        // Each of the four listeners is registered on its own, against the same resource type; the
        // calls differ only in the listener instance passed.
        net.fabricmc.fabric.api.resource.ResourceManagerHelper
            .get(net.minecraft.class_3264.field_14190)
            .registerReloadListener(
                new net.galvalor.brecher_hyperspace_rifts.incursion.boss
                    .BossRosterOverrideReloadListenerFabric());
        net.fabricmc.fabric.api.resource.ResourceManagerHelper
            .get(net.minecraft.class_3264.field_14190)
            .registerReloadListener(
                new net.galvalor.brecher_hyperspace_rifts.arena
                    .ArenaReloadListenerFabric());
        net.fabricmc.fabric.api.resource.ResourceManagerHelper
            .get(net.minecraft.class_3264.field_14190)
            .registerReloadListener(
                new net.galvalor.brecher_hyperspace_rifts.balance
                    .RiftBalanceProfileReloadListenerFabric());

        // Payload types and server-side packet receivers.
        net.galvalor.brecher_hyperspace_rifts.network.FabricPackets.registerPayloads();
        // Server receivers are registered after the payload types they decode, and initLambdas
        // runs after both; keep this order when adding packets.
        net.galvalor.brecher_hyperspace_rifts.network.FabricPackets.registerServerReceivers();
        net.galvalor.brecher_hyperspace_rifts.network.FabricPackets.initLambdas();

        // Load <config-dir>/brecher_hyperspace_rifts.json, backfilling missing
        // keys from the defaults below. Any IO / parse failure falls back to
        // the defaults for this launch and logs the failure.
        var cfg = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("brecher_hyperspace_rifts.json");
        // Every path below reassigns cfgJson, so the empty object is never what the lookups read:
        // the success branch sets the merged values, the missing-file branch sets the defaults,
        // and the catch sets a copy of the defaults.
        com.google.gson.JsonObject cfgJson = new com.google.gson.JsonObject();
        // The defaults hold every known key with its type: booleans for feature toggles, one
        // string for the balance profile id, and numbers for spawning, budget and convergence
        // tuning. They serve both as the seed written on first run and as the source of missing
        // keys during backfill.
        var defaults = new com.google.gson.JsonObject();
        defaults.addProperty("battle_fidelity_sync", false);
        defaults.addProperty("rift_auto_spawner", true);
        defaults.addProperty("catch_owner_tag_guard", true);
        defaults.addProperty("battle_status_sync", true);
        defaults.addProperty("battle_win_propagation", true);
        defaults.addProperty("battle_turn_drift_log", true);
        defaults.addProperty("battle_fidelity_boosts", false);
        defaults.addProperty("battle_fidelity_weather", false);
        defaults.addProperty("battle_fidelity_field", false);
        defaults.addProperty("battle_fidelity_side_conditions", false);
        defaults.addProperty("battle_fidelity_volatile", false);
        defaults.addProperty("boss_ambient_motion", true);
        defaults.addProperty("anomaly_system", true);
        defaults.addProperty("facet_system", true);
        defaults.addProperty("facet_player_boosts", true);
        defaults.addProperty("between_stage_timeout_advances", true);
        defaults.addProperty("multi_stage_enabled", true);
        defaults.addProperty("remnant_attune_per_player", false);
        defaults.addProperty("boss_builds", false);
        defaults.addProperty("encounter_telemetry", true);
        defaults.addProperty("showdown_origination", true);
        defaults.addProperty("segmented_shields", true);
        defaults.addProperty("boss_aware_rolling", false);
        defaults.addProperty("push_tax", false);
        defaults.addProperty("custom_arenas", true);
        defaults.addProperty("active_balance_profile", "brecher_hyperspace_rifts:release_v1_legacy_loadouts");
        defaults.addProperty("spawn_tick_interval", 1200);
        // tokens_per_period and max_burst are stored as doubles, while the other numeric defaults
        // are integers, so the seeded file shows 15.0 rather than 15.
        defaults.addProperty("tokens_per_period", 15.0);
        defaults.addProperty("budget_period_ticks", 72000);
        defaults.addProperty("max_burst", 15.0);
        defaults.addProperty("rift_pool_size", 180);
        defaults.addProperty("spawn_exclusion_radius", 512);
        defaults.addProperty("spawn_radius_max", 6000);
        defaults.addProperty("min_rift_separation", 128);
        defaults.addProperty("max_placement_attempts", 32);
        defaults.addProperty("max_relocate_attempts", 8);
        defaults.addProperty("materialize_scan_interval", 20);
        defaults.addProperty("max_resonator_range", 0);
        defaults.addProperty("onboard_notify_radius", 48);
        defaults.addProperty("remnant_attune_uses", 1);
        defaults.addProperty("convergence_max_participants", 6);
        defaults.addProperty("convergence_max_catches", 0);
        defaults.addProperty("convergence_max_cheers", 3);
        defaults.addProperty("convergence_cooldown_ticks", 0);
        defaults.addProperty("convergence_weakened_window_ticks", 6000);
        defaults.addProperty("convergence_seal_grace_ticks", 18000);
        // The outer try covers reading, parsing, merging and the inner writes, so any failure
        // before cfgJson is assigned ends in the catch's default copy.
        try {
            if (Files.exists(cfg)) {
                // A parse/type error throws into the catch below, which keeps
                // the defaults for this launch without touching the file.
                String txt = Files.readString(cfg);
                com.google.gson.JsonElement el = com.google.gson.JsonParser
                    .parseString(txt);
                // Valid JSON whose root is an array, a primitive or null is rejected here and
                // takes the same fallback path as a parse error.
                if (!el.isJsonObject()) {
                    throw new IllegalArgumentException(
                        "config root must be a JSON object");
                }
                // validateAndBackfill returns the merged values and a flag saying whether any
                // default was added. Each warning it reports is logged with the file path, and
                // loading goes on.
                FabricConfigDocument.MergeResult merged = FabricConfigDocument
                    .validateAndBackfill(
                        el.getAsJsonObject(),
                        defaults,
                        warning -> Constants.LOG.warn(
                            "[CONFIG] {} in {}",
                            warning,
                            cfg));
                cfgJson = merged.values();
                // The file is rewritten only when keys were added, so a complete file keeps the
                // user's formatting. A failed write is only logged, and the merged values are
                // still used for this launch.
                if (merged.backfilled()) {
                    try {
                        Files.writeString(
                            cfg,
                            new com.google.gson.GsonBuilder()
                                .setPrettyPrinting()
                                .create()
                                .toJson(cfgJson));
                    } catch (IOException | RuntimeException e) {
                        Constants.LOG.warn(
                            "[CONFIG] failed to write backfilled values to {}",
                            cfg,
                            e);
                    }
                }
            } else {
                // First run: seed the file from defaults. Best-effort; IO
                // failures here fall through with the in-memory defaults.
                try {
                    Files.writeString(cfg,
                        new com.google.gson.GsonBuilder()
                            .setPrettyPrinting()
                            .create()
                            .toJson(defaults));
                } catch (IOException | RuntimeException e) {
                    Constants.LOG.warn("[CONFIG] failed to write defaults to {}", cfg, e);
                }
                // On this path cfgJson is the defaults object itself, not a copy. The catch and
                // the GameTest override use deepCopy instead.
                cfgJson = defaults;
            }
        } catch (Throwable t) {
            Constants.LOG.error("[CONFIG] failed to read {}; using release defaults for this launch", cfg, t);
            cfgJson = defaults.deepCopy();
        }
        // Release GameTest runs use the fresh-install defaults without
        // overwriting the on-disk config.
        if (Boolean.getBoolean("brecher_hyperspace_rifts.releaseGameTestDefaults")) {
            Constants.LOG.info(
                "[GAMETEST] using fresh-install release defaults; ignoring {}",
                cfg);
            cfgJson = defaults.deepCopy();
        }

        // Expose the resolved config to the balance profile and CommonInit.
        final com.google.gson.JsonObject finalCfgJson = cfgJson;
        // DEFAULT_ID is passed as the fallback for stringValue. On a normal install the key
        // exists, since the defaults and backfill supply it, so the profile named in the defaults
        // is what gets activated.
        net.galvalor.brecher_hyperspace_rifts.balance.BalanceProfileConfig.setActiveId(
            FabricConfigDocument.stringValue(
                finalCfgJson,
                "active_balance_profile",
                net.galvalor.brecher_hyperspace_rifts.balance.BalanceProfileConfig.DEFAULT_ID.toString()));
        CommonInit.setFlagSource((key, def) -> FabricConfigDocument.booleanValue(finalCfgJson, key, def));
        CommonInit.setNumericSource((key, def) -> FabricConfigDocument.numericValue(finalCfgJson, key, def));

        // This runs only after the profile id and both lookup sources are set, so anything init
        // reads through them sees the resolved config.
        CommonInit.init();

        // Register commands.
        CommandRegistrationCallback.EVENT.register(
            (dispatcher, registryAccess, env) ->
                BrecherHyperspaceRiftsCommands.register(dispatcher));

        // Server lifecycle callbacks.
        ServerLifecycleEvents.SERVER_STARTING.register(CommonInit::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(CommonInit::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(CommonInit::onServerStopping);
        // All four lifecycle hooks are method references into CommonInit; the tick hook fires at
        // the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(CommonInit::onServerTick);
        // Hand disconnecting players to the raid logout handler.
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> RaidLogoutHandler.onPlayerLogout(handler.field_14140));
        // Rift portal interactions: the event is consumed when handled on the
        // server, otherwise passed on.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only a server world with a server player is handled. On the client both instanceof
            // checks fail and the callback passes, so the server decides the interaction.
            if (world instanceof net.minecraft.class_3218 serverLevel
                    && player instanceof net.minecraft.class_3222 serverPlayer) {
                // handleInteract reports whether it acted on the entity. False falls through to
                // pass, so other handlers and default behaviour still run.
                if (RiftPortalInteraction.handleInteract(
                        serverLevel, entity, serverPlayer, hand)) {
                    return net.minecraft.class_1269.field_21466;
                }
            }
            return net.minecraft.class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // This mirrors the use callback but calls handleAttack, which takes no hand argument.
            if (world instanceof net.minecraft.class_3218 serverLevel
                    && player instanceof net.minecraft.class_3222 serverPlayer) {
                if (RiftPortalInteraction.handleAttack(
                        serverLevel, entity, serverPlayer)) {
                    return net.minecraft.class_1269.field_21466;
                }
            }
            return net.minecraft.class_1269.field_5811;
        });
        // Player join hook.
        ServerPlayConnectionEvents.JOIN.register(
            (handler, sender, server) ->
                CommonInit.onPlayerLogin(handler.field_14140));
    }
}
