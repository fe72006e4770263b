// Part of the stand-in host (not the real NeoForge or Minecraft's game-test framework): runs the
// @GameTest methods of the mod's @GameTestHolder classes.
package host.neoforge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import host.console.Console;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Each test gets a GameTestHelper on a fresh origin in the overworld (origins 64 blocks apart on
 * the surface; structure templates are not placed), runs its method, then server ticks until it succeeds, fails or times out; prints
 * each result and a {@code N passed, N failed} line.
 */
final class NeoForgeGameTests {
    private static final int SPACING = 64;
    private static final int SURFACE_Y = 65;

    private record Test(String name, Class<?> holder, Method method, GameTest spec) {
    }

    private final List<Test> tests = new ArrayList<>();
    private int runs;

    NeoForgeGameTests(ClassLoader loader, List<String> holders) throws ClassNotFoundException {
        for (String className : holders) {
            Class<?> holder = Class.forName(className, true, loader);
            GameTestHolder h = holder.getAnnotation(GameTestHolder.class);
            List<Method> methods = new ArrayList<>(List.of(holder.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest spec = m.getAnnotation(GameTest.class);
                if (spec == null) {
                    continue;
                }
                String name = h.value() + ":" + holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + m.getName().toLowerCase(Locale.ROOT);
                tests.add(new Test(name, holder, m, spec));
            }
        }
    }

    int count() {
        return tests.size();
    }

    /** Runs the tests whose name contains the filter (all when empty). */
    void run(Console console, MinecraftServer server, String filter) {
        int passed = 0;
        int failed = 0;
        ServerLevel level = (ServerLevel) server.method_30002();
        for (Test t : tests) {
            if (!filter.isEmpty() && !t.name().contains(filter)) {
                continue;
            }
            BlockPos origin = new BlockPos(SPACING * (++runs), SURFACE_Y, SPACING * 16);
            GameTestHelper helper = new GameTestHelper(level, origin, t.spec().timeoutTicks());
            try {
                Object instance = java.lang.reflect.Modifier.isStatic(t.method().getModifiers()) ? null
                    : t.holder().getDeclaredConstructor().newInstance();
                t.method().setAccessible(true);
                t.method().invoke(instance, helper);
            } catch (InvocationTargetException e) {
                helper.fail(e.getCause());
            } catch (ReflectiveOperationException e) {
                helper.fail(e);
            }
            while (!helper.isDone()) {
                helper.tick();
                if (!helper.isDone()) {
                    server.tick();
                }
            }
            if (helper.isCompleted()) {
                passed++;
                console.println("PASS " + t.name());
            } else {
                failed++;
                Throwable f = helper.getFailure();
                console.println("FAIL " + t.name() + ": " + (f.getMessage() != null ? f.getMessage() : f.toString()));
            }
        }
        console.println(passed + " passed, " + failed + " failed");
    }
}
