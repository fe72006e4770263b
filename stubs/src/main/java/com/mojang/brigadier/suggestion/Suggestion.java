// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** A text that replaces the span {@code range} of the line. */
public record Suggestion(StringRange getRange, String getText) {
    /** The same suggestion widened to {@code range}, filling in the line's text around it. */
    Suggestion expand(String command, StringRange range) {
        if (range.equals(getRange)) return this;
        return new Suggestion(range, command.substring(range.getStart(), getRange.getStart()) + getText
                + command.substring(getRange.getEnd(), range.getEnd()));
    }
}
