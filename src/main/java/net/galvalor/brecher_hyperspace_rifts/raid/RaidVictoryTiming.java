package net.galvalor.brecher_hyperspace_rifts.raid;

/**
 * Pure (Minecraft-free) tick predicates and delays for the victory tail.
 */
public final class RaidVictoryTiming {
    private RaidVictoryTiming() {
    }

    /** Delay before the forced-win batch runs. */
    public static final long FORCED_WIN_TAIL_DELAY_TICKS = 20L;

    /**
     * At 20 ticks per second this is 6 seconds. The forced-win delay is 1 second and the watchdog
     * is 8 seconds.
     */
    public static final long NATIVE_WIN_DISPATCH_BUDGET_TICKS = 120L;

    public static final long WATCHDOG_TICKS = 160L;

    /** True once the scheduled tick has been reached; a negative due tick means unscheduled. */
    public static boolean forcedWinTailDue(long nowTick, long dueTick) {
        return dueTick >= 0 && nowTick >= dueTick;
    }

    /** True once more than {@link #WATCHDOG_TICKS} have passed since the seal tick. */
    public static boolean watchdogExpired(long nowTick, long sealedTick) {
        // The check is strictly greater, so a seal at tick 100 expires at tick 261, not 260. A
        // negative seal tick never expires.
        return sealedTick >= 0 && nowTick - sealedTick > WATCHDOG_TICKS;
    }
}
