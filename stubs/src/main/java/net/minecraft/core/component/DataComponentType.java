// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType, the Mojang name of intermediary class_9331 (this is a class_9331): not the real game; only what the mod's NeoForge files call.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

/**
 * A component type built under the Mojang name. Its codecs may be typed by the intermediary name
 * of the value's class (a Codec of class_2960 for a ResourceLocation component), which is the
 * same class at run time.
 */
public interface DataComponentType<T> extends class_9331<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> streamCodec;

        @SuppressWarnings("unchecked")
        public Builder<T> persistent(Codec<? extends T> codec) {
            this.codec = (Codec<T>) codec;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<T> networkSynchronized(class_9139<? super class_9129, ? extends T> streamCodec) {
            this.streamCodec = (class_9139<? super class_9129, T>) streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            class_9139<? super class_9129, T> s = streamCodec;
            return new DataComponentType<>() {
                @Override public Codec<T> method_57875() { return c; }
                @Override public class_9139<? super class_9129, T> getPacketCodec() { return s; }
                @Override public String toString() {
                    class_2960 id = class_7923.field_49658.method_10221(this);
                    return id != null ? id.toString() : "DataComponentType[unregistered]";
                }
            };
        }
    }
}
