// Stand-in for Minecraft's net.minecraft.entity.LivingEntity (intermediary class_1309): not the real game; only what the mod calls.
package net.minecraft;

/** A living entity: health, a body yaw and the two hand stacks. */
public abstract class class_1309 extends class_1297 {
    private float health = 20.0F;
    private final float maxHealth = 20.0F;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    public float field_6283;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public float method_6032() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isDead() {
        return health <= 0.0F;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            setMainHandStack(stack);
        } else {
            setOffHandStack(stack);
        }
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    protected void setMainHandStack(class_1799 stack) {
        this.mainHand = stack;
    }

    protected void setOffHandStack(class_1799 stack) {
        this.offHand = stack;
    }

    public boolean method_56992() {
        return false;
    }

    /** Takes the damage off the health; a living entity whose health reaches 0 dies. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerable() || method_31481() || isDead() || amount <= 0.0F) {
            return false;
        }
        setHealth(health - amount);
        if (isDead()) {
            onDeath(source);
        }
        return true;
    }

    /** A dead living entity leaves the world; players override this. */
    protected void onDeath(class_1282 source) {
        method_31472();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            setHealth(nbt.method_10583("Health"));
        }
    }
}
