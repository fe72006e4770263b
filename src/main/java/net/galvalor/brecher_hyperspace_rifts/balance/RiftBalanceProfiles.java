/*
 * Provides the single built-in profile that selectProfile returns at startup when neither the
 * configured nor the default profile was loaded.
 */
package net.galvalor.brecher_hyperspace_rifts.balance;

/** Built-in baseline profile. */
public final class RiftBalanceProfiles {
    private RiftBalanceProfiles() {}

    /**
     * Uses neutral multipliers of 1.0, a random AI, and -1 (unset) for every optional dial. Its
     * hash takes the builtin: form rather than a computed sha256.
     */
    private static final RiftBalanceProfile BASELINE = new RiftBalanceProfile(
            RiftBalanceProfile.SCHEMA_VERSION,
            BalanceProfileConfig.BASELINE_ID,
            "Bundled runtime baseline",
            "",
            "",
            "builtin:baseline_v1",
            new RiftBalanceProfile.Dials(
                    1.0f, 1.0f, 1.0f, 1.0f, "random", 3, 0.5f, 1,
                    -1, -1.0f, -1, -1, -1, -1.0f, -1.0f));

    public static RiftBalanceProfile baseline() { return BASELINE; }
}
