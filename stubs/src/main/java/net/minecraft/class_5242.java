// Stand-in for Minecraft's net.minecraft.command.argument.UuidArgumentType (intermediary class_5242): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;
import java.util.regex.Pattern;

/** A UUID argument in its hyphenated hex form. */
public class class_5242 implements ArgumentType<UUID> {
    /**
     * The failure message here is a fixed literal, whereas the game's uses a translation key.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid UUID"));
    private static final Pattern FORM = Pattern.compile("[0-9a-fA-F]{1,8}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,4}-[0-9a-fA-F]{1,12}");

    public static class_5242 method_27643() {
        return new class_5242();
    }

    public static UUID method_27645(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (!FORM.matcher(text).matches()) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        return UUID.fromString(text);
    }
}
