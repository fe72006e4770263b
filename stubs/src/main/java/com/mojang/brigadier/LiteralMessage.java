// Stand-in for Brigadier's com.mojang.brigadier.LiteralMessage: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier;

/** A plain-string {@link Message}. */
public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
