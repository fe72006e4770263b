// Stand-in for Minecraft's net.minecraft.util.hit.EntityHitResult (intermediary class_3966): not the real game; only what the mod calls.
package net.minecraft;

/** Where a player's use hit an entity; handed to the use-entity callbacks. */
public final class class_3966 {
    private final class_1297 entity;
    private final class_243 pos;

    public class_3966(class_1297 entity, class_243 pos) {
        this.entity = entity;
        this.pos = pos;
    }
}
