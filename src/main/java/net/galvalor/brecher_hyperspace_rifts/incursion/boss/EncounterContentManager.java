/*
 * Collects four kinds of encounter content (roster overrides, boss builds, arenas and balance) and
 * turns them into published encounter-content snapshots. Each stage method sends its input to the
 * staging of the single active server context, or, while no context exists, folds it into a static
 * bootstrap accumulator. At server start, buildAndPublishInitial builds the first snapshot from
 * that accumulator and then empties it. During a datapack reload, noteReloadComponent records each
 * finished component on the context's barrier and rebuilds once that barrier reports true. All
 * methods that touch shared state are synchronized on the class, except repairInitialSequences.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaDefinition;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.ContentReloadBarrier;
import net.galvalor.brecher_hyperspace_rifts.runtime.ReloadContentInputs;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

/** Owns staging, generation, and publication of immutable encounter-content snapshots.
 *  {@link #stageRoster} captures the per-species roster overrides; they participate in the
 *  all-or-nothing build beside builds, arenas, and balance values. */
public final class EncounterContentManager {
    /**
     * Each component is a distinct power of two, so a component is a single bit and ALL_COMPONENTS
     * is 1|2|4|8 = 15.
     */
    public static final int COMPONENT_ROSTER = 1;
    public static final int COMPONENT_BUILDS = 2;
    public static final int COMPONENT_ARENAS = 4;
    public static final int COMPONENT_BALANCE = 8;
    private static final int ALL_COMPONENTS = COMPONENT_ROSTER | COMPONENT_BUILDS | COMPONENT_ARENAS | COMPONENT_BALANCE;

    /**
     * Records reload observations that arrive before any server context exists; it is built with
     * an empty callback, and its result is never used to trigger a rebuild.
     */
    private static final ContentReloadBarrier BOOTSTRAP_RELOAD_BARRIER = new ContentReloadBarrier(() -> {});
    /**
     * Replaced rather than mutated by the with* calls; it is reset to empty only after a
     * successful initial build, or by the test hook.
     */
    private static ReloadContentInputs bootstrapInputs = ReloadContentInputs.empty();

    private EncounterContentManager() {}

    /**
     * Pairs the first snapshot with the exact inputs it was built from; both must be non-null.
     */
    public record InitialPublication(EncounterContentSnapshot content, ReloadContentInputs reloadInputs) {
        public InitialPublication {
            Objects.requireNonNull(content, "content");
            Objects.requireNonNull(reloadInputs, "reloadInputs");
        }
    }

    /**
     * When exactly one context is active, the overrides go into its reload staging; otherwise they
     * accumulate for the initial build. The other three stage methods follow the same routing.
     */
    public static synchronized void stageRoster(Map<class_2960, BossRosterOverride> overrides,
                                                Map<class_2960, String> duplicateErrors) {
        Optional<ServerRuntimeContext> context = ServerRuntimeContexts.onlyActive();
        if (context.isPresent()) {
            context.get().reloadContentStaging().roster(overrides, duplicateErrors);
        } else {
            bootstrapInputs = bootstrapInputs.withRoster(overrides, duplicateErrors);
        }
    }

    public static synchronized void stageBossBuilds(List<BossBuild> builds) {
        Optional<ServerRuntimeContext> context = ServerRuntimeContexts.onlyActive();
        if (context.isPresent()) {
            context.get().reloadContentStaging().bossBuilds(builds);
        } else {
            bootstrapInputs = bootstrapInputs.withBossBuilds(builds);
        }
    }

    public static synchronized void stageArenas(List<ArenaDefinition> arenas) {
        Optional<ServerRuntimeContext> context = ServerRuntimeContexts.onlyActive();
        if (context.isPresent()) {
            context.get().reloadContentStaging().arenas(arenas);
        } else {
            bootstrapInputs = bootstrapInputs.withArenas(arenas);
        }
    }

    public static synchronized void stageBalance(RiftBalanceProfile balance) {
        Optional<ServerRuntimeContext> context = ServerRuntimeContexts.onlyActive();
        if (context.isPresent()) {
            context.get().reloadContentStaging().balance(balance);
        } else {
            bootstrapInputs = bootstrapInputs.withBalance(balance);
        }
    }

