// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Pokemon: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/** One Pokémon: species, level, HP, IVs/EVs, nature, ability, held item, moves, status, tera type, scale. */
public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private int currentHealth;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private Nature nature = Natures.defaultNature();
    private Ability ability;
    private class_1799 heldItem = class_1799.field_8037;
    private final MoveSet moveSet = new MoveSet();
    private PersistentStatusContainer status;
    private TeraType teraType;
    private float scaleModifier = 1.0F;
    private PokemonEntity entity;

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    /** Sets the species; a Pokémon given its first species takes its default ability, moves and tera type. */
    public void setSpecies(Species species) {
        boolean fresh = this.species == null;
        this.species = species;
        if (fresh) {
            AbilityTemplate first = species.abilityNames().isEmpty() ? null : Abilities.get(species.abilityNames().get(0));
            this.ability = first == null ? null : first.create(false, Priority.LOWEST);
            int slot = 0;
            for (String m : species.defaultMoves()) {
                MoveTemplate t = Moves.getByName(m);
                if (t != null && slot < MoveSet.MOVE_COUNT) moveSet.setMove(slot++, t.create(t.getPp(), 0));
            }
            this.teraType = TeraTypes.forElementalType(species.getPrimaryType());
        }
        this.currentHealth = Math.min(this.currentHealth, getMaxHealth());
    }

    public int getLevel() { return level; }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
        this.currentHealth = Math.min(this.currentHealth, getMaxHealth());
    }

    public int getCurrentHealth() { return currentHealth; }

    /** Sets current HP, clamped to 0..max HP. */
    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    /** Max HP from the usual formula: floor((2*base + IV + floor(EV/4)) * level / 100) + level + 10. */
    public int getMaxHealth() {
        if (species == null) return 0;
        int base = species.getBaseStats().getOrDefault(Stats.HP, 0);
        return (2 * base + ivs.getOrDefault(Stats.HP) + evs.getOrDefault(Stats.HP) / 4) * level / 100 + level + 10;
    }

    public boolean isFainted() { return currentHealth <= 0; }

    /** Full HP, no status, full PP. */
    public void heal() {
        this.currentHealth = getMaxHealth();
        this.status = null;
        moveSet.forEach(m -> m.setCurrentPp(m.getMaxPp()));
    }

    public IVs getIvs() { return ivs; }
    public EVs getEvs() { return evs; }

    public Nature getNature() { return nature; }
    public void setNature(Nature nature) { this.nature = nature; }

    public Ability getAbility() { return ability; }
    public void updateAbility(Ability ability) { this.ability = ability; }

    public class_1799 heldItem() { return heldItem; }

    /** Gives the Pokémon this item and returns the one it held; with decrement the given stack loses one. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean shouldSave) {
        class_1799 previous = this.heldItem;
        this.heldItem = stack.method_7972();
        if (!this.heldItem.method_7960()) this.heldItem.method_7939(1);
        if (decrement) stack.method_7934(1);
        return previous;
    }

    public MoveSet getMoveSet() { return moveSet; }

    public PersistentStatusContainer getStatus() { return status; }
    public void setStatus(PersistentStatusContainer status) { this.status = status; }

    public TeraType getTeraType() { return teraType; }
    public void setTeraType(TeraType teraType) { this.teraType = teraType; }

    public float getScaleModifier() { return scaleModifier; }
    public void setScaleModifier(float scale) { this.scaleModifier = scale; }

    /** The entity this Pokémon is out as, or null. */
    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    /**
     * Sends this Pokémon out as an entity at {@code position} in {@code level}; {@code mutation} runs on
     * the entity before it is added to the world. {@code illusion} (Cobblemon's IllusionEffect) is unused here.
     */
    public PokemonEntity sendOut(class_3218 level, class_243 position, Object illusion, Function1<PokemonEntity, Unit> mutation) {
        PokemonEntity e = new PokemonEntity(level, this);
        e.method_5814(position.field_1352, position.field_1351, position.field_1350);
        if (mutation != null) mutation.invoke(e);
        level.method_8649(e);
        return e;
    }
}
