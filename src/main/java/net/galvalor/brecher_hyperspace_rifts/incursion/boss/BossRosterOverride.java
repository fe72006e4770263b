package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Per-species manual override of the auto-classified roster entry. Loaded
 * from the {@code boss_roster_overrides} data directory. All JSON fields
 * except {@code schemaVersion} and {@code species} are optional — when
 * absent the {@link BossRosterClassifier} derives the value.
 *
 * @param species                cobblemon species id (namespace included)
 * @param tier                   target tier; absent means "compute fallback"
 * @param roles                  explicit roles; absent means "compute default"
 * @param weight                 draw weight; absent means 1
 * @param healthMulti            single-player health multiplier; absent means 1.0
 * @param multiplayerHealthMulti multiplayer scaling; absent means 0.85
 * @param maxCatches             catches per boss-encounter; absent means 1
 * @param catchRate              catch multiplier; absent means 1.0
 * @param isCatchable            whether the boss may be caught; absent means true
 * @param competitiveTier        free-form tier label for diagnostics (e.g. "OU")
 * @param provenance             free-form note explaining the override
 * @param resourceId             the JSON resource id (for error messages)
 */
public record BossRosterOverride(
        class_2960 species,
        Optional<RiftTier> tier,
        Optional<Set<BossRole>> roles,
        Optional<Integer> weight,
        Optional<Float> healthMulti,
        Optional<Float> multiplayerHealthMulti,
        Optional<Integer> maxCatches,
        Optional<Float> catchRate,
        Optional<Boolean> isCatchable,
        Optional<String> competitiveTier,
        Optional<String> provenance,
        class_2960 resourceId) {

    /**
     * Null Optionals are normalised to empty so readers can call Optional methods without null
     * checks. Roles are copied into an immutable set, so mutating the caller's set cannot change
     * this record. Value ranges are not checked here; the reload listener's parse checks them.
     */
    public BossRosterOverride {
        if (species == null || resourceId == null) {
            throw new IllegalArgumentException("species/resourceId must not be null");
        }
        tier = tier == null ? Optional.empty() : tier;
        roles = roles == null ? Optional.empty() : roles.map(Set::copyOf);
        weight = weight == null ? Optional.empty() : weight;
        healthMulti = healthMulti == null ? Optional.empty() : healthMulti;
        multiplayerHealthMulti = multiplayerHealthMulti == null ? Optional.empty() : multiplayerHealthMulti;
        maxCatches = maxCatches == null ? Optional.empty() : maxCatches;
        catchRate = catchRate == null ? Optional.empty() : catchRate;
        isCatchable = isCatchable == null ? Optional.empty() : isCatchable;
        competitiveTier = competitiveTier == null ? Optional.empty() : competitiveTier;
        provenance = provenance == null ? Optional.empty() : provenance;
    }
}
