// Stand-in for Minecraft's net.minecraft.network.codec.PacketCodecs (intermediary class_9135): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** The basic packet codecs the mod uses. */
public interface class_9135 {
    /** BOOL */
    class_9139<ByteBuf, Boolean> field_48547 = new class_9139<>() {
        @Override public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }
        @Override public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    /** VAR_INT */
    class_9139<ByteBuf, Integer> field_48550 = new class_9139<>() {
        @Override public Integer decode(ByteBuf buf) { return class_2540.readVarInt(buf); }
        @Override public void encode(ByteBuf buf, Integer value) { class_2540.writeVarInt(buf, value); }
    };

    /** VAR_LONG */
    class_9139<ByteBuf, Long> field_48551 = new class_9139<>() {
        @Override public Long decode(ByteBuf buf) { return class_2540.readVarLong(buf); }
        @Override public void encode(ByteBuf buf, Long value) { class_2540.writeVarLong(buf, value); }
    };

    /** STRING: at most 32767 characters. */
    class_9139<ByteBuf, String> field_48554 = new class_9139<>() {
        @Override public String decode(ByteBuf buf) { return class_2540.readString(buf, 32767); }
        @Override public void encode(ByteBuf buf, String value) { class_2540.writeString(buf, value, 32767); }
    };
}
