// Stand-in for Minecraft's net.minecraft.client.item.CompassAnglePredicateProvider (intermediary class_7391): not the real game; only what the mod calls.
package net.minecraft;

/**
 * A compass needle angle (0..1 of a turn; 0 and 1 = straight ahead of the holder, 0.5 = behind):
 * toward the target the given source finds for the stack, when it is in the holder's world; else
 * the needle spins with the world time.
 */
public class class_7391 implements class_6395 {
    private final class_7392 target;

    public class_7391(class_7392 target) {
        this.target = target;
    }

    @Override
    public float unclampedCall(class_1799 stack, class_638 world, class_1309 entity, int seed) {
        if (entity == null) {
            return 0.0F;
        }
        if (world == null && entity.method_37908() instanceof class_638 clientWorld) {
            world = clientWorld;
        }
        if (world == null) {
            return 0.0F;
        }
        class_4208 pos = target.getPos(world, stack, entity);
        if (pos == null || !pos.dimension().equals(world.method_27983())
                || entity.method_19538().method_1028(pos.pos().method_10263() + 0.5, entity.method_23318(), pos.pos().method_10260() + 0.5) < 1.0E-5) {
            return (float) Math.floorMod(world.method_8510() + seed, 40L) / 40.0F;
        }
        double toTarget = Math.atan2(pos.pos().method_10260() + 0.5 - entity.method_23321(),
                pos.pos().method_10263() + 0.5 - entity.method_23317()) / (Math.PI * 2);
        double yaw = floorMod(entity.method_36454() / 360.0, 1.0);
        return (float) floorMod(0.5 - (yaw - 0.25 - toTarget), 1.0);
    }

    private static double floorMod(double v, double m) {
        return (v % m + m) % m;
    }

    /** CompassAnglePredicateProvider.CompassTarget */
    @FunctionalInterface
    public interface class_7392 {
        class_4208 getPos(class_638 world, class_1799 stack, class_1297 entity);
    }
}
