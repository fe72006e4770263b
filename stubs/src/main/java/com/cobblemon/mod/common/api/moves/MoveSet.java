// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.MoveSet: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Four move slots. */
public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;
    private final Move[] moves = new Move[MOVE_COUNT];

    /** Puts a move in slot 0..3 (null empties the slot). */
    public void setMove(int index, Move move) {
        if (index < 0 || index >= MOVE_COUNT) throw new IndexOutOfBoundsException("move slot " + index);
        moves[index] = move;
    }

    /** The moves in filled slots, in slot order. */
    public List<Move> getMoves() {
        List<Move> out = new ArrayList<>();
        for (Move m : moves) if (m != null) out.add(m);
        return out;
    }

    @Override public Iterator<Move> iterator() { return getMoves().iterator(); }
}
