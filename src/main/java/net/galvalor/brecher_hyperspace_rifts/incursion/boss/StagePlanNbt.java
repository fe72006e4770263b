package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * NBT codec and replan equality key for {@link StagePlan}.
 *
 * <p>{@link #canonicalBytes(StagePlan)} is byte-stable for use as a replan
 * equality key: plans are compared by canonical serialized bytes, not
 * reference identity.
 *
 * <p>An optional {@link BossBuild} embedded in a {@link PlannedBoss} is
 * serialized via {@link class_2960} string form — no live registry objects
 * are read from NBT.
 */
public final class StagePlanNbt {

    private StagePlanNbt() {}

    /**
     * The key strings are the saved format, and read checks only schemaVersion, so changing a key
     * needs a SCHEMA_VERSION bump. "species" and "rewardDelta" are each used twice, but in
     * different compounds, so they never collide.
     */
    private static final String F_SCHEMA_VERSION   = "schemaVersion";
    private static final String F_TIER             = "tier";
    private static final String F_STAGE_INDEX      = "stageIndex";
    private static final String F_BOSS             = "boss";
    // PlannedBoss sub-fields
    private static final String F_BOSS_SPECIES     = "species";
    private static final String F_BOSS_ROLE        = "role";
    private static final String F_BOSS_MAX_HP      = "maxHealthBase";
    private static final String F_BOSS_MAX_CATCHES = "maxCatches";
    private static final String F_BOSS_CATCHABLE   = "catchable";
    private static final String F_BOSS_BUILD       = "build";
    // BossBuild compound tag sub-fields
    private static final String F_BUILD_SPECIES      = "species";
    private static final String F_BUILD_ID           = "buildId";
    private static final String F_BUILD_MOVES        = "moves";
    private static final String F_BUILD_ABILITY      = "ability";
    private static final String F_BUILD_HELD_ITEM    = "heldItem";
    private static final String F_BUILD_IVS          = "ivs";
    private static final String F_BUILD_EVS          = "evs";
    private static final String F_BUILD_NATURE       = "nature";
    private static final String F_BUILD_TERA         = "teraType";
    private static final String F_BUILD_THEME_TAGS   = "themeTags";
    private static final String F_BUILD_COMP_TIER    = "competitiveTier";
    private static final String F_BUILD_PROVENANCE   = "provenance";
    // Anomaly block
    private static final String F_ANOMALY_BUDGET   = "anomalyBudget";
    private static final String F_ANOMALIES        = "anomalies";
    private static final String F_ANOMALY_ID       = "id";
    private static final String F_ANOMALY_SEVERITY = "severity";
    private static final String F_ANOMALY_BUDGET_COST = "budgetCost";
    private static final String F_ANOMALY_REWARD   = "rewardDelta";
    private static final String F_ANOMALY_RANK     = "rank";
    // ArenaReskin sub-fields
    private static final String F_ARENA_RESKIN     = "arenaReskin";
    private static final String F_ARENA_PALETTE    = "paletteId";
    private static final String F_ARENA_SEED       = "variantSeed";
    // reward delta
    private static final String F_REWARD_DELTA     = "rewardDelta";
    // facet draft options list
    private static final String F_FACETS           = "facetDraftOptions";

    // ------------------------------------------------------------------ write

    /**
     * Serialize a {@link StagePlan} into a {@link class_2487} compound tag.
     */
    public static class_2487 write(StagePlan plan) {
        class_2487 tag = new class_2487();
        // This stores the plan's own schemaVersion, not SCHEMA_VERSION, so a plan built with
        // another version writes fine but fails in read.
        tag.method_10569(F_SCHEMA_VERSION, plan.schemaVersion());
        tag.method_10582(F_TIER, plan.tier().id());
        tag.method_10569(F_STAGE_INDEX, plan.stageIndex());

        // PlannedBoss sub-compound
        class_2487 bossTag = new class_2487();
        bossTag.method_10582(F_BOSS_SPECIES, plan.boss().species());
        // The role is stored by enum constant name. Renaming a BossRole constant makes valueOf in
        // read throw IllegalArgumentException for plans saved before the rename.
        bossTag.method_10582(F_BOSS_ROLE, plan.boss().role().name());
        bossTag.method_10548(F_BOSS_MAX_HP, plan.boss().maxHealthBase());
        bossTag.method_10569(F_BOSS_MAX_CATCHES, plan.boss().maxCatches());
        bossTag.method_10556(F_BOSS_CATCHABLE, plan.boss().catchable());
        // Embed BossBuild only when present — no live registry objects, just String ids.
        if (plan.boss().build() != null) {
            // Leaving the key out is how a null build round-trips: read returns null when no
            // "build" compound is present.
            bossTag.method_10566(F_BOSS_BUILD, writeBuildTag(plan.boss().build()));
        }
        tag.method_10566(F_BOSS, bossTag);

        // Anomaly budget + list
        tag.method_10569(F_ANOMALY_BUDGET, plan.anomalyBudget());
        class_2499 anomaliesTag = new class_2499();
        // List order is preserved, so read restores the anomalies in selection order.
        for (PlannedAnomaly a : plan.anomalies()) {
            class_2487 aTag = new class_2487();
            aTag.method_10582(F_ANOMALY_ID, a.id());
            aTag.method_10569(F_ANOMALY_SEVERITY, a.severity());
            aTag.method_10569(F_ANOMALY_BUDGET_COST, a.budgetCost());
            aTag.method_10569(F_ANOMALY_REWARD, a.rewardDelta());
            aTag.method_10569(F_ANOMALY_RANK, a.rank());
            anomaliesTag.add(aTag);
        }
        tag.method_10566(F_ANOMALIES, anomaliesTag);

        // ArenaReskin sub-compound
        class_2487 arenaTag = new class_2487();
        arenaTag.method_10582(F_ARENA_PALETTE, plan.arenaReskin().paletteId());
        arenaTag.method_10544(F_ARENA_SEED, plan.arenaReskin().variantSeed());
        tag.method_10566(F_ARENA_RESKIN, arenaTag);

        // Scalar rewardDelta + facetDraftOptions
        tag.method_10569(F_REWARD_DELTA, plan.rewardDelta());
        class_2499 facetsTag = new class_2499();
        for (String opt : plan.facetDraftOptions()) facetsTag.add(class_2519.method_23256(opt));
        tag.method_10566(F_FACETS, facetsTag);

        return tag;
    }

    // ------------------------------------------------------------------- read

    /**
     * Deserialize a {@link StagePlan} from an NBT tag.
     * A schema version other than {@link StagePlan#SCHEMA_VERSION} throws
     * {@link IllegalArgumentException}.
     */
    public static StagePlan read(class_2487 tag) {
        int schemaVersion = tag.method_10550(F_SCHEMA_VERSION);
        // The version is checked before any other field, so a plan of another layout is rejected
        // instead of half-parsed. Older saved plans are rejected as well, because nothing here
        // migrates them.
        if (schemaVersion != StagePlan.SCHEMA_VERSION) {
            throw new IllegalArgumentException(
                    "StagePlanNbt.read: schemaVersion mismatch, expected "
                            + StagePlan.SCHEMA_VERSION + " got " + schemaVersion);
        }

        RiftTier tier = RiftTier.byId(tag.method_10558(F_TIER));
        int stageIndex = tag.method_10550(F_STAGE_INDEX);

        // Boss sub-compound
        class_2487 bossTag = tag.method_10562(F_BOSS);
        // Read optional BossBuild sub-compound — null when absent.
        BossBuild build = bossTag.method_10573(F_BOSS_BUILD, 10)
                ? readBuildTag(bossTag.method_10562(F_BOSS_BUILD)) : null;
        PlannedBoss boss = new PlannedBoss(
                bossTag.method_10558(F_BOSS_SPECIES),
                BossRole.valueOf(bossTag.method_10558(F_BOSS_ROLE)),
                bossTag.method_10583(F_BOSS_MAX_HP),
                bossTag.method_10550(F_BOSS_MAX_CATCHES),
                bossTag.method_10577(F_BOSS_CATCHABLE),
                build
        );

        int anomalyBudget = tag.method_10550(F_ANOMALY_BUDGET);
        class_2499 anomaliesTag = tag.method_10554(F_ANOMALIES, 10);
        List<PlannedAnomaly> anomalies = new ArrayList<>(anomaliesTag.size());
        for (int i = 0; i < anomaliesTag.size(); i++) {
            class_2487 aTag = anomaliesTag.method_10602(i);
            anomalies.add(new PlannedAnomaly(
                    aTag.method_10558(F_ANOMALY_ID),
                    aTag.method_10550(F_ANOMALY_SEVERITY),
                    aTag.method_10550(F_ANOMALY_BUDGET_COST),
                    aTag.method_10550(F_ANOMALY_REWARD),
                    aTag.method_10550(F_ANOMALY_RANK)
            ));
        }

        class_2487 arenaTag = tag.method_10562(F_ARENA_RESKIN);
        ArenaReskin arenaReskin = new ArenaReskin(
                arenaTag.method_10558(F_ARENA_PALETTE),
                arenaTag.method_10537(F_ARENA_SEED)
        );

        int rewardDelta = tag.method_10550(F_REWARD_DELTA);

        class_2499 facetsTag = tag.method_10554(F_FACETS, 8);
        List<String> facets = new ArrayList<>(facetsTag.size());
        for (int i = 0; i < facetsTag.size(); i++) {
            facets.add(facetsTag.method_10608(i));
        }

        // The constructor copies both lists again, so the lists built here are not kept.
        return new StagePlan(schemaVersion, tier, stageIndex, boss, anomalyBudget,
                anomalies, arenaReskin, rewardDelta, facets);
    }

    // ---------------------------------------------------------- canonicalBytes

    /**
     * Compute a byte-stable canonical byte array for use as a replan
     * equality key (plans compared by canonical serialized bytes, not
     * reference identity).
     *
     * <p>{@link DataOutputStream} writes ints and longs big-endian, so the
     * byte sequence is identical across JVM invocations.
     */
    public static byte[] canonicalBytes(StagePlan plan) {
        try {
            // Every string written must fit in 65535 bytes of modified UTF-8. writeUTF throws an
            // IOException for a longer string, and it surfaces as the AssertionError below. 256 is
            // only the starting capacity, and the buffer grows as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
            DataOutputStream dos = new DataOutputStream(baos);
            // schemaVersion is part of the key, so plans of different schemas
            // never compare equal.
            dos.writeInt(plan.schemaVersion());
            dos.writeUTF(plan.tier().id());
            dos.writeInt(plan.stageIndex());
            // Boss
            PlannedBoss boss = plan.boss();
            dos.writeUTF(boss.species());
            dos.writeUTF(boss.role().name());
            // The raw bits compare the exact float. For example, 100.0f writes 0x42C80000, while
            // 0.0f and -0.0f give different keys even though == treats them as equal.
            dos.writeInt(Float.floatToRawIntBits(boss.maxHealthBase()));
            dos.writeInt(boss.maxCatches());
            dos.writeBoolean(boss.catchable());
            // Optional BossBuild — include presence flag + all canonical fields.
            BossBuild build = boss.build();
            // The flag comes first, so a plan with no build can never produce the same bytes as a
            // plan with one.
            dos.writeBoolean(build != null);
            if (build != null) {
                dos.writeUTF(build.species().toString());
                dos.writeUTF(build.buildId());
                // Moves in list order.
                List<String> moves = build.moves();
                // A count precedes every list, map and set, which fixes where elements end: ["ab"]
                // and ["a","b"] give different bytes.
                dos.writeInt(moves.size());
                for (String m : moves) dos.writeUTF(m);
                // Nullable fields: ability, heldItem, nature, teraType — presence flag + value.
                writeNullableUtf(dos, build.ability());
                writeNullableUtf(dos, build.heldItem());
                // IVs / EVs in map iteration order.
                writeStatMapBytes(dos, build.ivs().perStat());
                writeStatMapBytes(dos, build.evs().perStat());
                writeNullableUtf(dos, build.nature());
                writeNullableUtf(dos, build.teraType());
                // themeTags in set iteration order.
                Set<String> themeTags = build.themeTags();
                dos.writeInt(themeTags.size());
                for (String t : themeTags) dos.writeUTF(t);
                dos.writeUTF(build.competitiveTier());
                dos.writeUTF(build.provenance());
            }
            // Anomalies
            dos.writeInt(plan.anomalyBudget());
            List<PlannedAnomaly> anomalies = plan.anomalies();
            dos.writeInt(anomalies.size());
            for (PlannedAnomaly a : anomalies) {
                dos.writeUTF(a.id());
                dos.writeInt(a.severity());
                dos.writeInt(a.budgetCost());
                dos.writeInt(a.rewardDelta());
                dos.writeInt(a.rank());
            }
            // ArenaReskin
            dos.writeUTF(plan.arenaReskin().paletteId());
            dos.writeLong(plan.arenaReskin().variantSeed());
            // Scalars
            dos.writeInt(plan.rewardDelta());
            List<String> facets = plan.facetDraftOptions();
            dos.writeInt(facets.size());
            for (String f : facets) dos.writeUTF(f);
            // Pushes any bytes still held by DataOutputStream into the array before it is copied.
            dos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(
                    "Unexpected IOException in canonicalBytes (ByteArrayOutputStream never throws)", e);
        }
    }

    // ---------------------------------------------------------- nested helpers

    /**
     * Serialize a {@link BossBuild} to a {@link class_2487}.
     * Only string ids are stored — no live registry objects are embedded.
     */
    private static class_2487 writeBuildTag(BossBuild build) {
        class_2487 bTag = new class_2487();
        bTag.method_10582(F_BUILD_SPECIES, build.species().toString());
        bTag.method_10582(F_BUILD_ID, build.buildId());
        // Moves as a list of String tags.
        class_2499 movesTag = new class_2499();
        for (String m : build.moves()) movesTag.add(class_2519.method_23256(m));
        bTag.method_10566(F_BUILD_MOVES, movesTag);
        // Optional nullable fields — only written when non-null.
        if (build.ability() != null) bTag.method_10582(F_BUILD_ABILITY, build.ability());
        if (build.heldItem() != null) bTag.method_10582(F_BUILD_HELD_ITEM, build.heldItem());
        // IVs and EVs as compound sub-tags ("stat" → int).
        bTag.method_10566(F_BUILD_IVS, writeStatMapTag(build.ivs().perStat()));
        bTag.method_10566(F_BUILD_EVS, writeStatMapTag(build.evs().perStat()));
        if (build.nature() != null) bTag.method_10582(F_BUILD_NATURE, build.nature());
        if (build.teraType() != null) bTag.method_10582(F_BUILD_TERA, build.teraType());
        // Theme tags as a list of String tags.
        class_2499 themeTagsTag = new class_2499();
        for (String t : build.themeTags()) themeTagsTag.add(class_2519.method_23256(t));
        bTag.method_10566(F_BUILD_THEME_TAGS, themeTagsTag);
        bTag.method_10582(F_BUILD_COMP_TIER, build.competitiveTier());
        bTag.method_10582(F_BUILD_PROVENANCE, build.provenance());
        return bTag;
    }

    /**
     * Deserialize a {@link BossBuild} from a {@link class_2487}.
     * Optional string fields are null when absent.
     */
    private static BossBuild readBuildTag(class_2487 bTag) {
        // The species is stored as its toString form and rebuilt from that string, so no registry
        // object passes through NBT.
        class_2960 species = class_2960.method_60654(
                bTag.method_10558(F_BUILD_SPECIES));
        String buildId = bTag.method_10558(F_BUILD_ID);
        List<String> moves = new ArrayList<>();
        class_2499 movesTag = bTag.method_10554(F_BUILD_MOVES, 8);
        for (int i = 0; i < movesTag.size(); i++) moves.add(movesTag.method_10608(i));
        String ability = bTag.method_10573(F_BUILD_ABILITY, 8) ? bTag.method_10558(F_BUILD_ABILITY) : null;
        String heldItem = bTag.method_10573(F_BUILD_HELD_ITEM, 8) ? bTag.method_10558(F_BUILD_HELD_ITEM) : null;
        BossBuild.IvSpec ivs = new BossBuild.IvSpec(readStatMapTag(bTag.method_10562(F_BUILD_IVS)));
        BossBuild.EvSpec evs = new BossBuild.EvSpec(readStatMapTag(bTag.method_10562(F_BUILD_EVS)));
        String nature = bTag.method_10573(F_BUILD_NATURE, 8) ? bTag.method_10558(F_BUILD_NATURE) : null;
        String tera = bTag.method_10573(F_BUILD_TERA, 8) ? bTag.method_10558(F_BUILD_TERA) : null;
        Set<String> themeTags = new LinkedHashSet<>();
        class_2499 themeTagsTag = bTag.method_10554(F_BUILD_THEME_TAGS, 8);
        // The LinkedHashSet keeps the list order of the stored tags and collapses repeated tags.
        for (int i = 0; i < themeTagsTag.size(); i++) themeTags.add(themeTagsTag.method_10608(i));
        String competitiveTier = bTag.method_10558(F_BUILD_COMP_TIER);
        String provenance = bTag.method_10558(F_BUILD_PROVENANCE);
        return new BossBuild(species, buildId, moves, ability, heldItem,
                ivs, evs, nature, tera, themeTags, competitiveTier, provenance);
    }

    /** Serialize a {@code Map<String,Integer>} stat spread to a compound tag. */
    private static class_2487 writeStatMapTag(Map<String, Integer> perStat) {
        class_2487 sTag = new class_2487();
        for (var e : perStat.entrySet()) {
            // Each value is unboxed here, so a null stat value throws NullPointerException.
            sTag.method_10569(e.getKey(), e.getValue());
        }
        return sTag;
    }

    /** Deserialize a {@code Map<String,Integer>} stat spread from a compound tag. */
    private static Map<String, Integer> readStatMapTag(class_2487 sTag) {
        Map<String, Integer> stats = new LinkedHashMap<>();
        // Entries come back in the compound's key order. That order is carried into canonicalBytes
        // through writeStatMapBytes.
        for (String k : sTag.method_10541()) {
            stats.put(k, sTag.method_10550(k));
        }
        return stats;
    }

    /** Write a nullable String as a boolean-presence flag followed by the value. */
    private static void writeNullableUtf(DataOutputStream dos, String s) throws IOException {
        // A null string writes a single false byte, while "" writes true followed by a zero
        // length, so the two stay distinct.
        dos.writeBoolean(s != null);
        if (s != null) dos.writeUTF(s);
    }

    /** Write a stat map as count (int) + (key UTF, value int) pairs. */
    private static void writeStatMapBytes(DataOutputStream dos, Map<String, Integer> perStat) throws IOException {
        dos.writeInt(perStat.size());
        for (var e : perStat.entrySet()) {
            dos.writeUTF(e.getKey());
            // Each value is unboxed, so a null stat value throws NullPointerException.
            dos.writeInt(e.getValue());
        }
    }
}
