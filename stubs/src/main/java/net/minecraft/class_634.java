// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayNetworkHandler (intermediary class_634): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** The client's play connection: here its player list (the host adds and removes entries as players join and leave). */
public class class_634 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    /** getPlayerListEntry */
    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public void addPlayer(GameProfile profile) {
        playerList.put(profile.getId(), new class_640(profile));
    }

    public void removePlayer(UUID uuid) {
        playerList.remove(uuid);
    }
}
