// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader: not the real library; only what the mod and the other stand-ins call.
package com.mojang.brigadier;

/** Read-only view of a {@link StringReader}: the whole input and the cursor into it. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    int getTotalLength();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
