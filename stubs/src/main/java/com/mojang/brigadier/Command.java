// Stand-in for Brigadier's com.mojang.brigadier.Command: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; the int result is what the dispatcher's execute returns. */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
