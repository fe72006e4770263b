// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.PokemonEntity: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;

/** A Pokémon out in the world. Saves its Pokémon (species, level, HP, scale) with the entity. */
public class PokemonEntity extends class_1308 {
    /** Synced yaw the Pokémon was sent out facing. */
    private static final class_2940<Float> SPAWN_DIRECTION = class_2945.method_12791(PokemonEntity.class, class_2943.field_13320);

    private Pokemon pokemon;
    private final Set<Object> busyLocks = new LinkedHashSet<>();
    private UUID battleId;
    private int ticksLived;
    private int beamMode;

    /** Entity-type factory form (used when loading a saved entity); the Pokémon comes from NBT. */
    public PokemonEntity(class_1299<? extends PokemonEntity> type, class_1937 world) {
        super(type, world);
    }

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        this(CobblemonEntities.POKEMON, world);
        setPokemon(pokemon);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        defineSynchedData(builder);
    }

    /** Cobblemon's synced-data hook (Mojang name), where extra tracked values are declared. */
    protected void defineSynchedData(class_2945.class_9222 builder) {
        builder.method_56912(SPAWN_DIRECTION, 0.0F);
    }

    /** Companion constant (Kotlin): the synced send-out yaw. */
    public static class_2940<Float> getSPAWN_DIRECTION() { return SPAWN_DIRECTION; }

    public Pokemon getPokemon() { return pokemon; }

    public void setPokemon(Pokemon pokemon) {
        if (this.pokemon != null && this.pokemon.getEntity() == this) this.pokemon.setEntity(null);
        this.pokemon = pokemon;
        if (pokemon != null) pokemon.setEntity(this);
    }

    /** Busy while anything (a battle, an interaction) holds a lock on it. */
    public boolean isBusy() { return !busyLocks.isEmpty(); }
    public Set<Object> getBusyLocks() { return busyLocks; }

    public UUID getBattleId() { return battleId; }
    public void setBattleId(UUID battleId) { this.battleId = battleId; }

    public int getTicksLived() { return ticksLived; }
    /** 0 when not in a send-out or recall beam. */
    public int getBeamMode() { return beamMode; }

    @Override
    public void method_5773() {
        super.method_5773();
        ticksLived++;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (pokemon != null && pokemon.getSpecies() != null) {
            nbt.method_10582("Species", pokemon.getSpecies().getResourceIdentifier().toString());
            nbt.method_10569("Level", pokemon.getLevel());
            nbt.method_10569("Health", pokemon.getCurrentHealth());
            nbt.method_10548("Scale", pokemon.getScaleModifier());
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("Species")) {
            Species species = PokemonSpecies.getByIdentifier(class_2960.method_60654(nbt.method_10558("Species")));
            if (species != null) {
                Pokemon p = species.create(nbt.method_10550("Level"));
                p.setCurrentHealth(nbt.method_10550("Health"));
                p.setScaleModifier(nbt.method_10583("Scale"));
                setPokemon(p);
            }
        }
    }
}
