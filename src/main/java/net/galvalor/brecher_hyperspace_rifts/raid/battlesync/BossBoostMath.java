package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import java.util.Map;

/** Pure stage math on a boss stage map (showdown stat id -> stage, -6..+6). Zero entries stripped. */
public final class BossBoostMath {

    private static final int STAGE_MIN = -6;
    private static final int STAGE_MAX = 6;

    private static int clamp(int v) { return Math.max(STAGE_MIN, Math.min(STAGE_MAX, v)); }

    /** Adds delta to the stat's stage, clamped to -6..+6. Returns true if anything changed. */
    public static boolean addClamped(Map<String, Integer> m, String stat, int delta) {
        int cur = m.getOrDefault(stat, 0);
        // Clamped before comparing, so stage 5 plus 3 gives 6, while 6 plus 1 stays 6 and returns
        // false.
        int next = clamp(cur + delta);
        if (next == cur) return false;
        // Zero stages are removed, never stored, so an empty map means no boosts at all.
        if (next == 0) m.remove(stat); else m.put(stat, next);
        return true;
    }

    /** Sets absolute stage (clamped). Returns true if changed. */
    public static boolean setAbsolute(Map<String, Integer> m, String stat, int stage) {
        int next = clamp(stage);
        // remove and put both return the prior value; an absent key counts as 0, so setting 0 on a
        // missing stat reports no change.
        Integer prev = next == 0 ? m.remove(stat) : m.put(stat, next);
        int prevV = prev == null ? 0 : prev;
        return prevV != next;
    }

    /** Reset: clears everything. Returns true if the map was non-empty. */
    public static boolean clearAll(Map<String, Integer> m) {
        if (m.isEmpty()) return false;
        m.clear();
        return true;
    }

    /** Remove negative boosts (keeps positives). Returns true if anything was removed. */
    public static boolean clearNegative(Map<String, Integer> m) {
        return m.entrySet().removeIf(e -> e.getValue() != null && e.getValue() < 0);
    }

    /** Invert every key (negate each stage). Returns true if the map was non-empty. */
    public static boolean invert(Map<String, Integer> m) {
        if (m.isEmpty()) return false;
        // Zeros are never stored, so negating produces no zero entries and stays within -6..+6.
        m.replaceAll((k, v) -> -v);
        return true;
    }

    private BossBoostMath() {}
}
