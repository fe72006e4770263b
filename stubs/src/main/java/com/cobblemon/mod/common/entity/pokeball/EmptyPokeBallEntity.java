// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

/** A thrown, empty poké ball (a projectile; its thrower is the projectile's owner). */
public class EmptyPokeBallEntity extends class_1676 {
    private PokeBall pokeBall;
    private class_1297 owner;

    /** Entity-type factory form. */
    public EmptyPokeBallEntity(class_1299<? extends EmptyPokeBallEntity> type, class_1937 world) {
        this(PokeBalls.getPOKE_BALL(), world, type);
    }

    public EmptyPokeBallEntity(PokeBall pokeBall, class_1937 world, class_1299<? extends EmptyPokeBallEntity> type) {
        super(type, world);
        this.pokeBall = pokeBall;
    }

    public PokeBall getPokeBall() { return pokeBall; }

    /** ProjectileEntity.getOwner: who threw the ball, or null. */
    public class_1297 method_24921() { return owner; }
    /** ProjectileEntity.setOwner. */
    public void method_7432(class_1297 owner) { this.owner = owner; }

    /**
     * The ball hits a Pokémon: THROWN_POKEBALL_HIT is posted; unless a handler cancels it, a wild
     * Pokémon thrown at by a player is caught (the stand-in's catch always succeeds): it joins the
     * thrower's party, its entity leaves the world, POKEMON_CAPTURED is posted, and a battle it was in
     * ends as a win for the thrower (BATTLE_VICTORY).
     * Returns true if it was caught.
     */
    public boolean hitPokemon(PokemonEntity target) {
        ThrownPokeballHitEvent hit = new ThrownPokeballHitEvent(this, target);
        CobblemonEvents.THROWN_POKEBALL_HIT.post(hit);
        if (hit.isCanceled() || !(owner instanceof class_3222 player) || target.getPokemon() == null) return false;
        PokemonBattle battle = target.getBattleId() == null ? null : BattleRegistry.getBattle(target.getBattleId());
        Pokemon caught = target.getPokemon();
        Cobblemon.INSTANCE.getStorage().getParty(player).add(caught);
        target.setPokemon(null);
        target.method_31472();
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(caught, player, this));
        if (battle != null && !battle.getEnded()) {
            // Its last foe gone, Showdown ends the battle as a win for the thrower's side.
            BattleActor thrower = battle.getActor(player.method_5667());
            if (thrower != null) ShowdownInterpreter.interpret(battle, "|win|" + thrower.getUuid());
            else battle.end();
        }
        return true;
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) {}
    @Override protected void method_5749(class_2487 nbt) {}
}
