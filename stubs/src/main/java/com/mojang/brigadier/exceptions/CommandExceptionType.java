// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier.exceptions;

/** The kind of a command error; its factories make CommandSyntaxExceptions. */
public interface CommandExceptionType {
}
