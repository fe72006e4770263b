/*
 * Checks the reconstitute recipe on a live server. Each test looks the recipe up by id and builds
 * a 3x3 grid with a depleted crystal in the centre and rift dust shards around it. It then calls
 * matches and assemble on the recipe directly, with no crafting table involved. One test expects
 * an attuned centre to give a legendary crystal that keeps the attunement and has no CHARGE
 * component. The other expects an unattuned centre to be rejected. Every failed check reports a
 * message through the helper and returns, so only a run that passes every check reaches
 * method_36036.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4516;
import net.minecraft.class_8786;
import net.minecraft.class_9694;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.recipe.ReconstituteCrystalRecipe;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class RecipeGameTestLogic {

    private RecipeGameTestLogic() {
    }

    /**
     * Recipe id inside the mod namespace; fetchRecipe fails the test if the server has no recipe
     * loaded under this id.
     */
    private static final class_2960 RECIPE_ID = Constants.id("legendary_crystal_from_depleted");
    /**
     * Attunement used for the input crystal and expected unchanged on the output.
     */
    private static final class_2960 MEWTWO = class_2960.method_60654("cobblemon:mewtwo");

    /**
     * Returns null in two cases, and has already reported the failure in both: no recipe is loaded
     * under the id, or the loaded recipe is a different class. Callers must return at once on null
     * and not report again.
     */
    private static ReconstituteCrystalRecipe fetchRecipe(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        Optional<class_8786<?>> holder = server.method_3772().method_8130(RECIPE_ID);
        if (holder.isEmpty()) {
            helper.method_35995("Recipe " + RECIPE_ID + " not loaded (serializer not registered or datapack parse failed)");
            return null;
        }
        if (holder.get().comp_1933() instanceof ReconstituteCrystalRecipe recipe) {
            return recipe;
        }
        helper.method_35995("Loaded recipe is not a ReconstituteCrystalRecipe: " + holder.get().comp_1933());
        return null;
    }

    // O/O/O
    // O/C/O   C = center ingredient, O = rift dust shard
    // O/O/O   -> 3x3 crafting input laid out row-major
    private static class_9694 ring(class_1799 center) {
        // The eight shard cells are filled from this template stack, while the centre stack is
        // placed into the grid exactly as the caller passed it.
        class_1799 s = new class_1799(ModRegistries.RIFT_DUST_SHARD.get());
        // Cells are listed row by row, so the centre ingredient sits at index 4 of the nine.
        return class_9694.method_59986(3, 3, List.of(
                s.method_7972(), s.method_7972(), s.method_7972(),
                s.method_7972(), center, s.method_7972(),
                s.method_7972(), s.method_7972(), s.method_7972()));
    }

    public static void reconstitute_copiesAttunementAndZeroCharge(class_4516 helper) {
        try {
            class_3218 sl = helper.method_35943();
            ReconstituteCrystalRecipe recipe = fetchRecipe(helper);
            if (recipe == null) return; // helper already failed

            class_1799 depleted = new class_1799(ModRegistries.DEPLETED_CRYSTAL.get());
            // The input gets a non-zero charge of 100 on purpose: an output that reads 0 then
            // shows the charge was not carried over from the input.
            CrystalData.setAttunement(depleted, MEWTWO);
            CrystalData.setCharge(depleted, 100);

            class_9694 input = ring(depleted);
            if (!recipe.matches(input, sl)) {
                helper.method_35995("recipe.matches should be TRUE for an attuned depleted center");
                return;
            }

            // The output comes from assemble with the level's registry access, not from the
            // recipe's plain result, so the copied attunement can be checked.
            class_1799 out = recipe.assemble(input, sl.method_30349());
            if (out.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) {
                helper.method_35995("assemble output should be a legendary_crystal, got: " + out);
                return;
            }

            class_2960 att = CrystalData.getAttunement(out);
            if (!MEWTWO.equals(att)) {
                helper.method_35995("assemble output should be attuned to " + MEWTWO + ", got: " + att);
                return;
            }

            int charge = CrystalData.getCharge(out);
            if (charge != 0) {
                helper.method_35995("assemble output should read 0 charge, got: " + charge);
                return;
            }

            // A zero read could also come from an explicit zero; assert the component is genuinely absent.
            if (out.method_57826(ModComponents.CHARGE.get())) {
                helper.method_35995("assemble output must omit the CHARGE component, not store an explicit zero");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("reconstitute_copiesAttunementAndZeroCharge threw: " + t);
        }
    }

    public static void reconstitute_rejectsUnattunedDepleted(class_4516 helper) {
        try {
            class_3218 sl = helper.method_35943();
            ReconstituteCrystalRecipe recipe = fetchRecipe(helper);
            if (recipe == null) return; // helper already failed

            // Neither attunement nor charge is set, so the centre stack differs from the one in
            // the first test only by the missing attunement.
            class_1799 depletedUnattuned = new class_1799(ModRegistries.DEPLETED_CRYSTAL.get());
            class_9694 input = ring(depletedUnattuned);
            if (recipe.matches(input, sl)) {
                helper.method_35995("recipe.matches should be FALSE for an unattuned depleted center");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("reconstitute_rejectsUnattunedDepleted threw: " + t);
        }
    }
}
