// Stand-in for Minecraft's net.minecraft.structure.processor.BlockIgnoreStructureProcessor (intermediary class_3793): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

/** Leaves out the template blocks of the listed kinds. */
public class class_3793 extends class_3491 {
    /** IGNORE_STRUCTURE_BLOCKS */
    public static final class_3793 field_16718 = new class_3793(List.of(class_2246.field_10465));

    private final List<class_2248> blocks;

    public class_3793(List<class_2248> blocks) {
        this.blocks = List.copyOf(blocks);
    }

    @Override
    public class_3499.class_3501 method_15110(class_1937 world, class_2338 pos, class_2338 pivot,
                                             class_3499.class_3501 original, class_3499.class_3501 current,
                                             class_3492 data) {
        return blocks.contains(current.comp_1342().method_26204()) ? null : current;
    }
}
