// Stand-in for Minecraft's net.minecraft.structure.processor.StructureProcessor (intermediary class_3491): not the real game; only what the mod calls.
package net.minecraft;

/** Changes or drops a template block as it is placed. */
public abstract class class_3491 {
    /** process: the block to place (already at its world position), or null to leave that cell alone. */
    public abstract class_3499.class_3501 method_15110(class_1937 world, class_2338 pos, class_2338 pivot,
                                                      class_3499.class_3501 original, class_3499.class_3501 current,
                                                      class_3492 data);
}
