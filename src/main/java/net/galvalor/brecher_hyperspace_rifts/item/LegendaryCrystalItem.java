/*
 * Defines the charged crystal item, capped at one per stack, whose tooltip shows the charge and
 * then the attunement. Charge is read through CrystalData, so a stack without the charge component
 * shows 0. The attunement lines use the same keys and fallback as the depleted crystal's, with no
 * hint line after them.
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

public class LegendaryCrystalItem extends class_1792 {

    public LegendaryCrystalItem() {
        super(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904));
    }

    @Override
    public void method_7851(
        @NotNull class_1799 stack,
        @NotNull class_1792.class_9635 context,
        @NotNull List<class_2561> tooltip,
        @NotNull class_1836 type
    ) {
        // CrystalData's setters clamp charge to 0–100, so a value written through them shows
        // within that range.
        int charge = CrystalData.getCharge(stack);
        tooltip.add(class_2561.method_43469("item.brecher_hyperspace_rifts.legendary_crystal.charge", charge)
            .method_27692(class_124.field_1060));
        class_2960 att = CrystalData.getAttunement(stack);
        if (att == null) {
            tooltip.add(class_2561.method_43471("item.brecher_hyperspace_rifts.legendary_crystal.unattuned")
                .method_27692(class_124.field_1080));
        } else {
            // Try the species translation; fall back to the literal id path.
            class_2561 species = class_2561.method_48321(
                att.method_12836() + ".species." + att.method_12832() + ".name",
                att.method_12832()
            );
            // For an attunement id ns:foo, the species key is ns.species.foo.name with fallback
            // text foo, and that text fills the attuned line.
            tooltip.add(class_2561.method_43469("item.brecher_hyperspace_rifts.legendary_crystal.attuned", species)
                .method_27692(class_124.field_1075));
        }
    }
}