    public static synchronized void noteReloadComponent(class_3300 reloadIdentity, int component) {
        Objects.requireNonNull(reloadIdentity, "reloadIdentity");
        // Only a single flag is accepted; combined masks such as 3, or 0, are rejected with
        // IllegalArgumentException before any barrier is touched.
        if (component != COMPONENT_ROSTER && component != COMPONENT_BUILDS
                && component != COMPONENT_ARENAS && component != COMPONENT_BALANCE) {
            throw new IllegalArgumentException("unknown encounter-content reload component: " + component);
        }
        Optional<ServerRuntimeContext> context = ServerRuntimeContexts.onlyActive();
        if (context.isEmpty()) {
            // pre-context content boot — retain observations per the same barrier contract
            BOOTSTRAP_RELOAD_BARRIER.note(reloadIdentity, component, ALL_COMPONENTS);
            return;
        }
        // A rebuild runs only on the call for which the context's barrier returns true, with the
        // full 15-bit set as the target.
        if (context.get().contentReloadBarrier().note(reloadIdentity, component, ALL_COMPONENTS)) {
            rebuildAndPublish("datapack reload");
        }
    }

    /** Fail-fast: build exceptions propagate to the caller. */
    public static synchronized InitialPublication buildAndPublishInitial(RuntimeConfigSnapshot.FeaturePosture features) {
        // Observations recorded before the context existed are dropped at server start, so they
        // cannot combine with later reload notes.
        BOOTSTRAP_RELOAD_BARRIER.clear();
        ReloadContentInputs inputs = bootstrapInputs;
        // If the build throws, the exception propagates and the reset below is skipped, so the
        // bootstrap inputs survive for another attempt.
        EncounterContentSnapshot candidate = EncounterContentSnapshot.buildCurrent(features, inputs);
        logPublished("server start", candidate);
        bootstrapInputs = ReloadContentInputs.empty();
        return new InitialPublication(candidate, inputs);
    }

    /** Repairs every persisted boss sequence against the context's current encounter content. */
    public static void repairInitialSequences(ServerRuntimeContext context) {
        // Not synchronized; it repairs against whatever encounters snapshot the context currently
        // holds.
        repairPersistedSequences(context.server(), context.content().encounters());
    }

    /** A failed rebuild is atomic (candidate discarded) and retains the previous snapshot. */
    public static synchronized boolean rebuildAndPublish(String reason) {
        Optional<ServerRuntimeContext> contextOpt = ServerRuntimeContexts.onlyActive();
        if (contextOpt.isEmpty()) {
            return false;
        }
        ServerRuntimeContext context = contextOpt.get();
        // Staging is read once, so the build and the published balance profile come from the same
        // inputs.
        ReloadContentInputs inputs = context.reloadContentStaging().snapshot();
        EncounterContentSnapshot candidate;
        try {
            candidate = EncounterContentSnapshot.buildCurrent(context.config().features(), inputs);
        } catch (Throwable failure) {
            Constants.LOG.error("[ENCOUNTER-CONTENT] {} failed — retaining previous snapshot", reason, failure);
            return false;
        }
        // Publication happens before the repair, so a repair failure below is only logged and the
        // method still returns true.
        context.publishReload(candidate, inputs.balanceProfile());
        try {
            repairPersistedSequences(context.server(), candidate);
        } catch (Throwable repairFailure) {
            Constants.LOG.error("[ENCOUNTER-CONTENT] {} published, but persisted sequence repair failed",
                    reason, repairFailure);
        }
        logPublished(reason, candidate);
        return true;
    }

    /**
     * Logs, for example, "published 40 species after datapack reload (a=10, b=30)", with one
     * id=count pair per tier in enum order.
     */
    private static void logPublished(String reason, EncounterContentSnapshot snapshot) {
        StringBuilder counts = new StringBuilder();
        for (RiftTier tier : RiftTier.values()) {
            if (!counts.isEmpty()) {
                counts.append(", ");
            }
            counts.append(tier.id()).append('=')
                    .append(snapshot.registry().forTier(tier).size());
        }
        Constants.LOG.info("[ENCOUNTER-CONTENT] published {} species after {} ({})",
                snapshot.registry().allSpecies().size(), reason, counts);
    }

    /** Repairs each saved boss sequence against the given snapshot's roster and role assignment. */
    private static void repairPersistedSequences(MinecraftServer server, EncounterContentSnapshot snapshot) {
        // Delegates to the server's saved rift data, passing both the snapshot and the server.
        RiftSavedData.get(server).repairBossSequences(snapshot, server);
    }

    /**
     * Package-private test hook that exposes the pending bootstrap inputs.
     */
    static synchronized ReloadContentInputs bootstrapInputsForTest() {
        return bootstrapInputs;
    }

    /**
     * Resets both pieces of pre-context state so that tests do not leak staging into each other.
     */
    static synchronized void clearBootstrapInputsForTest() {
        bootstrapInputs = ReloadContentInputs.empty();
        BOOTSTRAP_RELOAD_BARRIER.clear();
    }
}
