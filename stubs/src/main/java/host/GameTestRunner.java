// Part of the stand-in host (not Minecraft's game-test framework, Fabric API's or NeoForge's): the
// game-test runner both starts' `gametest` verb uses, once each start has found its tests.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import host.console.Console;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_4516;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Each test runs on the server thread at a fresh origin in the overworld (origins 64 blocks apart,
 * on the flat surface): the chunks of its area are force-loaded for as long as it runs, the area
 * is cleared to air and its structure template (from the datapack's {@code structure/} folder; a
 * missing one fails the test) is placed at the origin; then its method runs with a test context
 * and the server ticks until the test succeeds, fails or times out. Prints each result and a
 * {@code N passed, N failed} line.
 */
public final class GameTestRunner {
    /** A registered test: its name, the object its method runs on (null for a static method), its template and tick limit. */
    public record Test(String name, Object instance, Method method, class_2960 template, int timeoutTicks) {
    }

    /** Builds the context the loader hands its tests (Fabric: class_4516; NeoForge: GameTestHelper). */
    @FunctionalInterface
    public interface Contexts {
        class_4516 create(class_3218 world, class_2338 origin, int timeoutTicks);
    }

    private static final int SPACING = 64;
    private static final int SURFACE_Y = 65;
    /** Blocks cleared around a template's box, as room for what a test builds beside it. */
    private static final int MARGIN = 4;

    private final List<Test> tests;
    private final Contexts contexts;
    private int runs;

    public GameTestRunner(List<Test> tests, Contexts contexts) {
        this.tests = List.copyOf(tests);
        this.contexts = contexts;
    }

    public int count() {
        return tests.size();
    }

    /** Runs the tests whose name contains the filter (all when empty). */
    public void run(Console console, MinecraftServer server, String filter) {
        int passed = 0;
        int failed = 0;
        class_3218 world = server.method_30002();
        for (Test t : tests) {
            if (!filter.isEmpty() && !t.name().contains(filter)) {
                continue;
            }
            class_2338 origin = new class_2338(SPACING * (++runs), SURFACE_Y, SPACING * 16);
            Throwable failure = runOne(server, world, origin, t);
            if (failure == null) {
                passed++;
                console.println("PASS " + t.name());
            } else {
                failed++;
                console.println("FAIL " + t.name() + ": " + (failure.getMessage() != null ? failure.getMessage() : failure.toString()));
            }
        }
        console.println(passed + " passed, " + failed + " failed");
    }

    /** One test from setup to its end; null when it passed, else its failure. */
    private Throwable runOne(MinecraftServer server, class_3218 world, class_2338 origin, Test t) {
        class_4516 context = contexts.create(world, origin, t.timeoutTicks());
        Optional<class_3499> template = server.method_27727().method_15094(t.template());
        class_2382 size = template.map(class_3499::method_15160).orElse(new class_2382(1, 1, 1));
        List<class_1923> forced = forceLoad(world, origin, size);
        try {
            if (template.isEmpty()) {
                return new IllegalStateException("Missing test structure: " + t.template());
            }
            clear(world, origin, size);
            template.get().method_15172(world, origin, origin, new class_3492(), class_5819.method_43049(0L), 2);
            try {
                t.method().setAccessible(true);
                t.method().invoke(Modifier.isStatic(t.method().getModifiers()) ? null : t.instance(), context);
            } catch (InvocationTargetException e) {
                context.fail(e.getCause());
            } catch (ReflectiveOperationException e) {
                context.fail(e);
            }
            while (!context.isDone()) {
                context.tick();
                if (!context.isDone()) {
                    server.tick();
                }
            }
            return context.isCompleted() ? null : context.getFailure();
        } finally {
            for (class_1923 chunk : forced) {
                world.method_14178().method_17300(class_3230.field_14031, chunk, 0, chunk);
            }
        }
    }

    /** Forces the chunks under the test's area (its box and margin) loaded; returns them. */
    private static List<class_1923> forceLoad(class_3218 world, class_2338 origin, class_2382 size) {
        List<class_1923> chunks = new ArrayList<>();
        int x0 = (origin.method_10263() - MARGIN) >> 4;
        int x1 = (origin.method_10263() + size.method_10263() + MARGIN) >> 4;
        int z0 = (origin.method_10260() - MARGIN) >> 4;
        int z1 = (origin.method_10260() + size.method_10260() + MARGIN) >> 4;
        for (int cx = x0; cx <= x1; cx++) {
            for (int cz = z0; cz <= z1; cz++) {
                class_1923 chunk = new class_1923(cx, cz);
                world.method_14178().method_17297(class_3230.field_14031, chunk, 0, chunk);
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /** Air over the template's box and its margin, from the origin's height up. */
    private static void clear(class_3218 world, class_2338 origin, class_2382 size) {
        for (int x = -MARGIN; x < size.method_10263() + MARGIN; x++) {
            for (int y = 0; y < size.method_10264() + MARGIN; y++) {
                for (int z = -MARGIN; z < size.method_10260() + MARGIN; z++) {
                    class_2338 pos = new class_2338(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
                    if (!world.method_8320(pos).method_26215()) {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
        }
    }
}
