// Stand-in for Minecraft's net.minecraft.entity.data.TrackedData (intermediary class_2940): not the real game; only what the mod calls.
package net.minecraft;

/** A key into an entity's data tracker: a slot id and the value's handler. */
public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    public int id() {
        return id;
    }

    public class_2941<T> handler() {
        return handler;
    }
}
