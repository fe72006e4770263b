/*
 * Persists a token bucket and a placement counter as one server-wide saved-data entry. Callers
 * pass game time to refillTokens, which adds tokens in proportion to elapsed ticks up to a burst
 * cap, and take whole tokens with tryConsumeToken. nextPlacementOrdinal hands out 0, 1, 2 and so
 * on, separately from the bucket. Every change calls method_80. get passes the configured maxBurst
 * to both creation and loading, so a new bucket starts full and a loaded one is clamped to that
 * cap.
 */
package net.galvalor.brecher_hyperspace_rifts.persistence;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

public class SpawnerSavedData extends class_18 {
    public static final String KEY = "brecher_hyperspace_rifts_spawner";
    private static final int DATA_VERSION = 3;

    /**
     * Fractional amounts are kept, and only whole tokens are consumed.
     */
    private float tokensRemaining;
    /**
     * 0 means the refill clock has not started yet.
     */
    private long lastRefillGameTime = 0L;
    // Persisted placement-slot ordinal, independent of token refill.
    private long placementOrdinal = 0L;

    public static SpawnerSavedData get(MinecraftServer server) {
        float maxBurst = ServerRuntimeContexts.require(server).config().spawner().maxBurst();
        return GlobalSavedDataHelper.get(server, KEY, () -> new SpawnerSavedData(maxBurst), (tag, provider) -> load(tag, provider, maxBurst));
    }

    /**
     * The no-arg form, like the two-argument load, uses the SpawnerConfig.MAX_BURST constant
     * rather than the runtime config.
     */
    public SpawnerSavedData() {
        this(SpawnerConfig.MAX_BURST);
    }

    private SpawnerSavedData(float maxBurst) {
        this.tokensRemaining = maxBurst;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        tag.method_10548("tokensRemaining", tokensRemaining);
        tag.method_10544("lastRefillGameTime", lastRefillGameTime);
        tag.method_10544("placementOrdinal", placementOrdinal);
        return tag;
    }

    public static SpawnerSavedData load(class_2487 tag, class_7225.class_7874 provider) {
        return load(tag, provider, SpawnerConfig.MAX_BURST);
    }

    private static SpawnerSavedData load(class_2487 tag, class_7225.class_7874 provider, float maxBurst) {
        int version = tag.method_10550("version");
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag, maxBurst);
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // No migrations yet.
    }

    private static SpawnerSavedData loadCurrent(class_2487 tag, float maxBurst) {
        SpawnerSavedData data = new SpawnerSavedData(maxBurst);
        // A missing tokens value, or a NaN or infinite one, loads as a full bucket. Finite values
        // are clamped to 0..maxBurst, so with maxBurst 5, 7.5 loads as 5 and -2 loads as 0.
        float loadedTokens = tag.method_10573("tokensRemaining", 5) ? tag.method_10583("tokensRemaining") : maxBurst;
        data.tokensRemaining = Float.isFinite(loadedTokens)
                ? Math.max(0.0F, Math.min(loadedTokens, maxBurst))
                : maxBurst;
        // A negative stored time becomes 0, so the next refill restarts the clock without granting
        // tokens.
        data.lastRefillGameTime = Math.max(0L, tag.method_10573("lastRefillGameTime", 4) ? tag.method_10537("lastRefillGameTime") : 0L);
        // Saves without a placementOrdinal key load as 0.
        data.placementOrdinal = Math.max(0L, tag.method_10573("placementOrdinal", 4) ? tag.method_10537("placementOrdinal") : 0L);
        return data;
    }

    /** Returns the current placement ordinal and advances it for the next call. */
    public long nextPlacementOrdinal() {
        long current = placementOrdinal;
        placementOrdinal += 1L;
        method_80();
        return current;
    }

    public long placementOrdinal() {
        return placementOrdinal;
    }

    /**
     * Adds {@code tokensPerPeriod} tokens per {@code periodTicks} elapsed since the last
     * refill, proportionally including fractions, clamped to maxBurst. The first call only
     * starts the clock and grants no tokens.
     */
    public void refillTokens(long gameTime, float tokensPerPeriod, long periodTicks, float maxBurst) {
        if (lastRefillGameTime == 0L) {
            if (gameTime == 0L) return; // wait for a non-zero game time
            lastRefillGameTime = gameTime;
            method_80();
            return;
        }
        long elapsed = gameTime - lastRefillGameTime;
        // A game time equal to or earlier than the stored one adds nothing and keeps
        // lastRefillGameTime. After time moves backward, no tokens accrue until it passes the
        // stored value again.
        if (elapsed <= 0L) return;

        // Example: 2 tokens per 1200-tick period with 300 ticks elapsed adds 0.5, and from 4.8
        // with maxBurst 5 the result is capped at 5. The min also cuts the bucket down when the
        // maxBurst passed here is below the stored count.
        float added = tokensPerPeriod * ((float) elapsed / (float) periodTicks);
        tokensRemaining = Math.min(tokensRemaining + added, maxBurst);
        lastRefillGameTime = gameTime;
        method_80();
    }

    /** Returns true and decrements the bucket if at least 1 token is available. */
    public boolean tryConsumeToken() {
        // With 0.9 tokens this returns false and leaves the bucket untouched.
        if (tokensRemaining >= 1.0f) {
            tokensRemaining -= 1.0f;
            method_80();
            return true;
        }
        return false;
    }

    public float tokensRemaining() {
        return tokensRemaining;
    }
}
