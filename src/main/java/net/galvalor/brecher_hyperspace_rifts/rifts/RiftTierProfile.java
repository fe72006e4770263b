/*
 * Holds the complete, validated settings for one rift tier and converts them to and from an NBT
 * compound tag. The constructor checks every argument before storing it, so each instance,
 * including one rebuilt by load, meets the documented ranges. save writes each field under a fixed
 * key along with DATA_VERSION. load reads that version, lets migrate fill defaults for keys added
 * in later versions, then has loadCurrent rebuild the nested LevelBand, CaptureRules and
 * RewardTable records and the profile itself through their validating constructors. Instances are
 * immutable and compare by value.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts;

import java.util.Objects;

import net.minecraft.class_2487;

/**
 * Full contract for a tier.
 */
public final class RiftTierProfile {

    /** Current data version of saved tier profiles. */
    public static final int DATA_VERSION = 3;

    /**
     * All fields are final and set once, after validation, so a profile cannot change after
     * construction.
     */
    private final RiftTier tier;
    private final LevelBand levelBand;
    private final float healthMulti;
    private final int stageCount;
    private final int anomalyBudget;
    private final float hpCarryoverFloor;
    private final CaptureRules captureRules;
    private final RewardTable rewardTable;
    private final boolean apexTokenDrops;
    /**
     * Both durations are counted in ticks, must be strictly positive, and are saved as long
     * values.
     */
    private final long lifecycleDuration;
    private final long cooldownDuration;
    private final int lives;
    private final int maxPartySize;
    /**
     * Unlike the two durations, the decision window may be 0, since its check only rejects
     * negative values.
     */
    private final long decisionWindowTicks;

    /**
     * Constructor enforcing invariants.
     *
     * <p>Null gates run first so a null argument is named explicitly via
     * {@link java.util.Objects#requireNonNull(Object, String)}.</p>
     *
     * @param tier             non-null tier this profile describes
     * @param levelBand        non-null level band
     * @param healthMulti      stat multiplier, finite and &gt; 0
     * @param stageCount       {@code >= 1}
     * @param anomalyBudget    {@code >= 0}
     * @param hpCarryoverFloor finite, in {@code [0, 1]}
     * @param captureRules     non-null capture rules
     * @param rewardTable      non-null reward table
     * @param apexTokenDrops   whether the rift drops Apex tokens
     * @param lifecycleDuration lifecycle duration in ticks, {@code > 0}
     * @param cooldownDuration  cooldown duration in ticks, {@code > 0}
     * @param lives             {@code >= 1}
     * @param maxPartySize      {@code >= 1}
     * @param decisionWindowTicks decision window in ticks, {@code >= 0}
     * @throws NullPointerException     if any reference-typed field is null
     * @throws IllegalArgumentException if any scalar field violates its invariant
     */
    public RiftTierProfile(
            RiftTier tier,
            LevelBand levelBand,
            float healthMulti,
            int stageCount,
            int anomalyBudget,
            float hpCarryoverFloor,
            CaptureRules captureRules,
            RewardTable rewardTable,
            boolean apexTokenDrops,
            long lifecycleDuration,
            long cooldownDuration,
            int lives,
            int maxPartySize,
            long decisionWindowTicks
    ) {
        java.util.Objects.requireNonNull(tier, "tier must not be null");
        java.util.Objects.requireNonNull(levelBand, "levelBand must not be null");
        java.util.Objects.requireNonNull(captureRules, "captureRules must not be null");
        java.util.Objects.requireNonNull(rewardTable, "rewardTable must not be null");
        // The isFinite test rejects NaN and both infinities first, so the <= 0 comparison only
        // sees real numbers; for example 0.0f and -1.5f are rejected, while 0.01f passes.
        if (!Float.isFinite(healthMulti) || healthMulti <= 0f) {
            throw new IllegalArgumentException(
                    "healthMulti must be finite and > 0, got: " + healthMulti);
        }
        if (stageCount < 1) {
            throw new IllegalArgumentException(
                    "stageCount must be >= 1, got: " + stageCount);
        }
        if (anomalyBudget < 0) {
            throw new IllegalArgumentException(
                    "anomalyBudget must be >= 0, got: " + anomalyBudget);
        }
        // Both ends are inclusive, so 0.0f and 1.0f are accepted and 1.01f is rejected; NaN is
        // caught by the isFinite test, because every comparison with NaN is false.
        if (!Float.isFinite(hpCarryoverFloor) || hpCarryoverFloor < 0f || hpCarryoverFloor > 1f) {
            throw new IllegalArgumentException(
                    "hpCarryoverFloor must be finite and in [0, 1], got: " + hpCarryoverFloor);
        }
        if (lifecycleDuration <= 0L) {
            throw new IllegalArgumentException(
                    "lifecycleDuration must be > 0, got: " + lifecycleDuration);
        }
        if (cooldownDuration <= 0L) {
            throw new IllegalArgumentException(
                    "cooldownDuration must be > 0, got: " + cooldownDuration);
        }
        if (lives < 1) {
            throw new IllegalArgumentException(
                    "lives must be >= 1, got: " + lives);
        }
        if (maxPartySize < 1) {
            throw new IllegalArgumentException(
                    "maxPartySize must be >= 1, got: " + maxPartySize);
        }
        if (decisionWindowTicks < 0L) {
            throw new IllegalArgumentException(
                    "decisionWindowTicks must be >= 0, got: " + decisionWindowTicks);
        }
        // Fields are assigned only after every check has passed, so a failing argument never
        // leaves a partly built object.
        this.tier = tier;
        this.levelBand = levelBand;
        this.healthMulti = healthMulti;
        this.stageCount = stageCount;
        this.anomalyBudget = anomalyBudget;
        this.hpCarryoverFloor = hpCarryoverFloor;
        this.captureRules = captureRules;
        this.rewardTable = rewardTable;
        this.apexTokenDrops = apexTokenDrops;
        this.lifecycleDuration = lifecycleDuration;
        this.cooldownDuration = cooldownDuration;
        this.lives = lives;
        this.maxPartySize = maxPartySize;
        this.decisionWindowTicks = decisionWindowTicks;
    }

