package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.HashSet;
import java.util.Set;

/**
 * A table of anomaly id pairs that must not appear together.
 *
 * <p>The {@link #DEFAULT} table forbids Scorching with Enraged and Silenced
 * with Barbed.
 *
 * <p>Immutable.
 */
public final class AnomalyForbiddenPairs {

    private final Set<Set<String>> pairs;

    private AnomalyForbiddenPairs(Set<Set<String>> pairs) {
        // defensive copy
        Set<Set<String>> copy = new HashSet<>();
        // Set.copyOf makes each pair immutable, and its equality ignores element order, which the
        // Set.of lookup in forbids relies on. A null element throws.
        for (Set<String> p : pairs) copy.add(Set.copyOf(p));
        this.pairs = Set.copyOf(copy);
    }

    /** {@code AnomalyForbiddenPairs} from a set of 2-element id sets. */
    static AnomalyForbiddenPairs of(Set<Set<String>> pairs) {
        return new AnomalyForbiddenPairs(pairs);
    }

    /** No forbidden pairs. */
    public static final AnomalyForbiddenPairs EMPTY = new AnomalyForbiddenPairs(Set.of());

    /** Default forbidden pairs. */
    public static final AnomalyForbiddenPairs DEFAULT =
            new AnomalyForbiddenPairs(Set.of(
                    Set.of(AnomalyRegistry.SCORCHING.toString(), AnomalyRegistry.ENRAGED.toString()),
                    Set.of(AnomalyRegistry.SILENCED.toString(),  AnomalyRegistry.BARBED.toString())
            ));

    /** The full pair set (each entry a two-element id set). */
    public Set<Set<String>> pairs() { return pairs; }

    /**
     * {@code true} iff {@code candidateId} and {@code otherId} form a forbidden
     * pair. An id never forbids itself.
     */
    public boolean forbids(String candidateId, String otherId) {
        // Needed because Set.of(x, x) throws on a duplicate element rather than returning false.
        if (candidateId.equals(otherId)) return false;
        // Matching ignores order, so (a, b) and (b, a) both hit. A stored set with other than two
        // elements can never match.
        return pairs.contains(Set.of(candidateId, otherId));
    }

    /**
     * {@code true} iff {@code candidateId} forms a forbidden pair with ANY id in
     * {@code selectedIds}.
     */
    public boolean forbidsAny(String candidateId, Set<String> selectedIds) {
        // A null or empty selection never forbids anything.
        if (selectedIds == null || selectedIds.isEmpty()) return false;
        for (String other : selectedIds) {
            if (forbids(candidateId, other)) return true;
        }
        return false;
    }
}
