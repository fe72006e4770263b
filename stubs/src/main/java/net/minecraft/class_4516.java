// Stand-in for Minecraft's net.minecraft.test.TestContext (intermediary class_4516): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One running game test: its world, its origin (relative positions are offsets from it), its
 * scheduled steps and its outcome. The runner builds it, calls the test method, then calls
 * {@link #tick()} once per server tick until {@link #isDone()}; a step that throws fails the test,
 * and a test neither completed nor failed within its tick limit fails by timeout.
 */
public class class_4516 {
    /** What method_35995 throws: the test's failure. */
    public static class GameTestException extends RuntimeException {
        public GameTestException(String message) {
            super(message);
        }
    }

    private record Scheduled(long atTick, Runnable step) {
    }

    private final class_3218 world;
    private final class_2338 origin;
    private final int tickLimit;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean completed;
    private Throwable failure;

    public class_4516(class_3218 world, class_2338 origin, int tickLimit) {
        this.world = world;
        this.origin = origin;
        this.tickLimit = tickLimit;
    }

    public class_3218 method_35943() {
        return world;
    }

    public class_2338 method_36052(class_2338 relative) {
        return new class_2338(origin.method_10263() + relative.method_10263(),
                origin.method_10264() + relative.method_10264(),
                origin.method_10260() + relative.method_10260());
    }

    public void method_36036() {
        if (failure == null) {
            completed = true;
        }
    }

    public void method_35995(String message) {
        throw new GameTestException(message);
    }

    public void method_46226(boolean condition, String message) {
        if (!condition) {
            method_35995(message);
        }
    }

    /** Runs the step the given number of ticks from now. */
    public void method_36003(long ticks, Runnable step) {
        scheduled.add(new Scheduled(tick + ticks, step));
    }

    /** Records the failure (the first one wins); the runner calls it with what the test method threw. */
    public void fail(Throwable t) {
        if (failure == null && !completed) {
            failure = t;
        }
    }

    /** One tick: due steps run in order; a throwing step fails the test; past the limit it times out. */
    public void tick() {
        tick++;
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.atTick() <= tick) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) {
            if (isDone()) {
                return;
            }
            try {
                s.step().run();
            } catch (Throwable t) {
                fail(t);
            }
        }
        if (!isDone() && tick >= tickLimit) {
            fail(new GameTestException("Didn't succeed or fail within " + tickLimit + " ticks"));
        }
    }

    public boolean isDone() {
        return completed || failure != null;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Throwable getFailure() {
        return failure;
    }

    public class_2338 getOrigin() {
        return origin;
    }
}
