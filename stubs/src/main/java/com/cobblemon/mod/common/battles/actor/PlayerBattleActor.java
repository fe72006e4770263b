// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.actor.PlayerBattleActor: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/** A player fighting with their party; the actor's uuid is the player's. */
public class PlayerBattleActor extends BattleActor {
    public PlayerBattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        super(uuid, pokemonList);
    }

    @Override public ActorType getType() { return ActorType.PLAYER; }

    @Override public List<UUID> getPlayerUUIDs() { return List.of(getUuid()); }

    /** The player, as last seen by Cobblemon's storage, or null if unknown. */
    public class_3222 getEntity() { return Cobblemon.INSTANCE.getStorage().playerFor(getUuid()); }
}
