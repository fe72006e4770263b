// Part of the stand-in host (not Fabric Loader or NeoForge/FML): (added by J-A) console verbs that show
// what a start set up: the registries' entries and the mixins applied.
package host.console.verbs;

import java.util.List;

import host.HostRegistries;
import host.console.Console;
import host.launch.HostMixins;
import net.minecraft.class_2378;

/** {@code registry <registry id> [namespace]}, {@code mixins}. */
public final class StartVerbs implements Console.Provider {
    @Override
    public void register(Console console) {
        console.register("registry", "registry <registry id> [namespace]: lists the registered ids (registry ids: registry list)", (c, args) -> {
            String[] parts = args.isEmpty() ? new String[0] : args.split("\\s+");
            if (parts.length < 1 || parts.length > 2) {
                throw new Console.Failure("usage: registry <registry id> [namespace]");
            }
            if (parts[0].equals("list")) {
                HostRegistries.all().keySet().forEach(c::println);
                return;
            }
            class_2378<?> registry;
            try {
                registry = HostRegistries.byId(parts[0]);
            } catch (RuntimeException e) {
                throw new Console.Failure("not a registry id: " + parts[0]);
            }
            if (registry == null) {
                throw new Console.Failure("no registry " + parts[0] + " (registry list shows them)");
            }
            List<String> ids = HostRegistries.ids(registry, parts.length > 1 ? parts[1] : null);
            ids.forEach(c::println);
            c.println(ids.size() + " entries");
        });
        console.register("mixins", "mixins: the mixins applied so far, by target class", (c, args) -> {
            HostMixins.applied().forEach((target, mixins) -> c.println(target + " <- " + String.join(", ", mixins)));
            c.println(HostMixins.summary());
        });
    }
}
