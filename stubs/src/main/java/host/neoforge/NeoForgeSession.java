// Part of the stand-in host (not the real NeoForge/FML): joins on the NeoForge start.
package host.neoforge;

import com.mojang.authlib.GameProfile;

import host.console.Session;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A joining player is a ServerPlayer (a class_3222 under its Mojang name too), as on a NeoForge server. */
final class NeoForgeSession extends Session {
    NeoForgeSession(MinecraftServer server) {
        super(server, "neoforge");
    }

    @Override
    public class_3222 join(String name) {
        GameProfile profile = profile(name);
        ServerPlayer player = new ServerPlayer(server, server.method_30002(), profile, class_8791.method_53821());
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), player, class_8792.method_53824(profile, false));
        return player;
    }
}
