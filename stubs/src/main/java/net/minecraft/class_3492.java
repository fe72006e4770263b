// Stand-in for Minecraft's net.minecraft.structure.StructurePlacementData (intermediary class_3492): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** How a template is placed: mirror, rotation about a pivot, entities, processors. */
public class class_3492 {
    private class_2415 mirror = class_2415.field_11302;
    private class_2470 rotation = class_2470.field_11467;
    private class_2338 position = class_2338.field_10980;
    private boolean ignoreEntities;
    private final List<class_3491> processors = new ArrayList<>();

    /** setRotation */
    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    /** setPosition: the pivot the rotation turns about, in template coordinates. */
    public class_3492 method_15119(class_2338 position) {
        this.position = position;
        return this;
    }

    /** setIgnoreEntities */
    public class_3492 method_15133(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    /** addProcessor */
    public class_3492 method_16184(class_3491 processor) {
        if (!processors.contains(processor)) processors.add(processor);
        return this;
    }

    /** getMirror */
    public class_2415 method_15114() { return mirror; }

    /** getRotation */
    public class_2470 method_15113() { return rotation; }

    /** getPosition */
    public class_2338 method_15134() { return position; }


    /** getProcessors */
    public List<class_3491> method_16182() { return processors; }
}
