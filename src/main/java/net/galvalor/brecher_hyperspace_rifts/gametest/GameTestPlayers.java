/*
 * Builds fake server players for GameTests, each with its own connection backed by an in-memory
 * Netty channel. Both entry points share newPlayerConnection, which creates an anonymous player
 * subclass. create hands the connection, player and cookie to the server's player-list method. The
 * unlisted variants only attach a new network handler to the player.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.UUID;

import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_4516;
import net.minecraft.class_8792;

public final class GameTestPlayers {
    private GameTestPlayers() {
    }

    public static class_3222 create(class_4516 helper) {
        // Listed players always get forceCreative true and permission level 0.
        PlayerConnection fixture = newPlayerConnection(helper, true, 0);
        helper.method_35943().method_8503().method_3760().method_14570(
                fixture.connection(), fixture.player(), fixture.cookie());
        return fixture.player();
    }

    public static class_3222 createUnlisted(class_4516 helper) {
        return createUnlisted(helper, 0);
    }

    public static class_3222 createUnlistedOperator(class_4516 helper) {
        // The same as createUnlisted, except that the permission override returns 2 instead of 0.
        return createUnlisted(helper, 2);
    }

    private static class_3222 createUnlisted(class_4516 helper, int permissionLevel) {
        PlayerConnection fixture = newPlayerConnection(helper, false, permissionLevel);
        fixture.player().field_13987 = new class_3244(helper.method_35943().method_8503(),
                fixture.connection(), fixture.player(), fixture.cookie());
        return fixture.player();
    }

    private static PlayerConnection newPlayerConnection(class_4516 helper,
                                                        boolean forceCreative,
                                                        int permissionLevel) {
        // Each player gets a random UUID, so players in the same run have distinct identities
        // although all share one name.
        class_8792 cookie = class_8792.method_53824(
                new GameProfile(UUID.randomUUID(), "bhr-test-player"), false);
        class_3222 player = new class_3222(helper.method_35943().method_8503(),
                helper.method_35943(), cookie.comp_1959(), cookie.comp_1961()) {
            // The overrides capture the parameters: the first always returns false, the second
            // returns true when forceCreative is set, and the permission method returns
            // permissionLevel.
            @Override
            public boolean method_7325() {
                return false;
            }

            @Override
            public boolean method_7337() {
                return forceCreative || super.method_7337();
            }

            @Override
            protected int method_5691() {
                return permissionLevel;
            }
        };
        class_2535 connection = new class_2535(class_2598.field_11941);
        // The channel object is not kept; the connection remains reachable as a handler in its
        // pipeline, so packets stay in memory.
        new EmbeddedChannel(new ChannelHandler[]{connection});
        return new PlayerConnection(player, connection, cookie);
    }

    private record PlayerConnection(class_3222 player, class_2535 connection,
                                    class_8792 cookie) {
    }
}
