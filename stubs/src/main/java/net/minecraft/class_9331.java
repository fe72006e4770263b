// Stand-in for Minecraft's net.minecraft.component.ComponentType (and ComponentType.Builder, class_9332) (intermediary class_9331): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/** A kind of data component: its codec (saving; null = not saved) and packet codec (syncing). */
public interface class_9331<T> {
    /** getCodec: null when the component is not saved. */
    Codec<T> method_57875();

    /** The packet codec, or null. */
    class_9139<? super class_9129, T> getPacketCodec();

    /** builder() */
    static <T> class_9332<T> method_57873() { return new class_9332<>(); }

    /** ComponentType.Builder */
    final class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        /** codec */
        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** packetCodec */
        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        /** build */
        public class_9331<T> method_57880() {
            Codec<T> c = codec;
            class_9139<? super class_9129, T> p = packetCodec;
            return new class_9331<>() {
                @Override public Codec<T> method_57875() { return c; }
                @Override public class_9139<? super class_9129, T> getPacketCodec() { return p; }
                @Override public String toString() {
                    class_2960 id = class_7923.field_49658.method_10221(this);
                    return id != null ? id.toString() : "ComponentType[unregistered]";
                }
            };
        }
    }
}
