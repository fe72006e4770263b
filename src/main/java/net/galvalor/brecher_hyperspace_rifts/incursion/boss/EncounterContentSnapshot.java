/*
 * Builds one immutable bundle of encounter content: the boss registry, boss builds, arenas, and
 * the planners and stage factory that depend on them. buildCurrent starts from Cobblemon's
 * implemented species and keeps only species with usable metadata, BST and base HP. It applies
 * roster overrides for known species, classifies the roster and checks that every tier has
 * species. Boss builds and arenas are merged in only when their features are enabled. Any failed
 * check throws, so no partial snapshot is returned. contentHashes fingerprints the roster, builds
 * and arenas as SHA-256 digests of text lines in a fixed order.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaReloadListener;
import net.galvalor.brecher_hyperspace_rifts.balance.RiftBalanceProfile;
import net.galvalor.brecher_hyperspace_rifts.incursion.StageRaidFactory;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.ReloadContentInputs;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;

/** Immutable world-boss, boss-build, and arena content used by encounters. */
public record EncounterContentSnapshot(
    WorldBossRegistry registry,
    BossBuildCatalog bossBuildCatalog,
    ArenaCatalog arenaCatalog,
    StagePlanner stagePlanner,
    StageRaidFactory stageFactory,
    BossSequencePlanner sequencePlanner
) {
    /**
     * Every component is required, so a published snapshot never has missing parts.
     */
    public EncounterContentSnapshot {
        Objects.requireNonNull(registry, "registry");
        Objects.requireNonNull(bossBuildCatalog, "bossBuildCatalog");
        Objects.requireNonNull(arenaCatalog, "arenaCatalog");
        Objects.requireNonNull(stagePlanner, "stagePlanner");
        Objects.requireNonNull(stageFactory, "stageFactory");
        Objects.requireNonNull(sequencePlanner, "sequencePlanner");
    }

    /** Builds the complete graph before publication. Any dependency failure throws and nothing is published. */
    public static EncounterContentSnapshot buildCurrent(RuntimeConfigSnapshot.FeaturePosture features,
                                                        ReloadContentInputs reloadInputs) {
        Objects.requireNonNull(features, "features");
        Objects.requireNonNull(reloadInputs, "reloadInputs");
        RiftBalanceProfile balanceProfile = reloadInputs.balanceProfile();
        Map<class_2960, Set<String>> implemented = SpeciesLabelLookup.cobblemon().implementedSpeciesLabels();
        // An empty species registry aborts the build, because every tier would otherwise have an
        // empty roster.
        if (implemented.isEmpty()) {
            throw new IllegalStateException("Cobblemon implemented species registry is empty");
        }
        SpeciesHpLookup hpLookup = SpeciesHpLookup.cobblemon();
        // Partition eligibility once, feeding both labels and metadata, so a species is in both maps or neither.
        RosterEligibility.Result eligible =
                RosterEligibility.partition(implemented, SpeciesMetaLookup.cobblemon(), hpLookup);
        RosterEligibility.logExcluded(eligible);
        Map<class_2960, Set<String>> labels = eligible.labels();
        Map<class_2960, BossSpeciesMeta> metadata = eligible.metadata();
        List<BossRosterClassifier.SpeciesFacts> facts = new ArrayList<>(labels.size());
        for (Map.Entry<class_2960, Set<String>> entry : labels.entrySet()) {
            // metadata.get cannot return null here, because partition puts each eligible species
            // in both labels and metadata.
            facts.add(new BossRosterClassifier.SpeciesFacts(
                    entry.getKey(), entry.getValue(), metadata.get(entry.getKey()).bst()));
        }
        // Build rolling sees metadata only for eligible species; any other id resolves to empty.
        SpeciesMetaLookup metadataSnapshot = species -> Optional.ofNullable(metadata.get(species));
        Map<class_2960, BossRosterOverride> knownOverrides = new LinkedHashMap<>();
        // Sorting by the id string makes the logged sample below deterministic across reloads.
        Map<class_2960, class_2960> unknownOverrides = new TreeMap<>(
                Comparator.comparing(class_2960::toString));
        for (Map.Entry<class_2960, BossRosterOverride> entry :
                reloadInputs.rosterOverrides(labels.keySet()).entrySet()) {
            // Overrides for species that were excluded or are not implemented are set aside and
            // logged, never applied.
            if (!labels.containsKey(entry.getKey())) {
                unknownOverrides.put(entry.getKey(), entry.getValue().resourceId());
            } else {
                knownOverrides.put(entry.getKey(), entry.getValue());
            }
        }
        if (!unknownOverrides.isEmpty()) {
            // At most the first 8 by id are shown, each as "species via resourceId", while the log
            // still reports the full count.
            List<String> sample = unknownOverrides.entrySet().stream()
                    .limit(8)
                    .map(e -> e.getKey() + " via " + e.getValue())
                    .toList();
            Constants.LOG.info(
                    "[BOSS-ROSTER] ignored {} override(s) for unknown/unimplemented species; sample={}",
                    unknownOverrides.size(), sample);
        }
        BossRosterClassifier.Result classified = BossRosterClassifier.classify(facts, knownOverrides);
        WorldBossRegistry registry = WorldBossRegistry
                .buildWholeRoster(classified.entries(), hpLookup, labels.keySet(), classified.diagnostics());
        // Runs before builds and arenas are assembled, so a tier with no species fails fast and
        // nothing is published.
        requireEveryTierPlannable(registry);
        // With the boss-builds feature off, the catalog is built from an empty list, but it must
        // still pass the metadata coverage check below.
        List<BossBuild> builds = features.bossBuilds()
                ? BossBuildReloadListener.mergedBuilds(reloadInputs.bossBuilds())
                : List.of();
        BossBuildCatalog buildCatalog = BossBuildCatalog.build(
                builds, registry.allSpecies(), metadataSnapshot,
                features.bossAwareRolling(), features.showdownOrigination());
        // Every roster species must resolve metadata in the build catalog; for example, 2 covered
        // out of 3 species throws.
        if (buildCatalogMetadataCount(buildCatalog, registry.allSpecies()) != registry.allSpecies().size()) {
            throw new IllegalStateException("boss-build metadata does not cover the automatic roster");
        }
        // With custom arenas off, only the default arena catalog is used, and staged arena
        // definitions are ignored.
        ArenaCatalog arenas = features.customArenas()
                ? ArenaCatalog.build(ArenaReloadListener.mergedDefinitions(reloadInputs.arenas()))
                : ArenaCatalog.defaultOnly();
        StagePlanner planner = new StagePlanner(registry, buildCatalog, arenas);
        BossSequencePlanner sequencePlanner = new BossSequencePlanner(registry);
        // The stage factory is derived from the registry using the same HP lookup and the staged
        // balance profile.
        return new EncounterContentSnapshot(registry, buildCatalog, arenas, planner,
                registry.asStageRaidFactory(hpLookup, balanceProfile), sequencePlanner);
    }

    /**
     * Throws on the first tier, in enum order, that has no registered species.
     */
    static void requireEveryTierPlannable(WorldBossRegistry registry) {
        Objects.requireNonNull(registry, "registry");
        for (RiftTier tier : RiftTier.values()) {
            if (registry.forTier(tier).isEmpty()) {
                throw new IllegalStateException(
                        "automatic boss roster has no species for tier " + tier.id()
                                + "; refusing encounter-content publication");
            }
        }
    }

    /**
     * Counts roster species whose build metadata is present; it is compared against the roster
     * size, not used as a ratio.
     */
    private static int buildCatalogMetadataCount(BossBuildCatalog catalog, List<class_2960> species) {
        int count = 0;
        for (class_2960 id : species) {
            if (catalog.metadata(id).isPresent()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Roster lines follow registry order, and role names are sorted, so the order of the role set
     * does not change the hash. Each line looks like
     * "species|tier|health|mpHealth|catches|rate|weight|catchable|[ROLES]". Builds rely on
     * BossBuild.toString in catalog order for each species.
     */
    public ContentHashes contentHashes() {
        List<String> roster = new ArrayList<>();
        List<String> builds = new ArrayList<>();
        for (class_2960 species : registry.allSpecies()) {
            registry.bySpecies(species).ifPresent(entry -> roster.add(entry.species() + "|"
                    + entry.tier().id() + "|"
                    + entry.healthMulti() + "|"
                    + entry.multiplayerHealthMulti() + "|"
                    + entry.maxCatches() + "|"
                    + entry.catchRate() + "|"
                    + entry.weight() + "|"
                    + entry.isCatchable() + "|"
                    + entry.roles().stream().map(Enum::name).sorted().toList()));
            for (BossBuild build : bossBuildCatalog.buildsForSpecies(species)) {
                builds.add(build.toString());
            }
        }
        // Tags and tiers are sorted inside each arena line, but arenas keep the order returned by
        // all(), so reordering the catalog changes the hash.
        List<String> arenas = arenaCatalog.all().stream()
                .map(def -> def.arenaId() + "|"
                        + def.structure() + "|"
                        + def.weight() + "|"
                        + def.tags().stream().sorted().toList() + "|"
                        + def.tiers().stream().map(Enum::name).sorted().toList() + "|"
                        + def.floorLevel() + "|"
                        + def.killPlaneOffset() + "|"
                        + def.provenance())
                .toList();
        return new ContentHashes(sha256(roster), sha256(builds), sha256(arenas));
    }

    /**
     * Each line is UTF-8 encoded and followed by a newline, including the last one. The result is
     * "sha256:" followed by 64 lowercase hex characters.
     */
    private static String sha256(List<String> lines) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String line : lines) {
                digest.update(line.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) '\n');
            }
            return "sha256:" + HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 unavailable", impossible);
        }
    }

    /**
     * Three digest strings, one for each content area.
     */
    public record ContentHashes(String roster, String bossBuilds, String arenas) {}
}
