// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs for commands
// beyond running them: asking the server's command dispatcher for completions, as a client's
// chat box does while an operator types; and remembering an id a line printed (a rift's or a
// raid's UUID) to use it in later lines, as an operator copies it from the chat; and writing or
// deleting a file under the game folder (a datapack or config file), as an operator edits one
// beside the running server.
package host.console.verbs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import host.console.Console;
import host.console.Console.Failure;

import net.minecraft.class_2168;

public final class CommandVerbs implements Console.Provider {
    private static final Pattern UUID_TEXT =
        Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)");

    /** Remembered ids by name, for this console. */
    private final Map<String, String> remembered = new HashMap<>();

    @Override
    public void register(Console console) {
        console.register("capture",
            "capture <name> [as <player>] /<command>: runs the command and remembers the first UUID it printed as $<name>",
            (c, args) -> {
                String[] parts = args.split("\\s+", 2);
                if (parts.length < 2 || !parts[0].matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    throw new Failure("usage: capture <name> <line>");
                }
                StringBuilder printed = new StringBuilder();
                Consumer<String> previous = c.server().console;
                c.server().console = text -> {
                    printed.append(text).append('\n');
                    previous.accept(text);
                };
                try {
                    run(c, expand(parts[1]));
                } finally {
                    c.server().console = previous;
                }
                Matcher m = UUID_TEXT.matcher(printed);
                if (!m.find()) {
                    throw new Failure("the line printed no UUID; $" + parts[0] + " not set");
                }
                remembered.put(parts[0], m.group());
                c.println("$" + parts[0] + " = " + m.group());
            });
        console.register("file",
            "file write <path> <text> | file delete <path>: a file under the game folder (the world's parent; \\n in the text is a line break)",
            (c, args) -> {
                String[] parts = args.split("\\s+", 3);
                if (parts.length < 2 || !(parts[0].equals("write") && parts.length == 3 || parts[0].equals("delete"))) {
                    throw new Failure("usage: file write <path> <text> | file delete <path>");
                }
                Path gameDir = c.server().method_27050(net.minecraft.class_5218.field_24188).toAbsolutePath().getParent();
                Path file = gameDir.resolve(parts[1]).normalize();
                if (!file.startsWith(gameDir)) {
                    throw new Failure(parts[1] + " is outside the game folder");
                }
                if (parts[0].equals("write")) {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, parts[2].replace("\\n", "\n") + "\n", StandardCharsets.UTF_8);
                    // A new modification time even within the file system's clock step, so a watcher sees the change.
                    Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 1000));
                    c.println("wrote " + gameDir.relativize(file));
                } else {
                    c.println((Files.deleteIfExists(file) ? "deleted " : "no file ") + gameDir.relativize(file));
                }
            });
        console.register("oplevel",
            "oplevel <player> <1-4>: makes a player an operator at that permission level (as a level in ops.json)",
            (c, args) -> {
                String[] parts = args.split("\\s+");
                if (parts.length != 2 || !parts[1].matches("[1-4]")) {
                    throw new Failure("usage: oplevel <player> <1-4>");
                }
                c.server().addOperator(host.console.Session.profile(parts[0]), Integer.parseInt(parts[1]));
                c.println(parts[0] + " is an operator at level " + parts[1]);
            });
        console.register("with",
            "with [as <player>] /<command>: runs the command with each $<name> replaced by what capture remembered",
            (c, args) -> run(c, expand(args)));
        console.register("suggest",
            "suggest [<player>] /<partial command>[|]: the dispatcher's completions at the end of the line"
                + " (as the console, or as the player); a final '|' marks the cursor so trailing spaces count",
            (c, args) -> {
                String player = null;
                String line = args;
                if (!line.startsWith("/")) {
                    String[] parts = line.split("\\s+", 2);
                    if (parts.length < 2 || !parts[1].startsWith("/")) {
                        throw new Failure("usage: suggest [<player>] /<partial command>[|]");
                    }
                    player = parts[0];
                    line = parts[1];
                }
                line = line.substring(1);
                if (line.endsWith("|")) {
                    line = line.substring(0, line.length() - 1);
                }
                class_2168 source = player == null ? c.server().getCommandSource() : c.player(player).method_5671();
                ParseResults<class_2168> parse = c.server().method_3734().getDispatcher().parse(line, source);
                Suggestions suggestions = c.server().method_3734().getDispatcher().getCompletionSuggestions(parse).join();
                List<String> texts = new ArrayList<>();
                for (Suggestion s : suggestions.getList()) {
                    texts.add(s.getText());
                }
                c.println("suggestions: " + (texts.isEmpty() ? "(none)" : String.join(", ", texts)));
            });
    }

    /** {@code /<command>} as the console, or {@code as <player> /<command>} as that player. */
    private static void run(Console c, String line) {
        class_2168 source;
        if (line.startsWith("/")) {
            source = c.server().getCommandSource();
        } else {
            String[] parts = line.split("\\s+", 3);
            if (parts.length < 3 || !parts[0].equals("as") || !parts[2].startsWith("/")) {
                throw new Failure("expected /<command> or as <player> /<command>");
            }
            source = c.player(parts[1]).method_5671();
            line = parts[2];
        }
        c.server().method_3734().method_44252(source, line.substring(1));
    }

    private String expand(String line) {
        Matcher m = VARIABLE.matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = remembered.get(m.group(1));
            if (value == null) {
                throw new Failure("$" + m.group(1) + " was not captured");
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
