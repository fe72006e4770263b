// Stand-in for Minecraft's net.minecraft.client.render.VertexConsumerProvider (intermediary class_4597): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Gives the vertex consumer of a render layer. */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /**
     * The stand-in's provider: one recording consumer per layer, in the order the layers were first
     * asked for, plus the text lines drawn into it. The host renders into one and prints what was drawn.
     */
    final class Recorder implements class_4597 {
        private final Map<class_1921, Recording> buffers = new LinkedHashMap<>();
        private final List<String> texts = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, Recording::new);
        }

        /** The recorded consumers by layer. */
        public Map<class_1921, Recording> buffers() {
            return buffers;
        }

        /** Text drawn through a TextRenderer into this provider. */
        public List<String> texts() {
            return texts;
        }

        void noteText(String line) {
            texts.add(line);
        }

        /** Total vertices recorded over all layers. */
        public int vertexCount() {
            int n = 0;
            for (Recording r : buffers.values()) n += r.vertices().size();
            return n;
        }

        /** One line per layer (vertex count) and per text line. */
        public List<String> summary() {
            List<String> out = new ArrayList<>();
            for (Recording r : buffers.values()) {
                out.add(r.layer() + ": " + r.vertices().size() + " vertices");
            }
            for (String t : texts) out.add("text " + t);
            return out;
        }

        public void clear() {
            buffers.clear();
            texts.clear();
        }
    }

    /** One recorded vertex: position, texture, colour (ARGB), light, overlay and normal. */
    final class Vertex {
        public final float x, y, z;
        public float u, v;
        public int color = -1;
        public int light;
        public int overlay;
        public float nx, ny, nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "pos(%.3f %.3f %.3f) uv(%.2f %.2f) color #%08X light %d overlay %d normal(%.2f %.2f %.2f)",
                    x, y, z, u, v, color, light, overlay, nx, ny, nz);
        }
    }

    /** A vertex consumer that keeps every vertex and attribute call. */
    final class Recording implements class_4588 {
        private final class_1921 layer;
        private final List<Vertex> vertices = new ArrayList<>();

        Recording(class_1921 layer) {
            this.layer = layer;
        }

        public class_1921 layer() {
            return layer;
        }

        public List<Vertex> vertices() {
            return vertices;
        }

        private Vertex current() {
            if (vertices.isEmpty()) {
                throw new IllegalStateException("vertex attribute before any vertex");
            }
            return vertices.getLast();
        }

        @Override
        public class_4588 vertex(float x, float y, float z) {
            vertices.add(new Vertex(x, y, z));
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            Vertex c = current();
            c.u = u;
            c.v = v;
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            current().light = light;
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            current().overlay = overlay;
            return this;
        }

        @Override
        public class_4588 normal(float x, float y, float z) {
            Vertex c = current();
            c.nx = x;
            c.ny = y;
            c.nz = z;
            return this;
        }
    }
}
