// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.party.PlayerPartyStore: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

/** A player's party: six slots (iteration yields every slot, empty ones as null). */
public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUUID;
    private final Pokemon[] slots = new Pokemon[6];

    public PlayerPartyStore(UUID playerUUID) { this.playerUUID = playerUUID; }

    /** Puts the Pokémon in the first free slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) { slots[i] = pokemon; return true; }
        }
        return false;
    }

    /** The party member with this uuid, or null. */
    public Pokemon get(UUID pokemonId) {
        for (Pokemon p : slots) if (p != null && p.getUuid().equals(pokemonId)) return p;
        return null;
    }

    /** Full HP, no status, full PP for every member. */
    public void heal() {
        for (Pokemon p : slots) if (p != null) p.heal();
    }

    /**
     * The party as battle Pokémon (the original Pokémon fight themselves), with {@code leadingPokemon}
     * (if given and present) first.
     */
    public List<BattlePokemon> toBattleTeam(boolean clone, boolean healPokemon, UUID leadingPokemon) {
        List<BattlePokemon> out = new ArrayList<>();
        for (Pokemon p : slots) {
            if (p == null) continue;
            if (healPokemon) p.heal();
            BattlePokemon bp = new BattlePokemon(p, p, entity -> Unit.INSTANCE);
            if (leadingPokemon != null && p.getUuid().equals(leadingPokemon)) out.add(0, bp); else out.add(bp);
        }
        return out;
    }

    @Override public Iterator<Pokemon> iterator() { return Arrays.asList(slots).iterator(); }
}
