// Stand-in for Brigadier's com.mojang.brigadier.Message: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier;

/** A text shown to the user, for example the text of a command error. */
public interface Message {
    String getString();
}
