// Stand-in for Minecraft's net.minecraft.server.network.ConnectedClientData (intermediary class_8792): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** What a client brought from login and configuration into play. */
public record class_8792(GameProfile comp_1959, class_8791 comp_1961, boolean transferred) {
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        return new class_8792(profile, class_8791.method_53821(), transferred);
    }
}
