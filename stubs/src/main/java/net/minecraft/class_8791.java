// Stand-in for Minecraft's net.minecraft.network.packet.c2s.common.SyncedClientOptions (intermediary class_8791): not the real game; only what the mod calls.
package net.minecraft;

/** The client settings a player sends on join (language and view distance here). */
public record class_8791(String language, int viewDistance) {
    /** createDefault: en_us, view distance 2. */
    public static class_8791 method_53821() { return new class_8791("en_us", 2); }
}
