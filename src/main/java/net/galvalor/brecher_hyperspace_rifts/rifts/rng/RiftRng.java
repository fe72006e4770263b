package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

import static net.galvalor.brecher_hyperspace_rifts.rifts.rng.RngSpec.DELIMITER;
import static net.galvalor.brecher_hyperspace_rifts.rifts.rng.RngSpec.DOMAIN_RIFT_PLACEMENT;
import static net.galvalor.brecher_hyperspace_rifts.rifts.rng.RngSpec.HASH_SEED;
import static net.galvalor.brecher_hyperspace_rifts.rifts.rng.RngSpec.RNG_SPEC_VERSION;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * RNG seed-derivation helpers for the Rift system.
 */
public final class RiftRng {
    /**
     * Static helpers only; this class is never instantiated.
     */
    private RiftRng() {}

    // ── Stage seed ──────────────────────────────────────────────────────────

    /**
     * Derives a per-(tier, plan, stage, domain) SplitMix64 seed.
     *
     * hashSeed    = HASH_SEED
     * byteStream  = big-endian(worldSeed) ++ 0x1F ++ UTF8(tierId) ++ 0x1F
     *               ++ BE32(profileSchemaVersion) ++ 0x1F ++ BE32(RNG_SPEC_VERSION) ++ 0x1F
     *               ++ BE32(planIndex) ++ 0x1F ++ BE32(stageIndex) ++ 0x1F ++ BE32(domainTag)
     * output      = low 64 bits of MurmurHash3 x64_128
     */
    public static long deriveStageSeed(long worldSeed, RiftTier tier, int profileSchemaVersion,
                                       int planIndex, int stageIndex, int domainTag) {
        // Changing the field order, field widths or delimiters in the stream changes every seed
        // derived from it.
        byte[] stream = buildByteStream(worldSeed, tier, profileSchemaVersion, planIndex, stageIndex, domainTag);
        return MurmurHash3.x64_128_low64(stream, HASH_SEED);
    }

    /** Overload using profile schema version 3. */
    public static long deriveStageSeed(long worldSeed, RiftTier tier, int planIndex, int stageIndex, int domainTag) {
        // Callers of this overload depend on the fixed value 3, so changing it shifts all of their
        // seeds.
        return deriveStageSeed(worldSeed, tier, 3, planIndex, stageIndex, domainTag);
    }

    /**
     * Returns a fresh SplitMix64 stream seeded for the given stage and domain.
     */
    public static SplitMix64 stream(long worldSeed, RiftTier tier, int profileSchemaVersion,
                                    int planIndex, int stageIndex, int domainTag) {
        // Each call starts a new stream from the same seed, so equal arguments replay an identical
        // sequence.
        return new SplitMix64(deriveStageSeed(worldSeed, tier, profileSchemaVersion, planIndex, stageIndex, domainTag));
    }

