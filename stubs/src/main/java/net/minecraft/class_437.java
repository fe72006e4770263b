// Stand-in for Minecraft's net.minecraft.client.gui.screen.Screen (intermediary class_437): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen: a title, a size set when the client opens it, and its widgets. Opening runs init();
 * render draws the background and then the widgets.
 */
public abstract class class_437 {
    private final class_2561 title;
    private final List<class_339> children = new ArrayList<>();
    private class_339 initialFocus;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** init (client, width, height): sets the client and the size, then clears the widgets and runs init(). */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** init: adds the widgets. */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        children.clear();
        initialFocus = null;
        method_25426();
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** setInitialFocus */
    protected void method_48265(class_339 element) {
        this.initialFocus = element;
    }

    /** The widget given initial focus, or null. */
    public class_339 focused() {
        return initialFocus;
    }

    /** The widgets, in the order they were added. */
    public List<class_339> children() {
        return Collections.unmodifiableList(children);
    }

    /** render: the background, then every widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: a dark veil over the world behind. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** removed: called when another screen (or none) replaces this one. */
    public void method_25432() {
    }
}
