// Stand-in for Minecraft's net.minecraft.client.gui.widget.ClickableWidget (intermediary class_339): not the real game; only what the mod calls.
package net.minecraft;

/** A widget with a box, a message, an active flag and a tooltip; clicking it runs onClick when active. */
public abstract class class_339 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final class_2561 message;
    /** active */
    public boolean field_22763 = true;
    private class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setTooltip */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public class_7919 getTooltip() {
        return tooltip;
    }

    public class_2561 getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** What a click on an active widget does. */
    protected abstract void onClick();

    /** A left click on the widget: runs onClick and returns true when the widget is active. */
    public boolean click() {
        if (!field_22763) {
            return false;
        }
        onClick();
        return true;
    }

    /** render: a bordered face (darker when inactive) with the message centred. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        context.method_25294(x, y, x + width, y + height, field_22763 && hovered ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, field_22763 ? 0xFF6F6F6F : 0xFF333333);
        class_327 font = class_310.method_1551().field_1772;
        context.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public String toString() {
        return "[" + message.getString() + "]" + (field_22763 ? "" : " (inactive)")
                + " at " + x + "," + y + " " + width + "x" + height
                + (tooltip != null ? " tooltip \"" + tooltip.message().getString() + "\"" : "");
    }
}
