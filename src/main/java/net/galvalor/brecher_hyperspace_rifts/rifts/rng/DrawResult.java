/*
 * Represents the outcome of one weighted draw: either a chosen id or the shared EXHAUSTED
 * sentinel. EXHAUSTED is the only instance with a null id, because of() rejects null.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

public final class DrawResult {
    /** Shared singleton for the EXHAUSTED case. */
    public static final DrawResult EXHAUSTED = new DrawResult(null);

    private final String id;

    private DrawResult(String id) {
        this.id = id;
    }

    public static DrawResult of(String id) {
        if (id == null) {
            throw new IllegalArgumentException("DrawResult.of() requires a non-null id");
        }
        return new DrawResult(id);
    }

    public boolean isExhausted() {
        // Reference comparison is enough because the private constructor receives null only when
        // EXHAUSTED is built.
        return this == EXHAUSTED;
    }

    public String selectedId() {
        if (isExhausted()) {
            throw new IllegalStateException(
                    "DRAW_EXHAUSTED has no id");
        }
        return id;
    }

    @Override
    public String toString() {
        return isExhausted() ? "DrawResult[EXHAUSTED]" : "DrawResult[" + id + "]";
    }
}
