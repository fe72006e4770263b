// Stand-in for Minecraft's net.minecraft.world.border.WorldBorder (intermediary class_2784): not the real game; only what the mod calls.
package net.minecraft;

/** A square border centred on 0,0; the size is the game's default 59,999,968 blocks. */
public class class_2784 {
    private static final double SIZE = 5.9999968E7;

    /** contains (x, z) */
    public boolean method_35317(double x, double z) {
        double half = SIZE / 2.0;
        return x >= -half && x < half && z >= -half && z < half;
    }
}
