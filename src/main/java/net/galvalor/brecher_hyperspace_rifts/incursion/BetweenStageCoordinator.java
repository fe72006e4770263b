/*
 * Holds the state of a between-stage decision: per-player push/surface votes, facet votes, the
 * offered and resolved facet, deadlines, the reveal tick and per-stage reroll counts. Side effects
 * go to the Port. Recording a vote changes the map first and then persists; if persisting fails,
 * the previous entry is put back and persisted again before the failure is rethrown.
 * enterPreReveal and resetForStageStart clear the round's state but keep stageRerolls. projection
 * hands out an immutable copy.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2960;

public final class BetweenStageCoordinator {

    /**
     * Receives every outward effect (saving, pushing, surfacing, aborting, starting a stage), so
     * the coordinator itself only keeps state.
     */
    public interface Port {
        void persist();
        void push();
        void surface(String reason);
        void abort(String reason);
        void startStage();
    }

    public record Projection(
            Map<UUID, IncursionRecord.VoteChoice> votes,
            Map<UUID, class_2960> facetVotes,
            class_2960 resolvedFacet,
            List<class_2960> facetOptions,
            long decisionDeadline,
            long facetDraftDeadline,
            Map<Integer, Integer> stageRerolls) {
        /**
         * Copies the live maps and list so the snapshot does not follow later coordinator changes;
         * Map.copyOf and List.copyOf throw on null keys, values or elements.
         */
        public Projection {
            votes = Map.copyOf(votes);
            facetVotes = Map.copyOf(facetVotes);
            facetOptions = List.copyOf(facetOptions);
            stageRerolls = Map.copyOf(stageRerolls);
        }
    }

    private final Port port;
    private final Map<UUID, IncursionRecord.VoteChoice> votes = new HashMap<>();
    private final Map<UUID, class_2960> facetVotes = new HashMap<>();
    private final Map<Integer, Integer> stageRerolls = new HashMap<>();
    private class_2960 resolvedFacet;
    private List<class_2960> facetOptions = List.of();
    private long decisionDeadline;
    private long facetDraftDeadline;
    private long revealAt;
    /**
     * The MIN_VALUE sentinel makes the first markCountdownSecond after a reset return true for any
     * seconds value except MIN_VALUE itself.
     */
    private int lastCountdownSecond = Integer.MIN_VALUE;

    public BetweenStageCoordinator(Port port) {
        this.port = Objects.requireNonNull(port, "port");
    }

    /**
     * These accessors return the live maps, so a change made through them skips the persist and
     * rollback done by the record methods.
     */
    Map<UUID, IncursionRecord.VoteChoice> votes() { return votes; }
    Map<UUID, class_2960> facetVotes() { return facetVotes; }
    Map<Integer, Integer> stageRerolls() { return stageRerolls; }
    class_2960 resolvedFacet() { return resolvedFacet; }
    void resolvedFacet(class_2960 value) { resolvedFacet = value; }
    List<class_2960> facetOptions() { return facetOptions; }
    void facetOptions(List<class_2960> options) { facetOptions = List.copyOf(options); }
    long decisionDeadline() { return decisionDeadline; }
    void decisionDeadline(long value) { decisionDeadline = value; }
    long facetDraftDeadline() { return facetDraftDeadline; }
    void facetDraftDeadline(long value) { facetDraftDeadline = value; }
    long revealAt() { return revealAt; }
    void revealAt(long value) { revealAt = value; }

    /**
     * Returns false without persisting when the stored choice already equals the new one. Because
     * a null choice equals a missing entry, null is never stored here.
     */
    boolean recordDecisionVote(UUID playerId, IncursionRecord.VoteChoice choice) {
        if (Objects.equals(votes.get(playerId), choice)) return false;
        var previous = votes.put(playerId, choice);
        try {
            port.persist();
            return true;
        } catch (RuntimeException | Error failure) {
            restore(votes, playerId, previous);
            persistRollback(failure);
            throw failure;
        }
    }

    boolean recordFacetVote(UUID playerId, class_2960 facetId) {
        if (Objects.equals(facetVotes.get(playerId), facetId)) return false;
        var previous = facetVotes.put(playerId, facetId);
        try {
            port.persist();
            return true;
        } catch (RuntimeException | Error failure) {
            restore(facetVotes, playerId, previous);
            persistRollback(failure);
            throw failure;
        }
    }

    /**
     * HashMap.put returned null, so the player had no entry before and the rollback removes the
     * new one instead of storing null.
     */
    private static <T> void restore(Map<UUID, T> target, UUID playerId, T previous) {
        if (previous == null) target.remove(playerId);
        else target.put(playerId, previous);
    }

    /**
     * Saves the restored map again; a failure here is attached as suppressed, so the caller still
     * gets the original failure.
     */
    private void persistRollback(Throwable failure) {
        try {
            port.persist();
        } catch (Throwable rollbackFailure) {
            failure.addSuppressed(rollbackFailure);
        }
    }

    /**
     * Example: now=1000, settleTicks=40, countdownTicks=100 gives revealAt=1140.
     */
    void enterPreReveal(long now, long settleTicks, long countdownTicks) {
        decisionDeadline = 0L;
        revealAt = now + settleTicks + countdownTicks;
        votes.clear();
        facetVotes.clear();
        resolvedFacet = null;
        facetDraftDeadline = 0L;
        facetOptions = List.of();
        lastCountdownSecond = Integer.MIN_VALUE;
    }

    /**
     * Fires once per distinct second even when called every tick: the sequence 5, 5, 4 returns
     * true, false, true.
     */
    boolean markCountdownSecond(int seconds) {
        if (seconds == lastCountdownSecond) return false;
        lastCountdownSecond = seconds;
        return true;
    }

    /**
     * Unlike enterPreReveal this also zeroes revealAt; stageRerolls is kept, so reroll counts
     * carry across stages.
     */
    void resetForStageStart() {
        votes.clear();
        facetVotes.clear();
        resolvedFacet = null;
        facetOptions = List.of();
        decisionDeadline = 0L;
        facetDraftDeadline = 0L;
        revealAt = 0L;
        lastCountdownSecond = Integer.MIN_VALUE;
    }

    Projection projection() {
        return new Projection(votes, facetVotes, resolvedFacet,
                facetOptions, decisionDeadline, facetDraftDeadline, stageRerolls);
    }

    void persist() { port.persist(); }
    void push() { port.push(); }
    void surface(String reason) { port.surface(reason); }
    void abort(String reason) { port.abort(reason); }
    void startStage() { port.startStage(); }
}
