package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/** The roster-eligibility {@code partition} used by {@link EncounterContentSnapshot#buildCurrent}, producing
 *  eligible labels and metadata from the implemented-species registry, so a species is in both maps or
 *  neither. Species without usable metadata, BST or base HP are listed in {@code excluded} with a reason. */
public final class RosterEligibility {

    private RosterEligibility() {}

    /** Labels and metadata keep the input order; excluded species are sorted by id. */
    public record Result(
            Map<class_2960, Set<String>> labels,
            Map<class_2960, BossSpeciesMeta> metadata,
            Map<class_2960, String> excluded) {
        public Result {
            // Copies keep the caller's insertion order and isolate the result from later changes
            // to the input maps.
            labels = Collections.unmodifiableMap(new LinkedHashMap<>(labels));
            metadata = Collections.unmodifiableMap(new LinkedHashMap<>(metadata));
            // Excluded species are ordered by string form so the warning lists them in a stable
            // order.
            TreeMap<class_2960, String> sorted =
                    new TreeMap<>(Comparator.comparing(class_2960::toString));
            sorted.putAll(excluded);
            excluded = Collections.unmodifiableMap(sorted);
        }
    }

    public static Result partition(
            Map<class_2960, Set<String>> implemented,
            SpeciesMetaLookup metaLookup,
            SpeciesHpLookup hpLookup) {
        Objects.requireNonNull(implemented, "implemented");
        Objects.requireNonNull(metaLookup, "metaLookup");
        Objects.requireNonNull(hpLookup, "hpLookup");
        Map<class_2960, Set<String>> labels = new LinkedHashMap<>();
        Map<class_2960, BossSpeciesMeta> metadata = new LinkedHashMap<>();
        Map<class_2960, String> excluded = new LinkedHashMap<>();
        for (Map.Entry<class_2960, Set<String>> entry : implemented.entrySet()) {
            class_2960 species = entry.getKey();
            // Checks run in order: metadata, BST, then base HP. Only the first failing reason is
            // recorded for a species.
            Optional<BossSpeciesMeta> meta = metaLookup.lookup(species);
            if (meta.isEmpty()) {
                excluded.put(species, "no species metadata");
                continue;
            }
            // A BST of zero or below is excluded, with a reason such as "BST 0".
            if (meta.get().bst() <= 0) {
                excluded.put(species, "BST " + meta.get().bst());
                continue;
            }
            // Species without a usable base HP are excluded here rather than left for the registry to reject.
            if (hpLookup.baseHp(species).isEmpty()) {
                excluded.put(species, "base HP missing or 0");
                continue;
            }
            // Added to both maps together, which keeps their key sets identical.
            labels.put(species, entry.getValue());
            metadata.put(species, meta.get());
        }
        return new Result(labels, metadata, excluded);
    }

    /** One WARN summarizing which species were dropped and why; nothing is logged when none were. */
    public static void logExcluded(Result result) {
        if (result.excluded().isEmpty()) {
            return;
        }
        Constants.LOG.warn(
                "[BOSS-ROSTER] excluded {} implemented species with unusable base stats from the automatic "
                        + "boss roster (they will never appear as Rift bosses): {}",
                result.excluded().size(), result.excluded());
    }
}
