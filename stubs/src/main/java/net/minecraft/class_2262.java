// Stand-in for Minecraft's net.minecraft.command.argument.BlockPosArgumentType (intermediary class_2262): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * A block position "x y z"; each part absolute or relative to the source ("~", "~n").
 * Resolved against the source's position when the command reads it.
 */
public class class_2262 implements ArgumentType<class_2262.Coordinates> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType UNLOADED =
            new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));
    private static final SimpleCommandExceptionType OUT_OF_WORLD =
            new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));

    /** One axis: a number, added to the source's coordinate when relative. */
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        class_2338 toBlockPos(class_2168 source) {
            class_243 origin = source.getPosition();
            return new class_2338((int) Math.floor(x.resolve(origin.field_1352)),
                    (int) Math.floor(y.resolve(origin.field_1351)),
                    (int) Math.floor(z.resolve(origin.field_1350)));
        }
    }

    public static class_2262 method_9698() {
        return new class_2262();
    }

    public static class_2338 method_48299(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, Coordinates.class).toBlockPos(context.getSource());
    }

    /** The position, which must be in a loaded chunk inside the world's height. */
    public static class_2338 method_9696(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2338 pos = method_48299(context, name);
        class_3218 world = context.getSource().method_9225();
        if (!world.method_22340(pos)) {
            throw UNLOADED.create();
        }
        if (world.isOutOfHeightLimit(pos.method_10264())) {
            throw OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Only absolute and "~" relative parts are read here, so a position such as "^ ^1 ^" fails
        // as a bad number. The game's BlockPosArgumentType also accepts "^" local coordinates,
        // which are measured along the source's facing.
        int start = reader.getCursor();
        Coordinate x = readCoordinate(reader, start);
        expectSpace(reader, start);
        Coordinate y = readCoordinate(reader, start);
        expectSpace(reader, start);
        Coordinate z = readCoordinate(reader, start);
        return new Coordinates(x, y, z);
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    private static Coordinate readCoordinate(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead()) {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return new Coordinate(true, 0.0);
            }
            return new Coordinate(true, reader.readFloat());
        }
        return new Coordinate(false, reader.readInt());
    }
}
