// Stand-in for Minecraft's net.minecraft.recipe.Recipe (intermediary class_1860): not the real game; only what the mod calls.
package net.minecraft;

/** A recipe over one kind of input. */
public interface class_1860<I extends class_9695> {
    /** matches */
    boolean method_8115(I input, class_1937 world);

    /** craft: the result for that input. */
    class_1799 method_8116(I input, class_7225.class_7874 registries);

    /** fits: whether a grid of that size can hold the recipe. */
    boolean method_8113(int width, int height);

    /** getResult: the result shown before crafting. */
    class_1799 method_8110(class_7225.class_7874 registries);

    /** getSerializer */
    class_1865<?> method_8119();
}
