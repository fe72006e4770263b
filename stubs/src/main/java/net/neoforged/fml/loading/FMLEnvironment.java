// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: not the real loader; only what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The side and whether this is a production game; the start sets both before the mod loads. */
public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = true;
}
