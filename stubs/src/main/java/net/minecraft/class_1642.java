// Stand-in for Minecraft's net.minecraft.entity.mob.ZombieEntity (intermediary class_1642): not the real game; only what the mod calls.
package net.minecraft;

/** A zombie: a plain mob (no AI is simulated). */
public class class_1642 extends class_1308 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }
}
