// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedArgument: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier.context;

/** An argument value with the span of the line it was read from. */
public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
    public ParsedArgument(int start, int end, T result) {
        this(StringRange.between(start, end), result);
    }
}
