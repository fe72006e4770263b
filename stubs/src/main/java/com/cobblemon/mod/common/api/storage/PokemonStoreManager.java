// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.PokemonStoreManager: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/** Party storage per player (in memory), and the players it was last asked about. */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new LinkedHashMap<>();
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    /** The player's party, created empty on first use. */
    public synchronized PlayerPartyStore getParty(class_3222 player) {
        players.put(player.method_5667(), player);
        return parties.computeIfAbsent(player.method_5667(), PlayerPartyStore::new);
    }

    /**
     * The online player with this uuid, found through the server of the player object last seen for it
     * (through getParty); null if offline or never seen.
     */
    public synchronized class_3222 playerFor(UUID playerId) {
        class_3222 p = players.get(playerId);
        if (p == null) return null;
        if (p.method_5682() != null) {
            class_3222 online = p.method_5682().method_3760().method_14602(playerId);
            if (online != null) players.put(playerId, online);
            return online;
        }
        return p.method_31481() ? null : p;
    }
}
