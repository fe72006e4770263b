// Stand-in for Minecraft's net.minecraft.server.command.ServerCommandSource (intermediary class_2168): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command, where, and with what permission level. Feedback and errors go to the
 * source's output (a player's chat, or the server console); silent sources drop feedback.
 */
public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;
    private final String name;
    private final boolean silent;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity,
                      int level, String name, boolean silent, Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
        this.name = name;
        this.silent = silent;
        this.output = output;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 getPosition() {
        return position;
    }

    public class_1297 getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    @Override
    public boolean method_9259(int required) {
        return level >= required;
    }

    /** Same source with another permission level. */
    public class_2168 withLevel(int newLevel) {
        return new class_2168(server, world, position, entity, newLevel, name, silent, output);
    }

    /** Same source whose feedback is dropped. */
    public class_2168 withSilent() {
        return new class_2168(server, world, position, entity, level, name, true, output);
    }

    /** Feedback to the source; with broadcastToOps a non-console source's feedback is also logged. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (silent) {
            return;
        }
        class_2561 text = feedback.get();
        output.accept(text);
        if (broadcastToOps && entity != null && server != null) {
            server.log("[" + name + ": " + text.getString() + "]");
        }
    }

    public void method_9213(class_2561 message) {
        if (silent) {
            return;
        }
        output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
