package net.galvalor.brecher_hyperspace_rifts.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu;
import net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchService;

/**
 * Crystal Pouch. Using it opens the pouch menu bound to the held stack, with the player's
 * unlocked capacity; the contents live in the stack's container component.
 */
public class CrystalPouchItem extends class_1792 {

    public CrystalPouchItem() {
        super(new class_1792.class_1793().method_7889(1));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The menu is opened by the server; the client only reports success.
        if (level.field_9236) return class_1271.method_22427(stack);
        if (!(player instanceof class_3222 serverPlayer)) return class_1271.method_22430(stack);
        int capacity = CrystalPouchService.currentCapacity(serverPlayer);
        serverPlayer.method_17355(new class_747(
                (syncId, inventory, p) -> new CrystalPouchMenu(syncId, inventory, stack, hand, capacity),
                class_2561.method_43471("item.brecher_hyperspace_rifts.crystal_pouch")));
        return class_1271.method_22427(stack);
    }
}
