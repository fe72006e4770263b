// Stand-in for Minecraft's net.minecraft.world.PersistentState (intermediary class_18): not the real game; only what the mod calls.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Saved data of a world: written to disk by its manager when marked dirty. */
public abstract class class_18 {
    private boolean dirty;

    /** writeNbt: the data into the given compound (which the manager stores under "data"). */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** markDirty */
    public void method_80() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty */
    public boolean method_79() {
        return dirty;
    }

    /**
     * PersistentState.Type: how to make new data and how to read stored data. The third part (the
     * data-fixer type in the game) is kept and not used: the stand-in has no data fixers.
     */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
                                                 BiFunction<class_2487, class_7225.class_7874, T> deserializer,
                                                 Object dataFixType) {
    }
}
