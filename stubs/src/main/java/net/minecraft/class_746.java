// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (intermediary class_746): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * The client's own player. The host keeps it in step with the server player of the same profile
 * (position, angles, game mode). Messages to it go to the HUD: the action bar or the chat.
 */
public class class_746 extends class_1657 {
    private final class_310 client;
    private boolean creative;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, class_2338.field_10980, 0.0F, profile);
        this.client = client;
    }

    @Override
    public boolean method_7337() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    /** Copies position and angles from the server's player. */
    public void mirror(class_1297 serverPlayer) {
        method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                serverPlayer.method_36454(), serverPlayer.method_36455());
    }

    /** sendMessage: overlay true sets the action bar, otherwise a chat line. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            client.field_1705.method_1758(message, false);
        } else {
            client.field_1705.addChatMessage(message);
        }
    }
}
