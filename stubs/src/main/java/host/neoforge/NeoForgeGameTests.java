// Part of the stand-in host (not the real NeoForge or Minecraft's game-test framework): finds the
// @GameTest methods of the mod's @GameTestHolder classes, as NeoForge registers them, for the host's runner.
package host.neoforge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import host.GameTestRunner;
import host.console.Console;
import net.minecraft.class_2960;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A test is named {@code <holder namespace>:<class>.<method>} (lower case); its template is the
 * annotation's, in the holder's namespace when it names none, prefixed with {@code <class>.} unless
 * {@code @PrefixGameTestTemplate(false)}. An instance method runs on a new instance of its class.
 * Each test gets a GameTestHelper from {@link GameTestRunner}.
 */
final class NeoForgeGameTests {
    private final GameTestRunner runner;

    NeoForgeGameTests(ClassLoader loader, List<String> holders) throws ReflectiveOperationException {
        List<GameTestRunner.Test> tests = new ArrayList<>();
        for (String className : holders) {
            Class<?> holder = Class.forName(className, true, loader);
            GameTestHolder h = holder.getAnnotation(GameTestHolder.class);
            String simple = holder.getSimpleName().toLowerCase(Locale.ROOT);
            List<Method> methods = new ArrayList<>(List.of(holder.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest spec = m.getAnnotation(GameTest.class);
                if (spec == null) {
                    continue;
                }
                String name = h.value() + ":" + simple + "." + m.getName().toLowerCase(Locale.ROOT);
                Object instance = Modifier.isStatic(m.getModifiers()) ? null : holder.getDeclaredConstructor().newInstance();
                tests.add(new GameTestRunner.Test(name, instance, m, template(h, simple, m, spec), spec.timeoutTicks()));
            }
        }
        runner = new GameTestRunner(tests, (world, origin, ticks) ->
            new GameTestHelper((ServerLevel) world, origin, ticks));
    }

    private static class_2960 template(GameTestHolder h, String simpleName, Method m, GameTest spec) {
        String template = spec.template();
        if (template.contains(":")) {
            return class_2960.method_60654(template);
        }
        PrefixGameTestTemplate prefix = m.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) {
            prefix = m.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        }
        boolean prefixed = prefix == null || prefix.value();
        return class_2960.method_60655(h.value(), prefixed ? simpleName + "." + template : template);
    }

    int count() {
        return runner.count();
    }

    /** Runs the tests whose name contains the filter (all when empty). */
    void run(Console console, MinecraftServer server, String filter) {
        runner.run(console, server, filter);
    }
}
