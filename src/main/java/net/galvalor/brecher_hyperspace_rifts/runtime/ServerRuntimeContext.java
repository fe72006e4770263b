/*
 * Bundles one server's runtime state: its configuration snapshot, swappable reloaded content,
 * registries, services and factories, all built together in the constructor. Most components
 * receive assertServerThread as their thread check, which ties their use to the server's own
 * thread. A volatile phase moves from STARTING to RUNNING to STOPPING and gates content reloads,
 * deferred chunk-load tasks and creation. assertEmptyForRemoval checks the stateful components
 * before ServerRuntimeContexts lets the context be removed.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.convergence.SealEventHandlers;
import net.galvalor.brecher_hyperspace_rifts.dimension.RegionLeaseService;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionFactory;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRewardService;
import net.galvalor.brecher_hyperspace_rifts.incursion.PartyRestorationService;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyEngine;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.EncounterContentSnapshot;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetEngine;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterTelemetryService;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidFactory;

public final class ServerRuntimeContext {
    /**
     * Phases only move forward: markRunning requires STARTING, and markStopping accepts anything
     * but STOPPING, so STARTING may go straight to STOPPING.
     */
    public enum Phase { STARTING, RUNNING, STOPPING }

    private final MinecraftServer server;
    private final RuntimeConfigSnapshot config;
    private final ReloadedContentSlot content;
    private final RaidRegistry raids;
    private final IncursionRegistry incursions;
    private final RegionLeaseService regions;
    private final SealBattleRegistry<SealEventHandlers.PinnedRef> sealBattles;
    private final CommandRuntimeState commands;
    private final JoinPreviewRegistry joinPreviews;
    private final OnboardingTracker onboarding;
    private final RuntimeOverrides overrides;
    private final ArenaProtectionState arenaProtection;
    private final RaidDebugTracker raidDebug;
    private final ContentReloadBarrier contentReloadBarrier;
    private final ReloadContentStaging reloadContentStaging;
    /**
     * Every method that touches this queue asserts the server thread first; tasks come back out in
     * the order they were deferred.
     */
    private final Queue<Runnable> afterChunkLoad = new ConcurrentLinkedQueue<>();
    private final AnomalyEngine anomalyEngine;
    private final FacetEngine facetEngine;
    private final EncounterTelemetryService telemetry;
    private final IncursionRewardService rewards;
    private final PartyRestorationService restoration;
    private final RiftLifecycleService rifts;
    private final RaidFactory raidFactory;
    private final IncursionFactory incursionFactory;
    /**
     * volatile because phase() does no thread assertion and may be read from any thread.
     */
    private volatile Phase phase = Phase.STARTING;

    /**
     * Package-private, so instances come from ServerRuntimeContexts.create. raidFactory and
     * incursionFactory are built last with this, so every other field is already assigned by then.
     */
    ServerRuntimeContext(
            MinecraftServer server,
            RuntimeConfigSnapshot config,
            ReloadedContentSnapshot content,
            ReloadContentInputs reloadInputs
    ) {
        this.server = Objects.requireNonNull(server, "server");
        this.config = Objects.requireNonNull(config, "config");
        this.content = new ReloadedContentSlot(Objects.requireNonNull(content, "content"), this::assertServerThread);
        this.raids = new RaidRegistry(this::assertServerThread);
        this.incursions = new IncursionRegistry(this::assertServerThread);
        this.regions = new RegionLeaseService(this::assertServerThread);
        this.sealBattles = new SealBattleRegistry<>(this::assertServerThread);
        this.commands = new CommandRuntimeState(this::assertServerThread);
        this.joinPreviews = new JoinPreviewRegistry(this::assertServerThread);
        this.onboarding = new OnboardingTracker(this::assertServerThread);
        this.overrides = new RuntimeOverrides(this::assertServerThread);
        this.arenaProtection = new ArenaProtectionState(this::assertServerThread);
        this.raidDebug = new RaidDebugTracker(this::assertServerThread);
        this.contentReloadBarrier = new ContentReloadBarrier(this::assertServerThread);
        this.reloadContentStaging = new ReloadContentStaging(
                Objects.requireNonNull(reloadInputs, "reloadInputs"), this::assertServerThread);
        // The lambda reads the override each time it is invoked rather than once here, so
        // overrides.anomalySystem(...) takes effect without rebuilding the engine; with no
        // override it falls back to the config feature flag.
        this.anomalyEngine = new AnomalyEngine(() ->
                overrides.anomalySystemEnabled(config.features().anomalySystem()));
        // facetEngine and telemetry get the fixed feature flag from config, with no override path.
        this.facetEngine = new FacetEngine(incursions, config.features().facetSystem());
        this.telemetry = new EncounterTelemetryService(server, config.features().encounterTelemetry());
        this.rewards = new IncursionRewardService(server, this::assertServerThread);
        this.restoration = new PartyRestorationService(server, this::assertServerThread);
        this.rifts = new RiftLifecycleService(server, this::assertServerThread);
        this.raidFactory = new RaidFactory(this);
        this.incursionFactory = new IncursionFactory(this);
    }

    public MinecraftServer server() { return server; }
    public RuntimeConfigSnapshot config() { return config; }
    /**
     * Returns whatever snapshot the slot holds now, so two calls can differ across a
     * publishReload.
     */
    public ReloadedContentSnapshot content() { return content.current(); }
    public RaidRegistry raids() { return raids; }
    public IncursionRegistry incursions() { return incursions; }
    public RegionLeaseService regions() { return regions; }
    public SealBattleRegistry<SealEventHandlers.PinnedRef> sealBattles() { return sealBattles; }
    public CommandRuntimeState commands() { return commands; }
    public JoinPreviewRegistry joinPreviews() { return joinPreviews; }
    public OnboardingTracker onboarding() { return onboarding; }
    public RuntimeOverrides overrides() { return overrides; }
    public ArenaProtectionState arenaProtection() { return arenaProtection; }
    public RaidDebugTracker raidDebug() { return raidDebug; }
    public ContentReloadBarrier contentReloadBarrier() { return contentReloadBarrier; }
    public ReloadContentStaging reloadContentStaging() { return reloadContentStaging; }
    public AnomalyEngine anomalyEngine() { return anomalyEngine; }
    public FacetEngine facetEngine() { return facetEngine; }
    public EncounterTelemetryService telemetry() { return telemetry; }
    public IncursionRewardService rewards() { return rewards; }
    public PartyRestorationService restoration() { return restoration; }
    public RiftLifecycleService rifts() { return rifts; }
    public RaidFactory raidFactory() { return raidFactory; }
    public IncursionFactory incursionFactory() { return incursionFactory; }
    public Phase phase() { return phase; }

    /**
     * Keeps the balance profile of the current snapshot and replaces only the encounter content.
     */
    public ReloadedContentSnapshot publishReload(EncounterContentSnapshot replacement) {
        return publishReload(replacement, content.current().balanceProfile());
    }

    public ReloadedContentSnapshot publishReload(
            EncounterContentSnapshot replacement,
            RiftBalanceProfile balanceProfile
    ) {
        assertServerThread();
        // Reloads are accepted in STARTING and RUNNING and refused only once stopping.
        if (phase == Phase.STOPPING) throw new IllegalStateException("server context is stopping");
        return content.publish(replacement, balanceProfile);
    }

    public void markRunning() {
        assertServerThread();
        if (phase != Phase.STARTING) throw new IllegalStateException("context is not starting");
        phase = Phase.RUNNING;
    }

    public void markStopping() {
        assertServerThread();
        if (phase == Phase.STOPPING) throw new IllegalStateException("context already stopping");
        phase = Phase.STOPPING;
    }

    /**
     * Stricter than reload: creation is refused during STARTING as well as STOPPING.
     */
    public void requireRunningForCreation() {
        assertServerThread();
        if (phase != Phase.RUNNING) throw new IllegalStateException("server context is not running");
    }

    public void deferAfterChunkLoad(Runnable task) {
        assertServerThread();
        Objects.requireNonNull(task, "task");
        if (phase == Phase.STOPPING) throw new IllegalStateException("server context is stopping");
        afterChunkLoad.add(task);
    }

    /**
     * Returns null when the queue is empty, so a caller drains it by polling until null.
     */
    public Runnable pollAfterChunkLoad() {
        assertServerThread();
        return afterChunkLoad.poll();
    }

    public void clearAfterChunkLoad() {
        assertServerThread();
        afterChunkLoad.clear();
    }

    /**
     * Checks raids, incursions, regions, seal battles, the deferred queue, join previews (by
     * size), raid debug, commands, onboarding, arena protection and the reload barrier; overrides,
     * the content slot, staging and the services are not part of the test.
     */
    public void assertEmptyForRemoval() {
        assertServerThread();
        if (!raids.isEmpty() || !incursions.isEmpty() || !regions.isEmpty()
                || !sealBattles.isEmpty() || !afterChunkLoad.isEmpty()
                || joinPreviews.size() != 0 || !raidDebug.isEmpty()
                || !commands.isEmpty() || !onboarding.isEmpty()
                || !arenaProtection.isEmpty() || !contentReloadBarrier.isEmpty()) {
            throw new IllegalStateException("server runtime context still owns live state");
        }
    }

    /**
     * Throws when server.method_18854() returns false; it is handed to the components as a method
     * reference so they all share this rule.
     */
    public void assertServerThread() {
        if (!server.method_18854()) {
            throw new IllegalStateException("server runtime context mutated off server thread");
        }
    }
}
