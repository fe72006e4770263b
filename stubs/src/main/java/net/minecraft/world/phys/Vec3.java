// Stand-in for Minecraft's net.minecraft.world.phys.Vec3, the Mojang name of intermediary class_243 (this is a class_243): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.phys;

import net.minecraft.class_243;
import net.minecraft.class_2382;

public class Vec3 extends class_243 {
    public Vec3(double x, double y, double z) {
        super(x, y, z);
    }

    /** The centre of the block at that position. */
    public static Vec3 atCenterOf(class_2382 pos) {
        return new Vec3(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }
}
