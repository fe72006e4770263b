package net.galvalor.brecher_hyperspace_rifts.client.screen;

/**
 * Small layout helpers for the rift screens, free of Minecraft types.
 */
public final class RiftUiLayout {
    public static final int SCREEN_MARGIN = 14;

    private RiftUiLayout() {}

    /** Preferred width clamped to the standard minimum screen margins. */
    public static int contentWidth(int screenWidth, int preferred) {
        // Both the space left after margins and the result are floored at 1. A 300-wide screen
        // caps a 400 preference at 272, and a 20-wide screen gives 1.
        int available = Math.max(1, screenWidth - SCREEN_MARGIN * 2);
        return Math.max(1, Math.min(preferred, available));
    }

    /**
     * Distributes one row of equally wide widgets inside a panel, after
     * removing outer padding and gaps, capped at the maximum width.
     */
    public static int equalWidgetWidth(
            int containerWidth,
            int maximum,
            int count,
            int totalOuterPadding,
            int gap) {
        // Count 0 or less acts as 1, and negative padding or gap acts as 0. Width 400, count 2,
        // padding 44 and gap 8 give 174 before the maximum cap.
        int safeCount = Math.max(1, count);
        int available = containerWidth
                - Math.max(0, totalOuterPadding)
                - Math.max(0, safeCount - 1) * Math.max(0, gap);
        return Math.max(1, Math.min(maximum, available / safeCount));
    }
}
