// Stand-in for Minecraft's net.minecraft.util.Uuids (intermediary class_4844): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/** UUID codecs. */
public final class class_4844 {
    private class_4844() {}

    /** PACKET_CODEC: two longs. */
    public static final class_9139<ByteBuf, UUID> field_48453 = new class_9139<>() {
        @Override public UUID decode(ByteBuf buf) { return class_2540.readUuid(buf); }
        @Override public void encode(ByteBuf buf, UUID value) { class_2540.writeUuid(buf, value); }
    };

    /** The four ints of a UUID, most significant first (the game's int-array form). */
    public static int[] toIntArray(UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID fromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** INT_STREAM_CODEC: the four ints of the UUID. */
    public static final com.mojang.serialization.Codec<UUID> field_25122 = com.mojang.serialization.Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 4
                    ? com.mojang.serialization.DataResult.success(fromIntArray(list.stream().mapToInt(Integer::intValue).toArray()))
                    : com.mojang.serialization.DataResult.error(() -> "Input is not a list of 4 ints"),
            uuid -> java.util.Arrays.stream(toIntArray(uuid)).boxed().toList());
}
