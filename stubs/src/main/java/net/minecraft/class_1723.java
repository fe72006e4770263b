// Stand-in for Minecraft's net.minecraft.screen.PlayerScreenHandler (intermediary class_1723): not the real game; only what the mod calls.
package net.minecraft;

/** The screen handler of a player's own inventory (always open underneath other menus). */
public class class_1723 extends class_1703 {
    private final class_1661 inventory;

    public class_1723(class_1661 inventory) {
        super(null, 0);
        this.inventory = inventory;
        for (int i = 0; i < inventory.method_5439(); i++) {
            method_7621(new class_1735(inventory, i, 0, 0));
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
