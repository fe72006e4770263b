// Stand-in for Minecraft's net.minecraft.client.render.LightmapTextureManager (intermediary class_765): not the real game; only what the mod calls.
package net.minecraft;

/** Packing of block and sky light into one int. */
public final class class_765 {
    private class_765() {
    }

    /** pack: block light in bits 4-7, sky light in bits 20-23. */
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
