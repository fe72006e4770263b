/*
 * Defines a crystal item capped at one per stack, whose tooltip reports the attunement read
 * through CrystalData and ends with a hint line. An unattuned stack shows the unattuned line. An
 * attuned stack shows a species name built from the attunement id.
 */
package net.galvalor.brecher_hyperspace_rifts.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * Depleted crystal. Its tooltip shows the stored attunement, if any, and a hint line.
 */
public class DepletedCrystalItem extends class_1792 {

    /**
     * The stack cap of one means each crystal carries its own attunement component.
     */
    public DepletedCrystalItem() {
        super(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903));
    }

    @Override
    public void method_7851(
        @NotNull class_1799 stack,
        @NotNull class_1792.class_9635 context,
        @NotNull List<class_2561> tooltip,
        @NotNull class_1836 type
    ) {
        class_2960 att = CrystalData.getAttunement(stack);
        // getAttunement gives null when the component is absent, since it supplies no default.
        if (att == null) {
            tooltip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.legendary_crystal.unattuned")
                .method_27692(class_124.field_1080));
        } else {
            // Try the species translation; fall back to the literal id path.
            class_2561 species = class_2561.method_48321(
                att.method_12836() + ".species." + att.method_12832() + ".name",
                att.method_12832()
            );
            tooltip.add(class_2561.method_43469("item.brecher_hyperspace_rifts.legendary_crystal.attuned", species)
                .method_27692(class_124.field_1075));
        }
        // This line is added after both branches, so the hint is always the last tooltip line.
        tooltip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.depleted_crystal.hint")
            .method_27692(class_124.field_1063));
    }
}