    public RiftTier tier() {
        return tier;
    }

    public LevelBand levelBand() {
        return levelBand;
    }

    public float healthMulti() {
        return healthMulti;
    }

    public int stageCount() {
        return stageCount;
    }

    public int anomalyBudget() {
        return anomalyBudget;
    }

    public float hpCarryoverFloor() {
        return hpCarryoverFloor;
    }

    public CaptureRules captureRules() {
        return captureRules;
    }

    public RewardTable rewardTable() {
        return rewardTable;
    }

    public boolean apexTokenDrops() {
        return apexTokenDrops;
    }

    public long lifecycleDuration() {
        return lifecycleDuration;
    }

    public long cooldownDuration() {
        return cooldownDuration;
    }

    public int lives() {
        return lives;
    }

    public int maxPartySize() {
        return maxPartySize;
    }

    public long decisionWindowTicks() {
        return decisionWindowTicks;
    }

    /**
     * Save this profile to an NBT tag.
     *
     * @param tag the tag to write into
     * @return the populated tag
     */
    public net.minecraft.class_2487 save(net.minecraft.class_2487 tag) {
        // The current DATA_VERSION is written on every save, so loading a freshly saved tag skips
        // migrate entirely.
        tag.method_10569("version", DATA_VERSION);
        tag.method_10582("tier", tier.id());
        tag.method_10569("levelMin", levelBand.minInclusive());
        tag.method_10569("levelMax", levelBand.maxInclusive());
        tag.method_10548("healthMulti", healthMulti);
        tag.method_10569("stageCount", stageCount);
        tag.method_10569("anomalyBudget", anomalyBudget);
        tag.method_10548("hpCarryoverFloor", hpCarryoverFloor);
        // The two nested records are flattened into separate top-level keys rather than sub-tags;
        // loadCurrent reads the same keys back.
        tag.method_10556("captureCatchable", captureRules.isBossDirectlyCatchable());
        tag.method_10548("captureRateMult", captureRules.captureRateMultiplier());
        tag.method_10569("rewardDustMin", rewardTable.baseDustMin());
        tag.method_10569("rewardDustMax", rewardTable.baseDustMax());
        tag.method_10569("rewardChargeFlat", rewardTable.chargeFlatAmount());
        tag.method_10556("apexTokenDrops", apexTokenDrops);
        tag.method_10544("lifecycleDuration", lifecycleDuration);
        tag.method_10544("cooldownDuration", cooldownDuration);
        tag.method_10569("lives", lives);
        tag.method_10569("maxPartySize", maxPartySize);
        tag.method_10544("decisionWindowTicks", decisionWindowTicks);
        // The same tag instance that was passed in is filled and returned.
        return tag;
    }

