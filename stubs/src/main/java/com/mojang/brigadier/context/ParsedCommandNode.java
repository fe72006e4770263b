// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedCommandNode: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node matched while parsing, with the span of the line it matched. */
public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
