// Stand-in for Minecraft's net.minecraft.client.render.VertexConsumer (intermediary class_4588): not the real game; only what the mod calls.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Receives vertices and their attributes. The stand-in's consumer is
 * {@link class_4597.Recorder}'s, which records every call.
 */
public interface class_4588 {
    /** Starts a vertex at an already transformed position. */
    class_4588 vertex(float x, float y, float z);

    /** texture (u, v) */
    class_4588 method_22913(float u, float v);

    /** color (r, g, b, a) 0..255 */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** light (packed) */
    class_4588 method_60803(int light);

    /** overlay (packed) */
    class_4588 method_22922(int overlay);

    /** Normal of the vertex, already transformed. */
    class_4588 normal(float x, float y, float z);

    /** vertex (matrix, x, y, z): the point transformed by the matrix. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return vertex(v.x, v.y, v.z);
    }

    /** normal (entry, x, y, z): the normal transformed by the entry's normal matrix and normalised. */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.normalMatrix().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0) {
            n.normalize();
        }
        return normal(n.x, n.y, n.z);
    }
}
