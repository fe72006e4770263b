/*
 * Provides the trophy item, whose display name and tooltip are computed from two stack components.
 * TROPHY_SPECIES holds a resource id that is turned into a translatable species name.
 * TROPHY_RECEIVED_DATE holds a stored date string that is reformatted by formatReceivedDate. When
 * a component is missing, the item falls back to the inherited name or adds no tooltip line.
 */
package net.galvalor.brecher_hyperspace_rifts.item;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;

import org.jetbrains.annotations.NotNull;

/**
 * A species-stamped collector trophy. Its name includes the stamped species and its tooltip
 * shows the date it was received.
 */
public final class RiftTrophyItem extends class_1792 {
    /**
     * Locale.ENGLISH fixes the month abbreviation whatever the default locale is. The pattern
     * prints a short month name, an unpadded day and the year.
     */
    private static final DateTimeFormatter RECEIVED_DATE_FORMAT =
            DateTimeFormatter.ofPattern("MMM d, uuuu", Locale.ENGLISH);

    public RiftTrophyItem() {
        super(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904));
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // Without a stamped species, the inherited name is used unchanged.
        class_2960 species = stack.method_57824(ModComponents.TROPHY_SPECIES.get());
        if (species == null) {
            return super.method_7864(stack);
        }
        // For a species id with namespace a and path b, the key is a.species.b.name, and the path
        // b is passed alongside it.
        class_2561 speciesName = class_2561.method_48321(
                species.method_12836() + ".species." + species.method_12832() + ".name", species.method_12832());
        // The species text is passed as the argument of the named trophy key, so the translation
        // decides where the species appears.
        return class_2561.method_43469("item.brecher_hyperspace_rifts.rift_trophy.named", speciesName);
    }

    @Override
    public void method_7851(@NotNull class_1799 stack, @NotNull class_1792.class_9635 context,
            @NotNull List<class_2561> tooltip, @NotNull class_1836 flag) {
        String receivedDate = stack.method_57824(ModComponents.TROPHY_RECEIVED_DATE.get());
        // No line is added for an unstamped trophy, which also keeps null away from
        // formatReceivedDate.
        if (receivedDate != null) {
            tooltip.add(class_2561.method_43469(
                            "item.brecher_hyperspace_rifts.rift_trophy.received",
                            formatReceivedDate(receivedDate))
                    .method_27692(class_124.field_1080));
        }
    }

    /** Formats the stored {@code yyyy-MM-dd} trophy date, returning the raw value when it does not parse. */
    static String formatReceivedDate(String storedDate) {
        // LocalDate.parse expects the ISO form. A value that fails to parse, such as free text, is
        // shown as stored instead of breaking the tooltip.
        try {
            return LocalDate.parse(storedDate).format(RECEIVED_DATE_FORMAT);
        } catch (DateTimeParseException malformed) {
            return storedDate;
        }
    }
}
