// Stand-in for Minecraft's net.minecraft.command.CommandSource (intermediary class_2172): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** A source of commands: a permission level, and the shared suggestion helper. */
public interface class_2172 {
    boolean method_9259(int level);

    /**
     * Suggests every candidate that the typed text starts, or that starts after one of the
     * candidate's '_' '.' '/' ':' separators with the typed text (case-insensitive).
     */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matches(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    private static boolean matches(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            int next = -1;
            for (char sep : new char[] {'_', '.', '/', ':'}) {
                int at = candidate.indexOf(sep, i);
                if (at >= 0 && (next < 0 || at < next)) {
                    next = at;
                }
            }
            if (next < 0) {
                return false;
            }
            i = next;
        }
        return true;
    }
}
