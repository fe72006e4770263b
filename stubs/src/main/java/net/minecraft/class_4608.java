// Stand-in for Minecraft's net.minecraft.client.render.OverlayTexture (intermediary class_4608): not the real game; only what the mod calls.
package net.minecraft;

/** Packed overlay coordinates. */
public final class class_4608 {
    /** DEFAULT_UV: u 0, v 10 (no hurt flash, no white flash). */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
