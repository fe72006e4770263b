// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.BattleActor: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** One side's participant: a player, a wild Pokémon, an NPC. Its id in Showdown is "p1", "p2"... */
public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private final List<ShowdownActionResponse> forcedActions = new ArrayList<>();
    /** Set when the battle is built (a Kotlin lateinit var: a public field). */
    public PokemonBattle battle;
    private String showdownId = "";

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = new ArrayList<>(pokemonList);
        for (BattlePokemon p : this.pokemonList) p.actor = this;
    }

    public UUID getUuid() { return uuid; }
    public List<BattlePokemon> getPokemonList() { return pokemonList; }
    public abstract ActorType getType();

    /** Players this actor stands for (none for wild and NPC actors). */
    public List<UUID> getPlayerUUIDs() { return List.of(); }

    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }

    public String getShowdownId() { return showdownId; }
    public void setShowdownId(String showdownId) { this.showdownId = showdownId; }

    /** True while another forced action fits: one per active Pokémon. */
    public boolean canFitForcedAction() {
        long filled = activePokemon.stream().filter(a -> a.getBattlePokemon() != null).count();
        return forcedActions.size() < filled;
    }

    /** Forces an action (e.g. a bag item) and writes it to Showdown as this actor's choice. */
    public void forceChoose(ShowdownActionResponse response) {
        forcedActions.add(response);
        battle.writeShowdownAction(">" + showdownId + " " + response.toShowdownString(this));
    }

    /** Forced actions taken since the last turn began (cleared by {@link PokemonBattle#turn}). */
    public List<ShowdownActionResponse> getForcedActions() { return forcedActions; }
}
