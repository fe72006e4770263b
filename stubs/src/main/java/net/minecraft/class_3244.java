// Stand-in for Minecraft's net.minecraft.server.network.ServerPlayNetworkHandler (intermediary class_3244): not the real game; only what the mod calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** A player's play-phase connection; it installs itself as the player's handler. Leaving removes the player. */
public class class_3244 extends class_8609 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 clientData) {
        super(server, connection, player.method_7334());
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override
    protected void onDisconnected(class_2561 reason) {
        server.method_3760().remove(field_14140);
    }
}
