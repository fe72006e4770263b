// Stand-in for Minecraft's net.minecraft.recipe.input.CraftingRecipeInput (intermediary class_9694): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

/** A crafting grid: width x height stacks, row-major. */
public class class_9694 implements class_9695 {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = stacks;
    }

    /** create */
    public static class_9694 method_59986(int width, int height, List<class_1799> stacks) {
        if (stacks.size() != width * height) throw new IllegalArgumentException("expected " + width * height + " stacks, got " + stacks.size());
        return new class_9694(width, height, List.copyOf(stacks));
    }

    @Override
    public class_1799 method_59984(int slot) {
        return stacks.get(slot);
    }

    @Override
    public int method_59983() {
        return stacks.size();
    }

    /** getWidth */
    public int method_59991() { return width; }

    /** getHeight */
    public int method_59992() { return height; }
}
