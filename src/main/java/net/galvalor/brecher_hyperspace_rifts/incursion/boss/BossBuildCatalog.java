package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;

/**
 * Immutable catalog of loaded {@link BossBuild}s, keyed by species with each species' builds
 * sorted by buildId, and filtered at {@link #build} time against the given registry species and
 * species-metadata lookup.
 */
public final class BossBuildCatalog {

    /**
     * Both maps are unmodifiable, and every species list is an immutable copy sorted by buildId.
     */
    private final Map<class_2960, List<BossBuild>> buildsBySpecies;
    private final Map<class_2960, BossSpeciesMeta> metaBySpecies;
    /** Set at {@link #build} time; {@link #empty()} sets it {@code false}. */
    private final boolean bossAwareRolling;

    /**
     * This flag is only stored and exposed here.
     */
    private final boolean showdownOrigination;

    private BossBuildCatalog(Map<class_2960, List<BossBuild>> buildsBySpecies,
                             Map<class_2960, BossSpeciesMeta> metaBySpecies, boolean bossAwareRolling,
                             boolean showdownOrigination) {
        this.buildsBySpecies = buildsBySpecies;
        this.metaBySpecies = metaBySpecies;
        this.bossAwareRolling = bossAwareRolling;
        this.showdownOrigination = showdownOrigination;
    }

    /** An empty catalog with boss-aware rolling off and showdown origination on. */
    public static BossBuildCatalog empty() {
        // Flag values match the three-argument build overload.
        return new BossBuildCatalog(Map.of(), Map.of(), false, true);
    }

    public boolean bossAwareRolling() {
        return bossAwareRolling;
    }

    public boolean showdownOrigination() {
        return showdownOrigination;
    }

    /**
     * Builds a catalog. A build is kept only when its species is in {@code registrySpecies} and
     * {@code meta.lookup(species)} is present; others are dropped with a warning.
     */
    public static BossBuildCatalog build(
            List<BossBuild> builds, List<class_2960> registrySpecies,
            SpeciesMetaLookup meta, boolean bossAwareRolling, boolean showdownOrigination) {
        // Null arguments throw before any work is done.
        Objects.requireNonNull(builds, "builds");
        Objects.requireNonNull(registrySpecies, "registrySpecies");
        Objects.requireNonNull(meta, "meta");

        // Resolve metadata once per registry species; only resolvable species are kept.
        Map<class_2960, BossSpeciesMeta> metaMap = new LinkedHashMap<>();
        // The metadata map follows registrySpecies order. A species whose lookup is empty is
        // absent, and its builds are dropped below.
        for (class_2960 species : registrySpecies) {
            meta.lookup(species).ifPresent(m -> metaMap.put(species, m));
        }

        // Sort each species' builds by buildId so catalog content does not depend on input order.
        Map<class_2960, List<BossBuild>> staging = new LinkedHashMap<>();
        for (BossBuild b : builds) {
            if (metaMap.containsKey(b.species())) {
                staging.computeIfAbsent(b.species(), k -> new ArrayList<>()).add(b);
            } else {
                Constants.LOG.warn("[BOSS-BUILDS] dropping build '{}' — species {} has no resolvable"
                        + " metadata (unknown to Cobblemon or absent from the boss registry)",
                    b.buildId(), b.species());
            }
        }
        Map<class_2960, List<BossBuild>> buildsMap = new LinkedHashMap<>();
        for (Map.Entry<class_2960, List<BossBuild>> e : staging.entrySet()) {
            List<BossBuild> variants = new ArrayList<>(e.getValue());
            // List.sort is stable, so builds with the same buildId for one species keep their
            // input order. For example ids b2, a1 become a1, b2.
            variants.sort(Comparator.comparing(BossBuild::buildId));
            buildsMap.put(e.getKey(), List.copyOf(variants));
        }
        return new BossBuildCatalog(Collections.unmodifiableMap(buildsMap),
                Collections.unmodifiableMap(metaMap), bossAwareRolling, showdownOrigination);
    }

    /** 4-arg overload (treats showdownOrigination=true). */
    public static BossBuildCatalog build(
            List<BossBuild> builds, List<class_2960> registrySpecies,
            SpeciesMetaLookup meta, boolean bossAwareRolling) {
        return build(builds, registrySpecies, meta, bossAwareRolling, true);
    }

    /** 3-arg overload (treats bossAwareRolling=false, showdownOrigination=true). */
    public static BossBuildCatalog build(
            List<BossBuild> builds, List<class_2960> registrySpecies,
            SpeciesMetaLookup meta) {
        return build(builds, registrySpecies, meta, false, true);
    }

    /** Builds for {@code species}: buildId-sorted, {@code List.of()} when none. */
    public List<BossBuild> buildsForSpecies(class_2960 species) {
        // Never returns null; an unknown species gives an empty list.
        return buildsBySpecies.getOrDefault(species, List.of());
    }

    /** Species metadata resolved at {@link #build} time. */
    public Optional<BossSpeciesMeta> metadata(class_2960 species) {
        return Optional.ofNullable(metaBySpecies.get(species));
    }

    /**
     * Picks one of the species' builds uniformly using {@code rng}; empty when the species has
     * no builds.
     */
    public Optional<BossBuild> resolve(
            class_2960 species,
            BossRole role,
            RiftTier tier,
            SplitMix64 rng
    ) {
        List<BossBuild> variants = buildsForSpecies(species);
        if (variants.isEmpty()) return Optional.empty();
        // floorMod keeps the index in [0, size) even when nextLong is negative. For example -7
        // with 3 builds gives 2. Exactly one value is drawn from rng, and only when builds exist,
        // so the sequence stays deterministic.
        int idx = (int) Math.floorMod(rng.nextLong(), (long) variants.size());
        return Optional.of(variants.get(idx));
    }
}