    /**
     * Load a profile from an NBT tag, filling in defaults for older data versions.
     *
     * @param tag the tag to read from
     * @return the loaded profile
     */
    public static RiftTierProfile load(net.minecraft.class_2487 tag) {
        // A stored version at or above DATA_VERSION skips migration and goes straight to
        // loadCurrent.
        int v = tag.method_10550("version");
        // migrate writes its defaults into the caller's tag in place, so the tag passed to load is
        // changed when older data is read.
        if (v < DATA_VERSION) migrate(tag, v);
        return loadCurrent(tag);
    }

    /**
     * The steps are cumulative and not exclusive. A tag at version 0 gets all three blocks of
     * defaults, one at version 1 gets the v2 and v3 blocks, and one at version 2 gets only the v3
     * block. Each default is written only when its key is absent, so values already stored are
     * never overwritten. tier, levelMin, levelMax and healthMulti get no default here, so
     * loadCurrent uses whatever the tag holds for them.
     */
    private static void migrate(net.minecraft.class_2487 tag, int fromVersion) {
        // Before v1: default the gameplay fields.
        if (fromVersion < 1) {
            if (!tag.method_10545("stageCount"))         tag.method_10569("stageCount", 1);
            if (!tag.method_10545("hpCarryoverFloor"))   tag.method_10548("hpCarryoverFloor", 0.5f);
            if (!tag.method_10545("anomalyBudget"))      tag.method_10569("anomalyBudget", 0);
            if (!tag.method_10545("captureCatchable"))   tag.method_10556("captureCatchable", true);
            if (!tag.method_10545("captureRateMult"))    tag.method_10548("captureRateMult", 1.0f);
            if (!tag.method_10545("rewardDustMin"))      tag.method_10569("rewardDustMin", 5);
            if (!tag.method_10545("rewardDustMax"))      tag.method_10569("rewardDustMax", 10);
            if (!tag.method_10545("rewardChargeFlat"))   tag.method_10569("rewardChargeFlat", 2);
            if (!tag.method_10545("apexTokenDrops"))     tag.method_10556("apexTokenDrops", false);
        }
        // Before v2: default the lifecycle and cooldown durations.
        if (fromVersion < 2) {
            // 72000 and 24000 are both positive, so migrated tags pass the constructor's duration
            // checks.
            if (!tag.method_10545("lifecycleDuration"))  tag.method_10544("lifecycleDuration", 72000L);
            if (!tag.method_10545("cooldownDuration"))   tag.method_10544("cooldownDuration", 24000L);
        }
        // Before v3: default lives, maxPartySize and decisionWindowTicks.
        if (fromVersion < 3) {
            // These defaults satisfy the constructor's rules: lives 2 and party size 4 are at
            // least 1, and a 1200-tick window is not negative.
            if (!tag.method_10545("lives"))              tag.method_10569("lives", 2);
            if (!tag.method_10545("maxPartySize"))       tag.method_10569("maxPartySize", 4);
            if (!tag.method_10545("decisionWindowTicks")) tag.method_10544("decisionWindowTicks", 1200L);
        }
    }

