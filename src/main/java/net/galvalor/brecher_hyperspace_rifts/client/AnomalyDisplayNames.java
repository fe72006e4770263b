package net.galvalor.brecher_hyperspace_rifts.client;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * Shared {@code anomaly.<namespace>.<path>} name and rank formatting. Colour is left to the
 * caller.
 */
public final class AnomalyDisplayNames {
    private AnomalyDisplayNames() {
    }

    public static class_5250 joinNames(List<String> ids) {
        return joinNames(ids, List.of());
    }

    /** Overload taking stored string ids + parallel ranks. */
    public static class_5250 joinNames(List<String> ids, List<Integer> ranks) {
        class_5250 out = null;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            int colon = id.indexOf(':');
            // Only an id with a namespace before its colon becomes a translation key, e.g.
            // "foo:bar" gives "anomaly.foo.bar". Ids without a colon, or starting with one, are
            // shown as literal text.
            class_5250 part = colon > 0
                    ? class_2561.method_43471("anomaly." + id.substring(0, colon) + "." + id.substring(colon + 1))
                    : class_2561.method_43470(id);
            // The ranks list may be shorter than ids or hold nulls. Those entries count as rank 1,
            // which gets no badge.
            int rank = i < ranks.size() && ranks.get(i) != null ? ranks.get(i) : 1;
            if (rank > 1) {
                part = part.method_10852(class_2561.method_43470(" ")).method_10852(rankNumeral(rank));
            }
            out = out == null ? part : out.method_10852(class_2561.method_43470(", ")).method_10852(part);
        }
        // An empty id list gives an empty component, never null.
        return out == null ? class_2561.method_43473() : out;
    }

    /** Overload taking {@link class_2960} ids + parallel ranks. */
    public static class_5250 joinNames(List<class_2960> ids, List<Integer> ranks, boolean withImpactHints) {
        class_5250 out = null;
        for (int i = 0; i < ids.size(); i++) {
            class_2960 id = ids.get(i);
            // Unlike the string overload, ranks may be null here, and then every entry is rank 1.
            int rank = ranks != null && i < ranks.size() && ranks.get(i) != null ? ranks.get(i) : 1;
            class_5250 part = name(id, rank, withImpactHints);
            out = out == null ? part : out.method_10852(class_2561.method_43470(", ")).method_10852(part);
        }
        return out == null ? class_2561.method_43473() : out;
    }

    /**
     * The display name for one anomaly id at one rank, followed by its gray {@code .impact} hint
     * when {@code withImpactHint} is set and the locale provides one.
     */
    public static class_5250 name(class_2960 id, int rank, boolean withImpactHint) {
        String key = "anomaly." + id.method_12836() + "." + id.method_12832();
        class_5250 part = class_2561.method_43471(key);
        if (rank > 1) {
            part = part.method_10852(class_2561.method_43470(" ")).method_10852(rankNumeral(rank));
        }
        String impactKey = key + ".impact";
        if (withImpactHint && class_1074.method_4663(impactKey)) {
            part.method_10852(class_2561.method_43470(" — ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43471(impactKey).method_27692(class_124.field_1080));
        }
        return part;
    }

    /**
     * Rank badge: Roman numeral for ranks 2 to 4, the plain number otherwise. Locale-keyed via
     * {@code rank.N}.
     */
    public static class_2561 rankNumeral(int rank) {
        String fallback = switch (rank) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> String.valueOf(rank);
        };
        // The fallback is shown when the locale has no rank key. Rank 3 gives "III" and rank 5
        // gives "5".
        return class_2561.method_48321("brecher_hyperspace_rifts.anomaly.rank." + rank, fallback);
    }
}
