/*
 * Checks that a trophy item created for a species and a date keeps both values through a save and
 * load of the stack. RiftTrophyRoll.create builds the stack, which is encoded to an NBT compound
 * with the world's registry lookup and then decoded. The decoded stack must be non-empty, be the
 * trophy item, and carry the same species id and the date as its ISO string. Failures report a
 * message and return, and any exception is reported as a failure.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.time.LocalDate;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.incursion.loot.RiftTrophyRoll;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class TrophyGameTestLogic {
    private TrophyGameTestLogic() {}

    public static void componentRoundTrip(class_4516 helper) {
        try {
        class_2960 species = class_2960.method_60655("cobblemon", "mewtwo");
        LocalDate receivedDate = LocalDate.of(2026, 7, 24);
        class_1799 stack = RiftTrophyRoll.create(species, receivedDate);

        // The max stack size must be 1 and the item must be the registered trophy before the round
        // trip is worth checking.
        if (stack.method_7914() != 1
                || stack.method_7909() != ModRegistries.RIFT_TROPHY.get()) {
            helper.method_35995("Rift Trophy must be unstackable and registered");
            return;
        }
        class_2520 encoded = stack.method_57358(helper.method_35943().method_30349());
        // Encoding returns a general NBT element; anything other than a compound fails here, and
        // the pattern binds it for decoding.
        if (!(encoded instanceof class_2487 compound)) {
            helper.method_35995("Rift Trophy did not encode as an ItemStack compound");
            return;
        }

        class_1799 decoded = class_1799.method_57359(
                helper.method_35943().method_30349(), compound);
        // The date component is compared as a string, so it must equal LocalDate.toString, which
        // has the form yyyy-mm-dd.
        if (decoded.method_7960()
                || decoded.method_7909() != ModRegistries.RIFT_TROPHY.get()
                || !species.equals(decoded.method_57824(ModComponents.TROPHY_SPECIES.get()))
                || !receivedDate.toString().equals(
                        decoded.method_57824(ModComponents.TROPHY_RECEIVED_DATE.get()))) {
            helper.method_35995("Rift Trophy components did not survive ItemStack NBT round trip");
            return;
        }
        helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("trophy componentRoundTrip threw: " + t);
        }
    }
}
