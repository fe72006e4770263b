// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.runner.ShowdownService: not the real mod; only what the mod calls.
// Showdown is not run: the service keeps every message written to it (battle id -> line), for the host
// console to print; Showdown's answers are fed in through ShowdownInterpreter.interpret.
package com.cobblemon.mod.common.battles.runner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public interface ShowdownService {
    Companion Companion = new Companion();

    /** Writes messages to a battle's Showdown stream. */
    void send(UUID battleId, String[] messages);

    /** One message written to Showdown. */
    record Sent(UUID battleId, String message) {}

    final class Companion {
        private static final Recording SERVICE = new Recording();
        private Companion() {}
        public ShowdownService getService() { return SERVICE; }
        /** Everything written so far, in order (for the host console). */
        public List<Sent> getSent() { return SERVICE.snapshot(); }
    }

    /** The stand-in service: keeps what it is sent. */
    final class Recording implements ShowdownService {
        private final List<Sent> sent = new ArrayList<>();

        @Override
        public synchronized void send(UUID battleId, String[] messages) {
            for (String m : messages) sent.add(new Sent(battleId, m));
        }

        synchronized List<Sent> snapshot() { return List.copyOf(sent); }
    }
}
