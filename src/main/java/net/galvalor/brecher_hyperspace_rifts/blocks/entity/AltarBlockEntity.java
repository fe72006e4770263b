package net.galvalor.brecher_hyperspace_rifts.blocks.entity;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_9323;
import net.galvalor.brecher_hyperspace_rifts.CommonInit;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.AltarBlock;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.interaction.RiftPortalInteraction;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime state for one Altar's current Convergence Rift presentation:
 * the cooldown expiry, active raid identity, portal-species VISUAL cache, cumulative
 * participant total, and convergence cap. Plain data
 * BE — creation, admission, expiry, and cleanup policy live elsewhere.
 */
public class AltarBlockEntity extends class_2586 {

    /** Save-format version. Bump and add a migration step in {@link #migrate} when the
     * serialized layout changes. Version 1 stores only active raid identity and the
     * cooldown expiry. */
    public static final int DATA_VERSION = 1;

    /** Active raid instance id, non-null while a Convergence Rift is open. */
    @Nullable private UUID activeRaidId;
    /** Game-time tick at which material use re-enables (0 means no active cooldown). */
    private long cooldownExpiry;

    /**
     * Presentation fields are never written to disk. They travel only in the client update tag,
     * and are rebuilt from the live raid by reconcilePortalPresentation after load.
     */
    private boolean portalActive;
    @Nullable private class_2960 portalSpecies;
    private int admittedParticipants;
    private int participantCap;

    public AltarBlockEntity(class_2338 pos, class_2680 state) {
        super(ModRegistries.ALTAR_BLOCK_ENTITY_TYPE.get(), pos, state);
    }

    /** Active raid instance id, or {@code null} when none. */
    @Nullable
    public UUID activeRaidId() {
        return activeRaidId;
    }

    /** Game-time tick at which material use re-enables (0 = no cooldown). */
    public long cooldownExpiry() {
        return cooldownExpiry;
    }

    /** Whether the client-visible portal presentation cache is active. */
    public boolean portalActive() {
        return portalActive;
    }

    /** Client-visible portal species, or {@code null}. */
    @Nullable
    public class_2960 portalSpecies() {
        return portalSpecies;
    }

    /** Cumulative admitted participants shown by the portal. */
    public int admittedParticipants() {
        return admittedParticipants;
    }

    /** Convergence cap shown by the portal. */
    public int participantCap() {
        return participantCap;
    }

    // --- Mutators (load-time and lifecycle transitions; not app policy) ---

    /** Opens or replaces the active Convergence Rift and broadcasts the visual state. */
    public void activatePortal(UUID raidId,
                               class_2960 species,
                               int admittedParticipants,
                               int participantCap) {
        // Marks dirty because the raid id is saved. The presentation alone is not.
        this.activeRaidId = Objects.requireNonNull(raidId, "raidId");
        setPortalPresentation(species, admittedParticipants, participantCap);
        method_5431();
        syncPortalState();
    }

    /** Refreshes visuals only for the owning raid and reports whether it was accepted. */
    public boolean refreshPortalPresentationIfMatches(UUID expectedRaidId,
                                                      class_2960 species,
                                                      int admittedParticipants,
                                                      int participantCap) {
        // A null or different raid id is rejected, so a refresh for an older raid cannot overwrite
        // a newer session's visuals.
        if (activeRaidId == null || !activeRaidId.equals(expectedRaidId)) {
            return false;
        }
        // There is no method_5431 here: only unsaved presentation fields change, so a sync is
        // enough.
        setPortalPresentation(species, admittedParticipants, participantCap);
        syncPortalState();
        return true;
    }

    /** Clears the active raid, visual cache, and in-memory portal session. */
    public void clearActiveRaid() {
        // Captured before clearing, so the sync below runs only when something visible or saved
        // actually changed.
        boolean hadPresentation = activeRaidId != null
                || portalActive
                || portalSpecies != null
                || admittedParticipants != 0
                || participantCap != 0;
        activeRaidId = null;
        clearPortalPresentation();
        // Only retire and sync the portal when some raid or visual state existed;
        // otherwise just drop any leftover portal interaction.
        if (hadPresentation) {
            method_5431();
            syncPortalState();
        } else if (field_11863 instanceof class_3218 serverLevel) {
            RiftPortalInteraction.remove(serverLevel, method_11016());
        }
    }

    /** Clears only the named raid, leaving a newer session untouched. */
    public boolean clearActiveRaidIfMatches(UUID expectedRaidId) {
        // Guards against clearing a session opened after the caller's raid.
        if (activeRaidId == null || !activeRaidId.equals(expectedRaidId)) {
            return false;
        }
        clearActiveRaid();
        return true;
    }

    /** Sets the cooldown expiry and marks the block entity dirty. */
    public void setCooldownExpiry(long worldTime) {
        this.cooldownExpiry = worldTime;
        method_5431();
    }

    // ---- Item-component persistence (cooldown only — raid-owned state is transient) ----

    @Override
    protected void method_57567(class_9323.class_9324 components) {
        super.method_57567(components);
        // A zero or negative expiry means no cooldown, so no component is written.
        if (cooldownExpiry > 0) {
            components.method_57840(ModComponents.ALTAR_COOLDOWN_EXPIRY.get(), cooldownExpiry);
        }
    }

    @Override
    protected void method_57568(class_2586.class_9473 componentInput) {
        super.method_57568(componentInput);
        // A missing component reads as 0, and negative values are clamped to 0.
        cooldownExpiry = Math.max(0L, componentInput.method_58695(ModComponents.ALTAR_COOLDOWN_EXPIRY.get(), 0L));
    }