    /**
     * The stream is 34 bytes plus the UTF-8 length of the tier id, e.g. 38 bytes for a 4-byte id.
     * The 48 is only an initial capacity.
     */
    private static byte[] buildByteStream(long worldSeed, RiftTier tier, int profileSchemaVersion,
                                          int planIndex, int stageIndex, int domainTag) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream(48);
            writeLongBigEndian(buf, worldSeed);
            buf.write(DELIMITER);
            // The tier id is the only variable-length field; it is written as raw UTF-8 bytes,
            // unlike the fixed 4- and 8-byte numeric fields.
            buf.write(tier.id().getBytes(StandardCharsets.UTF_8));
            buf.write(DELIMITER);
            writeIntBigEndian(buf, profileSchemaVersion);
            buf.write(DELIMITER);
            writeIntBigEndian(buf, RNG_SPEC_VERSION);
            buf.write(DELIMITER);
            writeIntBigEndian(buf, planIndex);
            buf.write(DELIMITER);
            writeIntBigEndian(buf, stageIndex);
            buf.write(DELIMITER);
            writeIntBigEndian(buf, domainTag);
            return buf.toByteArray();
        } catch (IOException e) {
            // write(byte[]) is declared to throw IOException, which is why this catch is needed;
            // writing into a ByteArrayOutputStream does not fail in practice.
            throw new AssertionError("Unexpected IO error building seed byte stream", e);
        }
    }

    // ── Placement seed ──────────────────────────────────────────────────────

    /**
     * Derives the placement seed for a RiftInstance.
     *
     * hashSeed    = HASH_SEED
     * byteStream  = big-endian(worldSeed) ++ 0x1F ++ BE32(RNG_SPEC_VERSION)
     *               ++ 0x1F ++ big-endian(placementOrdinal) ++ 0x1F ++ BE32(DOMAIN_RIFT_PLACEMENT)
     * output      = low 64 bits of MurmurHash3 x64_128
     *
     * Identical inputs → identical seed.
     */
    public static long deriveRiftPlacementSeed(long worldSeed, long placementOrdinal) {
        // Placement and identity seeds share one layout and differ only in the trailing domain
        // tag, so the same ordinal yields separate seeds for each.
        byte[] stream = buildRiftByteStream(worldSeed, placementOrdinal, DOMAIN_RIFT_PLACEMENT);
        return MurmurHash3.x64_128_low64(stream, HASH_SEED);
    }

    /**
     * Returns a fresh SplitMix64 stream for the placement of a single RiftInstance.
     */
    public static SplitMix64 placementStream(long worldSeed, long placementOrdinal) {
        // The same world seed and ordinal always replay the same placement sequence.
        return new SplitMix64(deriveRiftPlacementSeed(worldSeed, placementOrdinal));
    }

    // ── Identity seed ───────────────────────────────────────────────────────

    /**
     * Derives the identity seed for a RiftInstance.
     *
     * hashSeed    = HASH_SEED
     * byteStream  = big-endian(worldSeed) ++ 0x1F ++ BE32(RNG_SPEC_VERSION)
     *               ++ 0x1F ++ big-endian(placementOrdinal) ++ 0x1F ++ BE32(5)
     * output      = low 64 bits of MurmurHash3 x64_128
     *
     * It shares the same byte-stream layout as placement seeds, with domainTag=5.
     */
    public static long deriveRiftIdentitySeed(long worldSeed, long placementOrdinal) {
        // domain tag 5 is the identity substream
        byte[] stream = buildRiftByteStream(worldSeed, placementOrdinal, 5);
        // This stream is 27 bytes, so it never equals a stage stream (at least 34 bytes), even
        // when both end in tag 5.
        return MurmurHash3.x64_128_low64(stream, HASH_SEED);
    }

    /**
     * Returns a fresh SplitMix64 stream for the identity of a single RiftInstance.
     */
    public static SplitMix64 identityStream(long worldSeed, long placementOrdinal) {
        // Each call returns a fresh stream; identical inputs replay identical values.
        return new SplitMix64(deriveRiftIdentitySeed(worldSeed, placementOrdinal));
    }

    /**
     * Builds the shared placement+identity byte stream.
     * Both deriveRiftPlacementSeed and deriveRiftIdentitySeed use this helper;
     * the domainTag field provides partitioned output per substream.
     */
    private static byte[] buildRiftByteStream(long worldSeed, long placementOrdinal, int domainTag) {
        // domainTag is always the last field.
        // Length: 8 (long worldSeed) + 1 (delim) + 4 (BE32 specVersion) + 1 (delim)
        //         + 8 (long placementOrdinal) + 1 (delim) + 4 (BE32 domainTag) = 27 bytes.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(29);
        // Only write(int) is used here, and ByteArrayOutputStream does not declare it to throw, so
        // no try block is needed.
        writeLongBigEndian(buf, worldSeed);
        buf.write(DELIMITER);
        writeIntBigEndian(buf, RNG_SPEC_VERSION);
        buf.write(DELIMITER);
        // The ordinal is a full 8-byte long, unlike the 4-byte plan and stage indices in stage
        // streams.
        writeLongBigEndian(buf, placementOrdinal);
        buf.write(DELIMITER);
        writeIntBigEndian(buf, domainTag);
        return buf.toByteArray();
    }

    /**
     * Most significant byte first: 0x0102030405060708L writes 01 02 03 04 05 06 07 08.
     */
    private static void writeLongBigEndian(ByteArrayOutputStream buf, long value) {
        // The cast happens before the mask, and the 0xFF mask alone keeps each written value in
        // 0..255.
        buf.write((int) (value >>> 56) & 0xFF);
        buf.write((int) (value >>> 48) & 0xFF);
        buf.write((int) (value >>> 40) & 0xFF);
        buf.write((int) (value >>> 32) & 0xFF);
        buf.write((int) (value >>> 24) & 0xFF);
        buf.write((int) (value >>> 16) & 0xFF);
        buf.write((int) (value >>> 8) & 0xFF);
        buf.write((int)  value        & 0xFF);
    }

    /**
     * Negative values keep their two's-complement bits: -1 writes FF FF FF FF.
     */
    private static void writeIntBigEndian(ByteArrayOutputStream buf, int value) {
        buf.write((value >>> 24) & 0xFF);
        buf.write((value >>> 16) & 0xFF);
        buf.write((value >>> 8)  & 0xFF);
        buf.write( value         & 0xFF);
    }
}
