// Part of the stand-in host (not the real Fabric API game-test module): finds the game tests of the
// mod's fabric-gametest entry points, as Fabric API registers them, for the host's runner.
package host.fabric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;

import host.GameTestRunner;
import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_2960;
import net.minecraft.class_6302;

/**
 * Each {@code fabric-gametest} entry point is instantiated once; its {@code @class_6302} methods
 * are tests named {@code <class>.<method>} (lower case) that run on that instance. A test naming
 * no template gets Fabric API's {@code fabric-gametest-api-v1:empty}.
 */
final class FabricGameTests {
    static final String DEFAULT_TEMPLATE = "fabric-gametest-api-v1:empty";

    private FabricGameTests() {
    }

    static GameTestRunner runner(ClassLoader loader, JsonObject metadata) throws ReflectiveOperationException {
        List<GameTestRunner.Test> tests = new ArrayList<>();
        for (String className : FabricStart.entrypoints(metadata, "fabric-gametest")) {
            Object instance = FabricServerHost.instantiate(loader, className, Object.class);
            Class<?> cls = instance.getClass();
            if (!(instance instanceof FabricGameTest)) {
                throw new IllegalStateException(className + " does not implement FabricGameTest");
            }
            List<Method> methods = new ArrayList<>(List.of(cls.getDeclaredMethods()));
            methods.sort(Comparator.comparing(Method::getName));
            for (Method m : methods) {
                class_6302 spec = m.getAnnotation(class_6302.class);
                if (spec == null) {
                    continue;
                }
                String template = spec.method_35936().isEmpty() ? DEFAULT_TEMPLATE : spec.method_35936();
                tests.add(new GameTestRunner.Test(
                    cls.getSimpleName().toLowerCase(Locale.ROOT) + "." + m.getName().toLowerCase(Locale.ROOT),
                    instance, m, class_2960.method_60654(template), spec.method_35932()));
            }
        }
        return new GameTestRunner(tests, net.minecraft.class_4516::new);
    }
}
