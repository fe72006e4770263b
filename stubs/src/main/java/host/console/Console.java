// Part of the stand-in host (not Fabric Loader or NeoForge/FML): the console that drives a
// start's server with lines, from a script and then from standard input.
package host.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Lines are dispatched by their first word to a registry of verbs; a line starting with '/' is a
 * command run as the server console (operator level 4). Verbs come from the core ({@link #Console}),
 * from the start, and from every {@link Provider} named in
 * {@code META-INF/services/host.console.Console$Provider}, so new verbs need no change here.
 * Each line is echoed as {@code > line}; a failing line prints {@code error: ...} and the console
 * goes on. End of input stops the server as {@code stop} does.
 */
public final class Console {
    /** What a verb does with the rest of its line (trimmed, maybe empty). */
    @FunctionalInterface
    public interface Verb {
        void run(Console console, String args) throws Exception;
    }

    /** Adds verbs to a console; listed in META-INF/services/host.console.Console$Provider. */
    public interface Provider {
        void register(Console console);
    }

    /** A verb's refusal, printed as {@code error: message}. */
    public static final class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    private record Entry(String usage, Verb verb) {
    }

    private final Session session;
    private final PrintStream out;
    private final Map<String, Entry> verbs = new TreeMap<>();
    private boolean stopped;

    public Console(Session session, PrintStream out) {
        this.session = session;
        this.out = out;
        register("as", "as <player> /<command>: runs a command as the player", (c, args) -> {
            String[] parts = args.split("\\s+", 2);
            if (parts.length < 2 || !parts[1].startsWith("/")) {
                throw new Failure("usage: as <player> /<command>");
            }
            class_3222 player = c.player(parts[0]);
            c.server().method_3734().method_44252(player.method_5671(), parts[1].substring(1));
        });
        register("join", "join <player>: a player connects", (c, args) -> {
            String name = c.word(args, "join <player>");
            if (c.server().method_3760().getPlayer(name) != null) {
                throw new Failure(name + " is already online");
            }
            if (c.session().join(name) == null) {
                throw new Failure(name + " was refused");
            }
        });
        register("leave", "leave <player>: a player disconnects", (c, args) ->
            c.session().leave(c.player(c.word(args, "leave <player>"))));
        register("op", "op <player>: makes a player an operator (level 4)", (c, args) ->
            c.server().addOperator(Session.profile(c.word(args, "op <player>"))));
        register("deop", "deop <player>: removes a player's operator level", (c, args) ->
            c.server().removeOperator(Session.profile(c.word(args, "deop <player>"))));
        register("tick", "tick [n]: runs n server ticks (1 by default)", (c, args) -> {
            int n;
            try {
                n = args.isEmpty() ? 1 : Integer.parseInt(args);
            } catch (NumberFormatException e) {
                throw new Failure("usage: tick [n]");
            }
            if (n < 0) {
                throw new Failure("usage: tick [n]");
            }
            for (int i = 0; i < n; i++) {
                c.session().tick();
            }
            c.println("ticked " + n + " (server tick " + c.server().method_3780() + ")");
        });
        register("stop", "stop: saves and stops the server", (c, args) -> c.stop());
        register("help", "help: lists the verbs", (c, args) -> {
            c.println("/<command>: runs a command as the server console");
            for (Entry e : verbs.values()) {
                c.println(e.usage());
            }
        });
        for (Provider p : ServiceLoader.load(Provider.class, Console.class.getClassLoader())) {
            p.register(this);
        }
    }

    /** Adds a verb; a name can be registered once. */
    public void register(String name, String usage, Verb verb) {
        if (verbs.putIfAbsent(name, new Entry(usage, verb)) != null) {
            throw new IllegalStateException("console verb '" + name + "' is already registered");
        }
    }

    public Session session() {
        return session;
    }

    public MinecraftServer server() {
        return session.server();
    }

    public PrintStream out() {
        return out;
    }

    public void println(String line) {
        out.println(line);
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The online player of that name, or a failure. */
    public class_3222 player(String name) {
        class_3222 player = server().method_3760().getPlayer(name);
        if (player == null) {
            throw new Failure("no player named '" + name + "' is online");
        }
        return player;
    }

    /** The single word of a verb's arguments, or a failure showing the usage. */
    public String word(String args, String usage) {
        if (args.isEmpty() || args.contains(" ")) {
            throw new Failure("usage: " + usage);
        }
        return args;
    }

    /** Stops the server once. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            session.stop();
            println("stopped");
        }
    }

    /** Runs one line; blank lines and lines starting with '#' are skipped. Returns false once stopped. */
    public boolean execute(String line) {
        String trimmed = line.trim();
        if (stopped) {
            return false;
        }
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        println("> " + trimmed);
        try {
            if (trimmed.startsWith("/")) {
                class_2168 source = server().getCommandSource();
                server().method_3734().method_44252(source, trimmed.substring(1));
            } else {
                String[] parts = trimmed.split("\\s+", 2);
                Entry entry = verbs.get(parts[0]);
                if (entry == null) {
                    throw new Failure("unknown verb '" + parts[0] + "' (help lists them)");
                }
                entry.verb().run(this, parts.length > 1 ? parts[1].trim() : "");
            }
        } catch (Failure f) {
            println("error: " + f.getMessage());
        } catch (Throwable t) {
            println("error: " + t);
            t.printStackTrace();
        }
        return !stopped;
    }

    /** Runs the script lines, then input lines until {@code stop} or end of input (which stops too). */
    public void run(List<String> script, BufferedReader input) throws IOException {
        for (String line : script) {
            if (!execute(line)) {
                return;
            }
        }
        if (input != null) {
            String line;
            while ((line = input.readLine()) != null) {
                if (!execute(line)) {
                    return;
                }
            }
        }
        stop();
    }
}
