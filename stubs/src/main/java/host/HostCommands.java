// Part of the stand-in host (not the real game): the game's own commands that the mod's jobs
// use and that no stand-in class registers, added by both starts before the mod's commands.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class HostCommands {
    private HostCommands() {
    }

    /**
     * {@code /reload} (level 2): the datapack is read again from the class path and the server's
     * resources replaced, which runs the loader's reload listeners (the server's reload hooks); with
     * the world's {@code datapacks/} folders. A failing reload keeps the old data and says so.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, MinecraftServer server, ClassLoader loader) {
        dispatcher.register(class_2170.method_9247("reload")
            .requires(source -> source.method_9259(2))
            .executes(context -> {
                context.getSource().method_9226(() -> class_2561.method_43470("Reloading!"), true);
                try {
                    server.reloadResources(HostWorlds.datapack(loader, server.method_27050(class_5218.field_24188)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (RuntimeException failure) {
                    org.slf4j.LoggerFactory.getLogger(HostCommands.class).warn("Failed to execute reload", failure);
                    context.getSource().method_9213(class_2561.method_43470("Reload failed; keeping old data"));
                    return 0;
                }
                return 0;
            }));
    }
}
