/*
 * Shared length and count limits, plus helpers for lists and resource locations used by the packet
 * records. Lists are written as a count followed by their elements. They are read back only when
 * the count lies within the given maximum, and the limit is checked on both the writing and
 * reading sides. Resource locations travel as strings capped at 256 characters.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Bounded helpers for packet decode sites: list sizes are checked against
 * an explicit maximum before any allocation.
 */
public final class PacketCodecLimits {
    public static final int SHORT_ID_LENGTH = 64;
    public static final int RESOURCE_LOCATION_LENGTH = 256;
    public static final int TRANSLATION_KEY_LENGTH = 256;
    public static final int MAX_LIST_ELEMENTS = 256;

    private PacketCodecLimits() {}

    public static <T> List<T> readList(
            class_2540 buf,
            int maxElements,
            Function<class_2540, T> reader) {
        int size = buf.method_10816();
        // A negative or oversized count throws before the ArrayList is sized, so a count of
        // 1,000,000 allocates nothing. With MAX_LIST_ELEMENTS, 256 is allowed and 257 is rejected.
        if (size < 0 || size > maxElements) {
            throw new DecoderException("Collection size " + size + " exceeds maximum " + maxElements);
        }

        List<T> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(reader.apply(buf));
        }
        return result;
    }

    public static <T> void writeList(
            class_2540 buf,
            List<T> values,
            int maxElements,
            BiConsumer<class_2540, T> writer) {
        // Checking on the sending side too means an oversized list throws EncoderException instead
        // of producing a packet that readList would reject.
        if (values.size() > maxElements) {
            throw new EncoderException("Collection size " + values.size() + " exceeds maximum " + maxElements);
        }
        buf.method_34062(values, writer::accept);
    }

    public static class_2960 readResourceLocation(class_2540 buf) {
        String encoded = buf.method_10800(RESOURCE_LOCATION_LENGTH);
        try {
            // Any RuntimeException from parsing is wrapped as a DecoderException with the cause
            // attached, so malformed text shows up as a decode error.
            return class_2960.method_60654(encoded);
        } catch (RuntimeException e) {
            throw new DecoderException("Invalid resource location", e);
        }
    }

    public static void writeResourceLocation(class_2540 buf, class_2960 id) {
        // Writes toString() under the same 256 cap that readResourceLocation reads with.
        buf.method_10788(id.toString(), RESOURCE_LOCATION_LENGTH);
    }
}
