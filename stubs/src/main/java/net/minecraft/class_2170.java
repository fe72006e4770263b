// Stand-in for Minecraft's net.minecraft.server.command.CommandManager (intermediary class_2170): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The server's Brigadier dispatcher. Running a command line never throws: syntax errors and
 * failures are sent to the source as errors.
 */
public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line, a leading '/' allowed. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        execute(dispatcher.parse(line, source), line);
    }

    /** Runs a parsed line; returns the command's result, 0 when it failed (the error went to the source). */
    public int execute(ParseResults<class_2168> parse, String command) {
        class_2168 source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            if (source.method_9211() != null) {
                source.method_9211().log("Command '" + command + "' failed: " + e);
            }
            return 0;
        }
    }

    /** RegistrationEnvironment: the kind of server commands are registered for (handed to registration callbacks). */
    public enum class_5364 {
        field_25421 // INTEGRATED: the host's server runs beside its client, as in single player
    }
}
