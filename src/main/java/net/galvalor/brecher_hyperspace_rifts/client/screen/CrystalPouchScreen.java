package net.galvalor.brecher_hyperspace_rifts.client.screen;

import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.galvalor.brecher_hyperspace_rifts.economy.pouch.CrystalPouchMenu;

/**
 * Crystal Pouch screen, laid out as {@link CrystalPouchMenu} places its slots:
 * the 3×9 pouch grid on top, the player inventory and hotbar below. Pouch slots
 * at or past the menu's capacity are shaded as locked.
 */
public class CrystalPouchScreen extends class_465<CrystalPouchMenu> {

    /** Shade over a locked pouch slot. */
    private static final int LOCKED_SHADE = 0xA0000000;

    public CrystalPouchScreen(CrystalPouchMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        // 3 pouch rows: 18 top + 3 * 18 rows + 13 gap + 3 * 18 inventory + 4 gap + 18 hotbar + 7 bottom.
        this.field_2792 = 176;
        this.field_2779 = 168;
        // The "Inventory" label sits just above the first player row (y 85).
        this.field_25270 = this.field_2779 - 94;
    }

    @Override
    protected void method_2389(class_332 gfx, float delta, int mouseX, int mouseY) {
        int left = this.field_2776;
        int top = this.field_2800;
        RiftUiTheme.drawPanel(gfx, left, top, left + this.field_2792, top + this.field_2779);
        int capacity = this.field_2797.getCapacity();
        for (int i = 0; i < this.field_2797.field_7761.size(); i++) {
            class_1735 slot = this.field_2797.field_7761.get(i);
            int sx = left + slot.field_7873;
            int sy = top + slot.field_7872;
            RiftUiTheme.drawInset(gfx, sx - 1, sy - 1, sx + 17, sy + 17);
            // Menu slots [0, 27) are the pouch; the ones past the capacity refuse items.
            if (i < CrystalPouchMenu.MAX_POUCH_SLOTS && i >= capacity) {
                gfx.method_25294(sx, sy, sx + 16, sy + 16, LOCKED_SHADE);
            }
        }
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float delta) {
        super.method_25394(gfx, mouseX, mouseY, delta);
        this.method_2380(gfx, mouseX, mouseY);
    }
}
