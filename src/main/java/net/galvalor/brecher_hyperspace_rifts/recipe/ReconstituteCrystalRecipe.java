package net.galvalor.brecher_hyperspace_rifts.recipe;

import net.minecraft.class_1799;
import net.minecraft.class_1865;
import net.minecraft.class_1937;
import net.minecraft.class_3955;
import net.minecraft.class_7225;
import net.minecraft.class_7710;
import net.minecraft.class_9694;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Reconstitutes a Legendary Crystal: eight rift dust shards around an attuned
 * depleted crystal (3×3, center slot) give a legendary crystal with the same
 * attunement and no charge component.
 */
public final class ReconstituteCrystalRecipe implements class_3955 {

    /** Row-major index of the center slot of a 3×3 grid. */
    private static final int CENTER = 4;

    public ReconstituteCrystalRecipe() {}

    /** The ring must be exactly eight shards, and the center an attuned depleted crystal. */
    public boolean matches(class_9694 input, class_1937 level) {
        if (input.method_59983() != 9) return false;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = input.method_59984(i);
            if (i == CENTER) {
                if (stack.method_7909() != ModRegistries.DEPLETED_CRYSTAL.get() || !CrystalData.isAttuned(stack)) {
                    return false;
                }
            } else if (stack.method_7909() != ModRegistries.RIFT_DUST_SHARD.get()) {
                return false;
            }
        }
        return true;
    }

    /** A fresh legendary crystal carrying only the center's attunement; the charge is left unset. */
    public class_1799 assemble(class_9694 input, class_7225.class_7874 registries) {
        class_1799 out = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
        CrystalData.setAttunement(out, CrystalData.getAttunement(input.method_59984(CENTER)));
        return out;
    }

    @Override
    public boolean method_8115(class_9694 input, class_1937 level) {
        return matches(input, level);
    }

    @Override
    public class_1799 method_8116(class_9694 input, class_7225.class_7874 registries) {
        return assemble(input, registries);
    }

    @Override
    public boolean method_8113(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public class_1799 method_8110(class_7225.class_7874 registries) {
        return new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
    }

    @Override
    public class_1865<?> method_8119() {
        return ReconstituteCrystalRecipeSerializer.INSTANCE;
    }

    @Override
    public class_7710 method_45441() {
        return class_7710.field_40251;
    }
}
