/*
 * Holds the id of the balance profile that the reload listener should select. setActiveId replaces
 * it from a text setting, and a null, blank or unparseable value falls back to DEFAULT_ID.
 */
package net.galvalor.brecher_hyperspace_rifts.balance;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/** Server setting naming the active balance profile. */
public final class BalanceProfileConfig {
    private BalanceProfileConfig() {}

    public static final class_2960 DEFAULT_ID = Constants.id("release_v1_legacy_loadouts");
    public static final class_2960 BASELINE_ID = Constants.id("baseline_v1");
    /**
     * Volatile so that a value written by setActiveId is seen by a later activeId() call on
     * another thread. It starts at DEFAULT_ID until a setting is applied.
     */
    private static volatile class_2960 activeId = DEFAULT_ID;

    public static class_2960 activeId() { return activeId; }

    public static void setActiveId(String value) {
        try {
            activeId = value == null || value.isBlank()
                    ? DEFAULT_ID : class_2960.method_60654(value);
        } catch (RuntimeException invalid) {
            Constants.LOG.error(
                    "[RIFT-BALANCE] invalid active_balance_profile '{}'; using {}",
                    value, DEFAULT_ID);
            activeId = DEFAULT_ID;
        }
    }
}
