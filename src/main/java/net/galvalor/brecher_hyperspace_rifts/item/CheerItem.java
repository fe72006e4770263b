package net.galvalor.brecher_hyperspace_rifts.item;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.item.battle.SimpleBagItemLike;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galvalor.brecher_hyperspace_rifts.raid.CheerCastService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cheer buff item.
 *
 * <p>In battle a cheer is used from the bag through {@link CheerBagItem}, which hands the
 * cheer's showdown script id ({@link CheerType#scriptId()}) to the battle ({@code canUse}
 * requires the target be conscious). A right-click in the world is passed to
 * {@link CheerCastService}.
 */
public class CheerItem extends class_1792 implements SimpleBagItemLike {

    /**
     * path builds this cheer's translation keys (getItemName and the tooltip), and scriptId is the
     * showdown input sent in battle. Changing either changes the keys and input produced.
     */
    public enum CheerType {
        ATTACK("cheer_attack", "brecher_cheer_attack"),
        DEFENSE("cheer_defense", "brecher_cheer_defense"),
        HEAL("cheer_heal", "brecher_cheer_heal");

        private final String path;
        private final String scriptId;
        CheerType(String path, String scriptId) { this.path = path; this.scriptId = scriptId; }
        public String path() { return path; }
        public String scriptId() { return scriptId; }
    }

    /** The bag-version of this cheer. Nothing is returned to the bag after use
     *  ({@code getReturnItem} is air); the showdown input is the cheer's own
     *  {@link CheerType#scriptId()}, followed by {@code data} when present. */
    public record CheerBagItem(CheerType type) implements BagItem {
        @Override public @NotNull String getItemName() { return "item.brecher_hyperspace_rifts." + type.path(); }
        @Override public @NotNull class_1792 getReturnItem() { return class_1802.field_8162; }

        @Override
        public boolean canUse(
            @NotNull class_1799 stack,
            @NotNull PokemonBattle battle,
            @NotNull BattlePokemon target
        ) {
            // Reject targeting a fainted mon.
            return target.getHealth() > 0;
        }

        @Override
        public @NotNull String getShowdownInput(
            @NotNull BattleActor actor,
            @NotNull BattlePokemon pokemon,
            @Nullable String data
        ) {
            // For example, ATTACK with data "2" gives "brecher_cheer_attack 2", and ATTACK with
            // null data gives the bare "brecher_cheer_attack".
            return data != null ? type.scriptId() + " " + data : type.scriptId();
        }
    }

    private final CheerType cheerType;
    private final BagItem bagItem;

    public CheerItem(CheerType type) {
        super(new class_1792.class_1793().method_7889(16));
        this.cheerType = type;
        // One BagItem is built per CheerItem, and getBagItem hands back that same instance on
        // every call.
        this.bagItem = new CheerBagItem(type);
    }

    public CheerType cheerType() { return cheerType; }

    @NotNull
    public BagItem getBagItem() { return bagItem; }

    /** Direct interaction with a battle Pokémon is a no-op (returns {@code false}). */
    @Override
    public boolean handleInteraction(@NotNull class_3222 player, @NotNull BattlePokemon battlePokemon, @NotNull class_1799 stack) {
        return false;
    }

    /** Right-click in the world: on the server the cheer is attempted through {@link CheerCastService}. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, @NotNull class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client side returns without calling CheerCastService, so only the server runs the
        // cheer.
        if (level.method_8608()) return class_1271.method_29237(stack, true);
        // For a server player, SUCCESS maps to method_22427 and every other verdict maps to
        // method_22431. A player that is not a class_3222 always gets method_22431.
        if (player instanceof class_3222 sp) {
            CheerCastService.CheerVerdict v = CheerCastService.attemptCheer(sp, stack, cheerType);
            return v == CheerCastService.CheerVerdict.SUCCESS
                ? class_1271.method_22427(stack)
                : class_1271.method_22431(stack);
        }
        return class_1271.method_22431(stack);
    }

    @Override
    public void method_7851(@NotNull class_1799 stack, @NotNull class_1792.class_9635 ctx,
                                List<class_2561> tip, @NotNull class_1836 flag) {
        // The tooltip shows a line shared by all cheers, then this type's own "<path>.tooltip"
        // line.
        tip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.cheer.tooltip")
            .method_27692(class_124.field_1080));
        tip.add(class_2561.method_43471("item.brecher_hyperspace_rifts." + cheerType.path() + ".tooltip")
            .method_27692(class_124.field_1080));
    }
}
