// Stand-in for Minecraft's net.minecraft.util.math.RotationAxis (intermediary class_7833): not the real game; only what the mod calls.
package net.minecraft;

import org.joml.Quaternionf;

/** A rotation about a fixed axis, as a joml quaternion. */
@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_X */ class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    /** POSITIVE_Y */ class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    /** POSITIVE_Z */ class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
