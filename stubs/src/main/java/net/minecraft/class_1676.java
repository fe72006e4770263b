// Stand-in for Minecraft's net.minecraft.entity.projectile.ProjectileEntity (intermediary class_1676): not the real game; only what the mod calls.
package net.minecraft;

/** Base of projectiles (the mod only tests for it). */
public abstract class class_1676 extends class_1297 {
    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }
}