    @Override
    public void method_57569(class_2487 tag) {
        // These keys are dropped from the tag; the cooldown travels as the component above, and
        // the raid id is not carried at all.
        super.method_57569(tag);
        tag.method_10551("activeRaidId");
        tag.method_10551("cooldownExpiry");
    }

    // ---- NBT persistence (versioned) ----

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10569("version", DATA_VERSION);
        if (activeRaidId != null) tag.method_25927("activeRaidId", activeRaidId);
        tag.method_10544("cooldownExpiry", cooldownExpiry);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // A missing key reads as 0, which is below every saved version.
        int version = tag.method_10550("version");
        migrate(tag, version);
        // Only the client update tag from method_16887 contains "portalActive", so this separates
        // a client sync from a disk load. A sync leaves the raid id and cooldown untouched.
        if (tag.method_10545("portalActive")) {
            // An unparsable species yields null, which clears the presentation instead of failing.
            class_2960 species = tag.method_10577("portalActive")
                    ? class_2960.method_12829(tag.method_10558("species"))
                    : null;
            if (species != null) {
                setPortalPresentation(species, tag.method_10550("admittedParticipants"), tag.method_10550("participantCap"));
            } else {
                clearPortalPresentation();
            }
        } else {
            // Disk load: presentation starts cleared and is restored later by
            // reconcilePortalPresentation if the raid is still live.
            activeRaidId = tag.method_10545("activeRaidId") ? tag.method_25926("activeRaidId") : null;
            cooldownExpiry = tag.method_10537("cooldownExpiry");
            clearPortalPresentation();
        }
    }

    // ---- Client sync (getUpdatePacket + getUpdateTag) ----

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // The client tag carries only visuals; the raid id and cooldown never reach clients.
        class_2487 tag = new class_2487();
        tag.method_10569("version", DATA_VERSION);
        tag.method_10556("portalActive", portalActive);
        if (portalActive && portalSpecies != null) {
            tag.method_10582("species", portalSpecies.toString());
            tag.method_10569("admittedParticipants", admittedParticipants);
            tag.method_10569("participantCap", participantCap);
        }
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }

    // ---- Lifecycle hooks ----

    @Override
    public void method_31662(class_1937 newLevel) {
        super.method_31662(newLevel);
        if (newLevel instanceof class_3218 serverLevel) {
            // Deferred until the chunk is loaded, because the reconcile reads the block state at
            // this position and looks up the raid.
            CommonInit.runAfterChunkLoad(serverLevel, this::reconcilePortalPresentation);
        }
    }

    public void reconcilePortalPresentation() {
        if (field_11863 instanceof class_3218 serverLevel) {
            class_2338 pos = method_11016();
            // Skipped when this entity was removed or the block is no longer an Altar.
            if (method_11015() || !(serverLevel.method_8320(pos).method_26204() instanceof AltarBlock)) {
                return;
            }
            UUID storedRaidId = activeRaidId;
            // No raid: drop any leftover visuals and interaction, and push an update only if
            // clients could be showing something.
            if (storedRaidId == null) {
                boolean hadPresentation = portalActive
                        || portalSpecies != null
                        || admittedParticipants != 0
                        || participantCap != 0;
                clearPortalPresentation();
                RiftPortalInteraction.remove(serverLevel, pos);
                if (hadPresentation) {
                    // Flag 2 sends the block update to clients.
                    serverLevel.method_8413(pos, method_11010(), method_11010(), 2);
                }
                return;
            }

            Optional<BrecherRaidInstance> live =
                    ServerRuntimeContexts.require(serverLevel).raids().active(storedRaidId);
            // A live raid rebuilds the visuals that were cleared on load, using its current
            // species, participant count and cap.
            if (live.isPresent()) {
                BrecherRaidInstance raid = live.get();
                refreshPortalPresentationIfMatches(
                        storedRaidId,
                        raid.bossSpecies(),
                        raid.cumulativeParticipantCount(),
                        raid.convergenceParticipantCap()
                );
            } else {
                Constants.LOG.info(
                        "[CONVERGENCE] clearing stale Altar session raidId={} @ {}",
                        storedRaidId,
                        pos
                );
                // A raid id stored on disk but not active anymore is stale, so the session is
                // cleared.
                clearActiveRaidIfMatches(storedRaidId);
            }
        }
    }

    private void setPortalPresentation(class_2960 species,
                                       int admittedParticipants,
                                       int participantCap) {
        this.portalActive = true;
        this.portalSpecies = Objects.requireNonNull(species, "species");
        // Negative counts are clamped to 0. A null species throws.
        this.admittedParticipants = Math.max(0, admittedParticipants);
        this.participantCap = Math.max(0, participantCap);
    }

    private void clearPortalPresentation() {
        this.portalActive = false;
        this.portalSpecies = null;
        this.admittedParticipants = 0;
        this.participantCap = 0;
    }

    /**
     * Synchronizes the portal interaction with the BE's visual state and pushes the
     * block update to clients.
     */
    private void syncPortalState() {
        if (field_11863 instanceof class_3218 serverLevel) {
            if (portalActive) {
                RiftPortalInteraction.ensure(serverLevel, method_11016());
            } else {
                RiftPortalInteraction.remove(serverLevel, method_11016());
            }
            // Pushes the update tag to clients with flag 2, whether the portal opened or closed.
            serverLevel.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
    }

    // ---- Migration scaffold ----

    /**
     * Forward-migration hook for the Altar's save format. Currently a no-op. Future schema
     * changes append a {@code if (fromVersion < N) {...}} step here.
     */
    private static void migrate(class_2487 tag, int fromVersion) {
        // No per-version steps yet — the initial format is version 1.
    }
}
