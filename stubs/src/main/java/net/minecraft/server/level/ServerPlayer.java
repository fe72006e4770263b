// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, the Mojang name of intermediary class_3222 (this is a class_3222): not the real game; only what the mod's NeoForge files call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1268;
import net.minecraft.class_1934;
import net.minecraft.class_1723;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** The NeoForge start's players are of this class, so each is both a class_3222 and a ServerPlayer. */
public class ServerPlayer extends class_3222 {
    /** The player's inventory menu (the same object as field_7498). */
    public final class_1723 inventoryMenu;
    /** The player's interaction manager (the same object as field_13974). */
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 clientOptions) {
        super(server, level, profile, clientOptions);
        this.inventoryMenu = field_7498;
        this.gameMode = (ServerPlayerGameMode) field_13974;
    }

    /** A ServerPlayer's interaction manager is always NeoForge's ServerPlayerGameMode. */
    @Override
    protected class_3225 createInteractionManager() {
        return new ServerPlayerGameMode(this);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public boolean setGameMode(GameType gameMode) {
        return method_7336((class_1934) gameMode);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        method_5808(x, y, z, yaw, pitch);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return ItemStack.inHand(this, (class_1268) hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        method_6122((class_1268) hand, stack);
    }

    public Level level() {
        return method_37908();
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        method_14251(level, x, y, z, yaw, pitch);
    }
}
