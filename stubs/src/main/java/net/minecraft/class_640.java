// Stand-in for Minecraft's net.minecraft.client.network.PlayerListEntry (intermediary class_640): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A player in the client's player list. */
public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile method_2966() {
        return profile;
    }
}
