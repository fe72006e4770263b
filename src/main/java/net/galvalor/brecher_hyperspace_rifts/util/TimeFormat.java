package net.galvalor.brecher_hyperspace_rifts.util;

/**
 * Countdown text for timers.
 */
public final class TimeFormat {

    private TimeFormat() {}

    /** Formats seconds as "m:ss": minutes unpadded and past 59, seconds two digits. */
    public static String mmss(int totalSeconds) {
        int seconds = Math.max(0, totalSeconds);
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
