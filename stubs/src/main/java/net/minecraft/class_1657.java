// Stand-in for Minecraft's net.minecraft.entity.player.PlayerEntity (intermediary class_1657): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * A player: a profile, an inventory whose selected slot and offhand are the hands, abilities and
 * the screen handler of its own inventory.
 */
public abstract class class_1657 extends class_1309 implements net.minecraft.world.entity.player.Player { // (H10: Mojang name)
    /** The loader's use-entity event (Fabric UseEntityCallback, NeoForge EntityInteract): anything but PASS ends the use with it. */
    public interface InteractEntityHook {
        class_1269 interact(class_1657 player, class_1297 entity, class_1268 hand);
    }

    /** The loader's attack event (Fabric AttackEntityCallback, NeoForge AttackEntityEvent): false cancels the attack. */
    public interface AttackEntityHook {
        boolean beforeAttack(class_1657 player, class_1297 target);
    }

    public static InteractEntityHook interactEntityHook;
    public static AttackEntityHook attackEntityHook;

    private final GameProfile gameProfile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    public final class_1723 field_7498;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.gameProfile = profile;
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory);
        setUuid(profile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    /** tick: the player's stacks get their inventory tick. */
    @Override
    public void method_5773() {
        super.method_5773();
        inventory.tickItems();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public abstract boolean method_7337();

    /** hasInfiniteMaterials: the abilities' creative flag, which the game mode sets. */
    @Override
    public boolean method_56992() {
        return abilities.field_7477;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.getName());
    }

    public float method_7292() {
        return 0.0F;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    @Override
    public class_1799 method_6079() {
        return inventory.field_7544.get(0);
    }

    @Override
    protected void setMainHandStack(class_1799 stack) {
        inventory.field_7547.set(inventory.field_7545, stack);
    }

    @Override
    protected void setOffHandStack(class_1799 stack) {
        inventory.field_7544.set(0, stack);
    }

    /** interact: the loader's hook, then the entity's own interact with this player. */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        if (interactEntityHook != null) {
            class_1269 hooked = interactEntityHook.interact(this, entity, hand);
            if (hooked != class_1269.field_5811) {
                return hooked;
            }
        }
        return entity.method_5688(this, hand);
    }

    /** attack: the loader's hook, then one point of player damage to the target. */
    public void method_7324(class_1297 target) {
        if (attackEntityHook != null && !attackEntityHook.beforeAttack(this, target)) {
            return;
        }
        target.method_5643(new class_1282("player"), 1.0F);
    }

    /** Chat (overlay false) or action bar (overlay true) line to this player. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    /** Drops the stack at eye height as an item entity in this player's world. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + 1.5, method_23321(), stack);
        method_37908().method_8649(item);
        return item;
    }

    /** Players stay in the world at 0 health until respawned; the health is restored here. */
    @Override
    protected void onDeath(class_1282 source) {
        setHealth(getMaxHealth());
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10566("Inventory", inventory.writeNbt(new class_2499()));
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10573("Inventory", 9)) {
            inventory.readNbt(nbt.method_10554("Inventory", 10));
        }
        if (nbt.method_10545("SelectedItemSlot")) {
            inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        }
    }
}
