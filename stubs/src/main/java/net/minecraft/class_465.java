// Stand-in for Minecraft's net.minecraft.client.gui.screen.ingame.HandledScreen (intermediary class_465): not the real game; only what the mod calls.
package net.minecraft;

/**
 * A screen over a screen handler (menu): a background box centred on the screen, the handler's
 * slots with their stacks, the title and the player inventory label.
 */
public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    private final class_2561 playerInventoryTitle;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** playerInventoryTitleY */
    protected int field_25270;
    /** x: left of the background box */
    protected int field_2776;
    /** y: top of the background box */
    protected int field_2800;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.playerInventoryTitle = class_2561.method_43471("container.inventory");
        this.field_25270 = field_2779 - 94;
    }

    public T getScreenHandler() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (field_22789 - field_2792) / 2;
        this.field_2800 = (field_22790 - field_2779) / 2;
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** renderBackground: the screen's background, then the handled screen's own background. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    /** render: background and widgets, then each slot's stack (its count) and the labels. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        for (class_1735 slot : field_2797.field_7761) {
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                int sx = field_2776 + slot.field_7873, sy = field_2800 + slot.field_7872;
                context.method_25294(sx + 2, sy + 2, sx + 14, sy + 14, 0xFF8B8BCB);
                if (stack.method_7947() > 1) {
                    context.method_27535(field_22793, class_2561.method_43470(String.valueOf(stack.method_7947())),
                            sx + 17 - field_22793.method_27525(class_2561.method_43470(String.valueOf(stack.method_7947()))), sy + 9, 0xFFFFFF);
                }
            }
        }
        context.method_51439(field_22793, getTitle(), field_2776 + 8, field_2800 + 6, 0x404040, false);
        context.method_51439(field_22793, playerInventoryTitle, field_2776 + 8, field_2800 + field_25270, 0x404040, false);
    }

    /** drawMouseoverTooltip: the name of the stack in the slot under the mouse, beside the mouse. */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.field_7873, sy = field_2800 + slot.field_7872;
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960() && mouseX >= sx && mouseY >= sy && mouseX < sx + 16 && mouseY < sy + 16) {
                class_2561 name = stack.method_7909().method_7864(stack);
                int w = field_22793.method_27525(name);
                context.method_25294(mouseX + 10, mouseY - 14, mouseX + 16 + w, mouseY - 2, 0xF0100010);
                context.method_27535(field_22793, name, mouseX + 13, mouseY - 12, 0xFFFFFF);
                return;
            }
        }
    }
}
