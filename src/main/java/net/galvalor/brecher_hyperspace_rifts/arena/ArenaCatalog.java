package net.galvalor.brecher_hyperspace_rifts.arena;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;

/**
 * Resolved arena catalog with canonical, reload-stable ordering.
 *
 * <p>Built from definitions keyed by {@code arena_id} (later wins on the same
 * id). The resolved map is iterated in a <b>deterministic</b> order (ascending
 * {@code arena_id} by its UTF-8 bytes) so pool construction never depends on
 * JVM hash order. Re-applying the same definitions yields the same order.
 */
public final class ArenaCatalog {

    private final Map<String, ArenaDefinition> byId;

    private ArenaCatalog(Map<String, ArenaDefinition> byId) {
        // The copy keeps the sorted insertion order, and the unmodifiable wrapper stops callers of
        // all() from reordering or editing the catalog.
        this.byId = Collections.unmodifiableMap(new LinkedHashMap<>(byId));
    }

    /**
     * Build from definitions keyed by {@code arena_id}, iterated in canonical
     * unsigned UTF-8 byte order.
     */
    public static ArenaCatalog build(List<ArenaDefinition> definitions) {
        Map<String, ArenaDefinition> merged = new LinkedHashMap<>();
        for (ArenaDefinition d : definitions) {
            // A repeated id keeps its first map position, but that does not matter because the
            // keys are re-sorted below.
            merged.put(d.arenaId(), d); // later wins on same id
        }
        Map<String, ArenaDefinition> canonical = new LinkedHashMap<>();
        // Sorting the ids makes catalog order independent of input order, so the same definitions
        // always produce the same pools and draws.
        merged.keySet().stream()
            .sorted(UTF8_LEX_ORDER)
            .forEach(id -> canonical.put(id, merged.get(id)));
        return new ArenaCatalog(canonical);
    }

    /**
     * Compares unsigned UTF-8 bytes instead of String.compareTo, which compares UTF-16 units and
     * can order supplementary characters differently.
     */
    private static final Comparator<String> UTF8_LEX_ORDER = (a, b) -> {
        byte[] ba = a.getBytes(StandardCharsets.UTF_8);
        byte[] bb = b.getBytes(StandardCharsets.UTF_8);
        int len = Math.min(ba.length, bb.length);
        for (int i = 0; i < len; i++) {
            // Masking turns the signed byte into 0..255; without it a byte like 0xC3 would read as
            // -61 and sort before ASCII letters.
            int ca = ba[i] & 0xFF;
            int cb = bb[i] & 0xFF;
            if (ca != cb) return Integer.compare(ca, cb);
        }
        // On an equal prefix the shorter id sorts first, e.g. "x:a" before "x:ab".
        return Integer.compare(ba.length, bb.length);
    };

    /** Catalog seeded with only the default arena (no datapack arenas merged). */
    public static ArenaCatalog defaultOnly() {
        return build(DefaultArenas.all());
    }

    public Optional<ArenaDefinition> byId(String arenaId) {
        return Optional.ofNullable(byId.get(arenaId));
    }

    /** All definitions in deterministic ascending-{@code arena_id} order. */
    public Collection<ArenaDefinition> all() {
        return byId.values();
    }

    public int size() {
        return byId.size();
    }

    /**
     * Build the incursion pool for a tier: arenas with tag {@code incursion},
     * resolvable at {@code tier} (empty {@code tiers} = any tier), weight > 0,
     * in deterministic ascending-id order.
     */
    public List<WeightedEntry> incursionPool(RiftTier tier) {
        List<WeightedEntry> pool = new ArrayList<>();
        for (ArenaDefinition d : byId.values()) {
            if (d.weight() > 0 && d.hasTag(ArenaDefinition.TAG_INCURSION) && d.allowsTier(tier)) {
                pool.add(new WeightedEntry(d.arenaId(), d.weight()));
            }
        }
        return pool; // already in canonical id order (byId is id-ordered)
    }

    /** Build the convergence pool (tag {@code convergence}, weight > 0). */
    public List<WeightedEntry> convergencePool() {
        List<WeightedEntry> pool = new ArrayList<>();
        for (ArenaDefinition d : byId.values()) {
            if (d.weight() > 0 && d.hasTag(ArenaDefinition.TAG_CONVERGENCE)) {
                pool.add(new WeightedEntry(d.arenaId(), d.weight()));
            }
        }
        // Same ascending-id order as incursionPool, since both walk byId.
        return pool;
    }

    /**
     * Draw the convergence arena directly from the convergence pool with no
     * exclusions. Falls back to the default arena if the pool is empty or
     * exhausted.
     */
    public ArenaRequest drawConvergenceRequest(long seed) {
        List<WeightedEntry> pool = convergencePool();
        // Used when no arena is tagged convergence with weight > 0.
        String arenaId = DefaultArenas.DEFAULT_ID;
        if (!pool.isEmpty()) {
            DrawResult pick =
                WeightedDraw.draw(
                    pool, Set.of(), new SplitMix64(seed));
            if (!pick.isExhausted()) arenaId = pick.selectedId();
        }
        // The seed becomes the variant seed even when the default arena was used.
        return new ArenaRequest(arenaId, seed);
    }
}
