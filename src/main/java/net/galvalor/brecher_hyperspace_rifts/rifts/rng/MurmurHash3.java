/*
 * Computes the first 64-bit word of a 128-bit MurmurHash3 over a byte array. Two running states,
 * h1 and h2, absorb the input 16 bytes at a time as two little-endian longs. A fall-through switch
 * folds in the last 1 to 15 bytes, and the length and a final mixing step then combine both
 * states. The class keeps no state, so equal bytes and seed always give the same result.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

/**
 * MurmurHash3 x64_128, of which the seed derivations keep the first 64-bit word (h1).
 */
public final class MurmurHash3 {

    private static final long C1 = 0x87C37B91114253D5L;
    private static final long C2 = 0x4CF5AD432745937FL;

    private MurmurHash3() {}

    /** Returns h1 of MurmurHash3 x64_128 over {@code data} with the given 32-bit seed. */
    public static long x64_128_low64(byte[] data, int seed) {
        final int length = data.length;
        final int blocks = length / 16;
        // Masking keeps a negative seed from sign-extending: seed -1 starts both states at
        // 0xFFFFFFFF, not at all ones.
        long h1 = seed & 0xFFFFFFFFL;
        long h2 = seed & 0xFFFFFFFFL;

        for (int i = 0; i < blocks; i++) {
            long k1 = getLongLE(data, i * 16);
            long k2 = getLongLE(data, i * 16 + 8);

            k1 *= C1; k1 = Long.rotateLeft(k1, 31); k1 *= C2; h1 ^= k1;
            h1 = Long.rotateLeft(h1, 27); h1 += h2; h1 = h1 * 5 + 0x52DCE729;

            k2 *= C2; k2 = Long.rotateLeft(k2, 33); k2 *= C1; h2 ^= k2;
            h2 = Long.rotateLeft(h2, 31); h2 += h1; h2 = h2 * 5 + 0x38495AB5;
        }

        final int tail = blocks * 16;
        long k1 = 0;
        long k2 = 0;
        // The cases fall through on purpose, so case n takes tail byte n-1 and every lower byte.
        // For length 20 there is one block, tail = 16 and 20 & 15 = 4, so bytes 16 to 19 fill k1
        // at shifts 24, 16, 8 and 0. k2 is mixed only when 9 or more bytes remain.
        switch (length & 15) {
            case 15: k2 ^= (data[tail + 14] & 0xFFL) << 48;
            case 14: k2 ^= (data[tail + 13] & 0xFFL) << 40;
            case 13: k2 ^= (data[tail + 12] & 0xFFL) << 32;
            case 12: k2 ^= (data[tail + 11] & 0xFFL) << 24;
            case 11: k2 ^= (data[tail + 10] & 0xFFL) << 16;
            case 10: k2 ^= (data[tail + 9] & 0xFFL) << 8;
            case 9:
                k2 ^= data[tail + 8] & 0xFFL;
                k2 *= C2; k2 = Long.rotateLeft(k2, 33); k2 *= C1; h2 ^= k2;
            case 8: k1 ^= (data[tail + 7] & 0xFFL) << 56;
            case 7: k1 ^= (data[tail + 6] & 0xFFL) << 48;
            case 6: k1 ^= (data[tail + 5] & 0xFFL) << 40;
            case 5: k1 ^= (data[tail + 4] & 0xFFL) << 32;
            case 4: k1 ^= (data[tail + 3] & 0xFFL) << 24;
            case 3: k1 ^= (data[tail + 2] & 0xFFL) << 16;
            case 2: k1 ^= (data[tail + 1] & 0xFFL) << 8;
            case 1:
                k1 ^= data[tail] & 0xFFL;
                k1 *= C1; k1 = Long.rotateLeft(k1, 31); k1 *= C2; h1 ^= k1;
            default:
                break;
        }

        // Without the length, a trailing zero byte would change nothing, because a zero k1 stays
        // zero through the multiplies; mixing in the length keeps "ab" and "ab\0" apart.
        h1 ^= length;
        h2 ^= length;
        h1 += h2;
        h2 += h1;
        h1 = fmix64(h1);
        h2 = fmix64(h2);
        h1 += h2;
        return h1;
    }

    /**
     * The loop starts at the highest byte and shifts it up, so the byte at offset lands in the
     * lowest 8 bits; the 0xFF mask stops negative bytes from sign-extending.
     */
    private static long getLongLE(byte[] data, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFFL);
        }
        return value;
    }

    /**
     * Alternates xor-shifts and multiplies so each input bit affects every output bit; an input of
     * 0 still maps to 0.
     */
    private static long fmix64(long k) {
        k ^= k >>> 33;
        k *= 0xFF51AFD7ED558CCDL;
        k ^= k >>> 33;
        k *= 0xC4CEB9FE1A85EC53L;
        k ^= k >>> 33;
        return k;
    }
}
