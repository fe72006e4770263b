// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/**
 * Reads one argument value from the line. {@code parse} starts at the reader's cursor and leaves
 * it just past the value (the dispatcher then expects a space or the end of the line); on a bad
 * value it throws a CommandSyntaxException made with {@code createWithContext(reader, ...)}.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Completions used when the argument node has no custom SuggestionProvider; none by default. */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return Suggestions.empty();
    }
}
