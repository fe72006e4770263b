package net.galvalor.brecher_hyperspace_rifts.recipe;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1865;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Serializer of {@link ReconstituteCrystalRecipe}, registered as
 * {@code brecher_hyperspace_rifts:reconstitute_legendary_crystal}. The recipe
 * has no fields: its JSON is only the type, and nothing is sent over the wire.
 */
public final class ReconstituteCrystalRecipeSerializer implements class_1865<ReconstituteCrystalRecipe> {

    public static final ReconstituteCrystalRecipeSerializer INSTANCE = new ReconstituteCrystalRecipeSerializer();

    /** The recipe is stateless, so every decode may share one instance. */
    private static final MapCodec<ReconstituteCrystalRecipe> CODEC =
            MapCodec.unit(new ReconstituteCrystalRecipe());
    private static final class_9139<class_9129, ReconstituteCrystalRecipe> PACKET_CODEC =
            class_9139.method_56438((recipe, buf) -> {}, buf -> new ReconstituteCrystalRecipe());

    private ReconstituteCrystalRecipeSerializer() {}

    @Override
    public MapCodec<ReconstituteCrystalRecipe> method_53736() {
        return CODEC;
    }

    @Override
    public class_9139<class_9129, ReconstituteCrystalRecipe> method_56104() {
        return PACKET_CODEC;
    }
}
