// Stand-in for Cobblemon's MoveSet (not served here): the moves a Pokémon knows.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    public void add(Move move) { moves.add(move); }

    @Override public Iterator<Move> iterator() { return moves.iterator(); }
}
