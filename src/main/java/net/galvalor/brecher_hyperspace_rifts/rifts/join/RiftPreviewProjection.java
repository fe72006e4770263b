package net.galvalor.brecher_hyperspace_rifts.rifts.join;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.MurmurHash3;

/**
 * Preview/detail projection assembled server-side and sent to the client
 * via {@code RiftPreviewS2CPacket}.
 *
 * <h3>Preview-safe boundary</h3>
 * <p>This class exposes ONLY:
 * <ul>
 *   <li>{@link #tierSilhouetteKey()} — opaque silhouette variant key derived from tier id</li>
 *   <li>{@link #anomalyEstimate()} — from the tier profile anomalyBudget</li>
 *   <li>{@link #rewardBand()} — coarse band string from tier</li>
 *   <li>{@link #recommendedPartySize()} — tier max party size</li>
 *   <li>{@link #anomalyIds()} — Preview-safe anomaly IDs</li>
 *   <li>{@link #capstoneSpeciesId()} — Preview-safe species hint, or ""</li>
 *   <li>{@link #anomalyRanks()} — ranks parallel to the anomaly IDs</li>
 *   <li>{@link #livesPerStage()} — lives from the tier profile</li>
 * </ul>
 *
 * <p>The seed is not stored.
 */
public final class RiftPreviewProjection {

    /** Silhouette variant index range. */
    public static final int SILHOUETTE_VARIANTS_PER_TIER = 4;

    /** Opaque silhouette variant token: "{tierId}_{variant}". */
    private final String tierSilhouetteKey;
    /** Total anomaly count = {@link RiftTierProfile#anomalyBudget()}. */
    private final int anomalyEstimate;
    /** Coarse, non-seed reward band string. */
    private final String rewardBand;
    /** Recommended party size from RiftTierProfile. */
    private final int recommendedPartySize;
    /** Preview-safe anomaly IDs. */
    private final List<String> anomalyIds;
    /** Preview-safe capstone species ID string, or "". */
    private final String capstoneSpeciesId;
    /** Ranks parallel to {@link #anomalyIds}. */
    private final List<Integer> anomalyRanks;
    /** Lives from the tier profile. */
    private final int livesPerStage;

    private RiftPreviewProjection(
            String tierSilhouetteKey,
            int anomalyEstimate,
            String rewardBand,
            int recommendedPartySize,
            List<String> anomalyIds,
            String capstoneSpeciesId,
            List<Integer> anomalyRanks,
            int livesPerStage) {
        this.tierSilhouetteKey = tierSilhouetteKey;
        this.anomalyEstimate = anomalyEstimate;
        this.rewardBand = rewardBand;
        this.recommendedPartySize = recommendedPartySize;
        // A defensive copy: later changes to the caller's list do not show here. List.copyOf
        // throws on a null list or null elements.
        this.anomalyIds = java.util.List.copyOf(anomalyIds);
        // A null species is normalised to "", so the getter never returns null.
        this.capstoneSpeciesId = capstoneSpeciesId == null ? "" : capstoneSpeciesId;
        this.anomalyRanks = java.util.List.copyOf(anomalyRanks);
        this.livesPerStage = livesPerStage;
    }

    /**
     * Builds a Preview-safe projection from the provided inputs.
     *
     * <p>The {@code seed} is used only to choose a silhouette VARIANT index:
     * the low 64 bits of {@code MurmurHash3.x64_128(seed, 0)} floor-mod
     * {@link #SILHOUETTE_VARIANTS_PER_TIER}. The seed itself is NOT stored in
     * the output.
     */
    public static RiftPreviewProjection of(RiftTier tier, long seed, RiftTierProfile profile) {
        return of(tier, seed, profile, "", java.util.List.of());
    }

    /**
     * Builds a Preview-safe projection including the capstone species hint,
     * without anomaly IDs.
     *
     * @param capstoneSpeciesId Preview-safe species ID string, or "".
     */
    public static RiftPreviewProjection of(
            RiftTier tier, long seed, RiftTierProfile profile, String capstoneSpeciesId) {
        return of(tier, seed, profile, capstoneSpeciesId, java.util.List.of());
    }

    /**
     * Builds a Preview-safe projection including both the capstone species hint
     * and the list of Preview-safe anomaly IDs for this rift spawn.
     *
     * @param capstoneSpeciesId Preview-safe species ID string, or "".
     * @param anomalyIds        List of anomaly IDs that may appear in this rift.
     */
    public static RiftPreviewProjection of(
            RiftTier tier, long seed, RiftTierProfile profile,
            String capstoneSpeciesId, List<String> anomalyIds) {
        // No ranks are passed, so anomalyRanks() is empty whatever anomalyIds holds.
        return of(tier, seed, profile, capstoneSpeciesId, anomalyIds, java.util.List.of());
    }

    public static RiftPreviewProjection of(
            RiftTier tier, long seed, RiftTierProfile profile,
            String capstoneSpeciesId, List<String> anomalyIds, List<Integer> anomalyRanks) {

        // --- silhouette key: non-reversible visual variant token ---
        byte[] seedBytes = ByteBuffer.allocate(8)
            .order(ByteOrder.BIG_ENDIAN)
            .putLong(seed)
            .array();
        long hashLow = MurmurHash3.x64_128_low64(seedBytes, 0);
        // floorMod keeps the variant in 0..3 even when hashLow is negative, e.g. -7 gives 1 where
        // -7 % 4 would give -3. The key then reads "{tierId}_1".
        int variant = (int) Math.floorMod(hashLow, (long) SILHOUETTE_VARIANTS_PER_TIER);
        String silhouetteKey = tier.id() + "_" + variant;

        // --- anomaly estimate: direct pass-through from tier profile ---
        int anomalyEstimate = profile.anomalyBudget();

        // --- reward band: coarse string, no seed data ---
        String band = rewardBandFor(tier);

        // The recommended party size is the tier's maximum party size, and livesPerStage is the
        // profile's lives().
        return new RiftPreviewProjection(
            silhouetteKey,
            anomalyEstimate,
            band,
            profile.maxPartySize(),
            anomalyIds,
            capstoneSpeciesId,
            anomalyRanks,
            profile.lives());
    }

    private static String rewardBandFor(RiftTier tier) {
        // The switch has no default, so adding a RiftTier stops compilation until it is given a
        // band.
        return switch (tier) {
            case FADING, STABLE -> "modest";
            case UNSTABLE -> "rich";
            case VOLATILE, CHAOTIC -> "apex";
        };
    }

    /** Opaque tier-silhouette key. */
    public String tierSilhouetteKey() {
        return tierSilhouetteKey;
    }

    /** Total anomaly count estimate from the tier's {@code anomalyBudget()}. */
    public int anomalyEstimate() {
        return anomalyEstimate;
    }

    /** Coarse non-seed reward band string. */
    public String rewardBand() {
        return rewardBand;
    }

    /** Recommended party size from the tier profile. */
    public int recommendedPartySize() {
        return recommendedPartySize;
    }

    /**
     * Preview-safe anomaly IDs for this rift spawn.
     */
    public List<String> anomalyIds() {
        return anomalyIds;
    }

    /**
     * Preview-safe capstone species ID string, or "".
     */
    public String capstoneSpeciesId() {
        return capstoneSpeciesId;
    }

    public List<Integer> anomalyRanks() {
        return anomalyRanks;
    }

    public int livesPerStage() {
        return livesPerStage;
    }
}