    /**
     * Every value passes through the record constructors and the main constructor, so stored data
     * that breaks an invariant makes loading throw IllegalArgumentException, and an unknown tier
     * id throws from RiftTier.byId.
     */
    private static RiftTierProfile loadCurrent(net.minecraft.class_2487 tag) {
        RiftTier tier = RiftTier.byId(tag.method_10558("tier"));
        // A stored levelMin above levelMax is rejected here by LevelBand.
        LevelBand levelBand = new LevelBand(tag.method_10550("levelMin"), tag.method_10550("levelMax"));
        float healthMulti = tag.method_10583("healthMulti");
        int stageCount = tag.method_10550("stageCount");
        int anomalyBudget = tag.method_10550("anomalyBudget");
        float hpCarryoverFloor = tag.method_10583("hpCarryoverFloor");
        CaptureRules captureRules = new CaptureRules(tag.method_10577("captureCatchable"), tag.method_10583("captureRateMult"));
        RewardTable rewardTable = new RewardTable(tag.method_10550("rewardDustMin"), tag.method_10550("rewardDustMax"), tag.method_10550("rewardChargeFlat"));
        boolean apexTokenDrops = tag.method_10577("apexTokenDrops");
        long lifecycleDuration = tag.method_10537("lifecycleDuration");
        long cooldownDuration = tag.method_10537("cooldownDuration");
        int lives = tag.method_10550("lives");
        int maxPartySize = tag.method_10550("maxPartySize");
        long decisionWindowTicks = tag.method_10537("decisionWindowTicks");
        return new RiftTierProfile(tier, levelBand, healthMulti, stageCount, anomalyBudget,
                hpCarryoverFloor, captureRules, rewardTable, apexTokenDrops,
                lifecycleDuration, cooldownDuration, lives, maxPartySize, decisionWindowTicks);
    }

    /**
     * Two profiles are equal only when all fourteen fields match, with the nested records compared
     * by their own record equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RiftTierProfile that)) return false;
        // Float.compare is used for the float fields, so 0.0f and -0.0f count as different values,
        // which a plain == would treat as equal.
        return Float.compare(healthMulti, that.healthMulti) == 0 && stageCount == that.stageCount && anomalyBudget == that.anomalyBudget && Float.compare(hpCarryoverFloor, that.hpCarryoverFloor) == 0 && apexTokenDrops == that.apexTokenDrops && lifecycleDuration == that.lifecycleDuration && cooldownDuration == that.cooldownDuration && lives == that.lives && maxPartySize == that.maxPartySize && decisionWindowTicks == that.decisionWindowTicks && tier == that.tier && Objects.equals(levelBand, that.levelBand) && Objects.equals(captureRules, that.captureRules) && Objects.equals(rewardTable, that.rewardTable);
    }

    @Override
    public int hashCode() {
        // hashCode covers the same fourteen fields as equals; boxed Float hashes are built from
        // the same bit patterns that Float.compare distinguishes, so equal profiles always hash
        // alike.
        return Objects.hash(tier, levelBand, healthMulti, stageCount, anomalyBudget, hpCarryoverFloor, captureRules, rewardTable, apexTokenDrops, lifecycleDuration, cooldownDuration, lives, maxPartySize, decisionWindowTicks);
    }

    @Override
    public String toString() {
        // Only some fields are printed, leaving out levelBand, hpCarryoverFloor, captureRules,
        // rewardTable and apexTokenDrops, so two unequal profiles can produce the same string.
        return "RiftTierProfile{tier=" + tier + ", stageCount=" + stageCount + ", healthMulti=" + healthMulti + ", anomalyBudget=" + anomalyBudget + ", lifecycleDuration=" + lifecycleDuration + ", cooldownDuration=" + cooldownDuration + ", lives=" + lives + ", maxPartySize=" + maxPartySize + ", decisionWindowTicks=" + decisionWindowTicks + "}";
    }
}
