/*
 * Sends two rift operations through replaceable function objects: asking whether a rift has a live
 * incursion, and writing a new lifecycle state. By default these are lambdas that look up the
 * saved data from the server on every call. Every method, including the getters and setters for
 * those objects, runs the thread check first.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;

public final class RiftLifecycleService {
    private final Runnable threadCheck;
    private LiveIncursionQuery liveIncursionQuery;
    private StateWriter stateWriter;

    public RiftLifecycleService(MinecraftServer server, Runnable threadCheck) {
        Objects.requireNonNull(server, "server");
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
        // BrecherIncursionData.get(server) runs on each test rather than once here, so the lookup
        // uses whatever instance the server holds at call time.
        this.liveIncursionQuery = riftId -> BrecherIncursionData.get(server).hasLiveIncursion(riftId, server);
        // Passes a fixed tag string and the server along with the target state on every write.
        this.stateWriter = (riftId, state) -> RiftSavedData.get(server)
                .transitionToState(riftId, state, "S12_WRITE_HOOK", server);
    }

    public boolean hasLiveIncursion(UUID riftId) {
        threadCheck.run();
        return liveIncursionQuery.test(riftId);
    }

    public void writeState(UUID riftId, RiftLifecycleState state) {
        threadCheck.run();
        stateWriter.write(riftId, state);
    }

    public LiveIncursionQuery liveIncursionQuery() {
        threadCheck.run();
        return liveIncursionQuery;
    }

    public void liveIncursionQuery(LiveIncursionQuery replacement) {
        threadCheck.run();
        // Null is refused, so hasLiveIncursion never calls through a null query.
        this.liveIncursionQuery = Objects.requireNonNull(replacement, "replacement");
    }

    public StateWriter stateWriter() {
        threadCheck.run();
        return stateWriter;
    }

    public void stateWriter(StateWriter replacement) {
        threadCheck.run();
        // Null is refused, so writeState never calls through a null writer.
        this.stateWriter = Objects.requireNonNull(replacement, "replacement");
    }

    @FunctionalInterface
    public interface LiveIncursionQuery {
        boolean test(UUID riftId);
    }

    @FunctionalInterface
    public interface StateWriter {
        void write(UUID riftId, RiftLifecycleState state);
    }
}
