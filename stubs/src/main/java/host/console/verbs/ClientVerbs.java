// Part of the stand-in host (not Minecraft's client): console verbs that look at and drive the client
// of a --client start (host.client.HostClient).
package host.console.verbs;

import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import host.client.HostClient;
import host.console.Console;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_326;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3218;
import net.minecraft.class_437;
import net.minecraft.class_4597;
import net.minecraft.class_5272;
import net.minecraft.class_5617;
import net.minecraft.class_6395;
import net.minecraft.class_638;

/**
 * {@code screen} (with a menu screen's non-empty slots), {@code press <label>}, {@code png screen|hud <file>}, {@code hud},
 * {@code render <x> <y> <z>}, {@code renderentity <uuid>}, {@code particles <x> <y> <z>},
 * {@code resonator}, {@code disconnect}. Block positions are in the client's world, whose block is
 * first synced from the server world (the block update packet).
 */
public final class ClientVerbs implements Console.Provider {
    /** Where the mouse is when a screen is drawn: off the screen, so nothing is hovered. */
    private static final int MOUSE_AWAY = -1;

    @Override
    public void register(Console console) {
        console.register("screen", "screen: the client's open screen (class, title, texts drawn, buttons)", (c, args) -> {
            class_310 client = client();
            class_437 screen = client.field_1755;
            if (screen == null) {
                c.println("screen: none");
                return;
            }
            class_332 context = client.newDrawContext(1);
            client.renderScreen(context, MOUSE_AWAY, MOUSE_AWAY, 0.0F);
            c.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
            for (String text : context.drawnTexts()) {
                c.println("  text " + text);
            }
            for (class_339 widget : screen.children()) {
                c.println("  button " + widget);
            }
            if (screen instanceof net.minecraft.class_465<?> handled) {
                // The client menu's stacks (what the slot packets gave it).
                var slots = handled.getScreenHandler().field_7761;
                for (int i = 0; i < slots.size(); i++) {
                    if (!slots.get(i).method_7677().method_7960()) {
                        c.println("  slot " + i + ": " + slots.get(i).method_7677());
                    }
                }
            }
        });
        console.register("press", "press <button label>: clicks the open screen's button with that label", (c, args) -> {
            class_437 screen = client().field_1755;
            if (args.isEmpty()) {
                throw new Console.Failure("usage: press <button label>");
            }
            if (screen == null) {
                throw new Console.Failure("no screen is open");
            }
            class_339 found = null;
            for (class_339 widget : screen.children()) {
                String label = widget.getMessage().getString().trim();
                if (label.equalsIgnoreCase(args) || (found == null && label.toLowerCase(Locale.ROOT).contains(args.toLowerCase(Locale.ROOT)))) {
                    found = widget;
                    if (label.equalsIgnoreCase(args)) {
                        break;
                    }
                }
            }
            if (found == null) {
                throw new Console.Failure("no button labelled '" + args + "' on " + screen.getClass().getSimpleName());
            }
            if (!found.click()) {
                throw new Console.Failure("button [" + found.getMessage().getString() + "] is inactive");
            }
            client().runTasks();
            c.println("pressed [" + found.getMessage().getString() + "]");
        });
        console.register("png", "png screen|hud <file>: saves the open screen or the HUD as a PNG image", (c, args) -> {
            String[] parts = args.split("\\s+", 2);
            if (parts.length < 2 || !(parts[0].equals("screen") || parts[0].equals("hud"))) {
                throw new Console.Failure("usage: png screen|hud <file>");
            }
            class_332 context;
            if (parts[0].equals("screen")) {
                if (client().field_1755 == null) {
                    throw new Console.Failure("no screen is open");
                }
                context = client().newDrawContext(2);
                client().renderScreen(context, MOUSE_AWAY, MOUSE_AWAY, 0.0F);
            } else {
                context = hostClient().renderHud(2, 0.0F);
            }
            Path file = Path.of(parts[1]).toAbsolutePath().normalize();
            context.savePng(file);
            c.println("saved " + parts[0] + " " + context.image().getWidth() + "x" + context.image().getHeight() + " to " + file);
        });
        console.register("hud", "hud: the texts the HUD draws", (c, args) -> {
            class_332 context = hostClient().renderHud(1, 0.0F);
            c.println("hud: " + context.drawnTexts().size() + " texts");
            for (String text : context.drawnTexts()) {
                c.println("  text " + text);
            }
        });
        console.register("render", "render <x> <y> <z>: renders the block entity there into a recording consumer", (c, args) -> {
            class_2338 pos = pos(args, "render <x> <y> <z>");
            class_2586 be = world().syncBlock(pos);
            if (be == null) {
                throw new Console.Failure("no block entity at " + args + " in " + world().method_27983().method_29177());
            }
            class_4597.Recorder recorder = new class_4597.Recorder();
            if (!client().renderBlockEntity(be, 0.0F, recorder)) {
                throw new Console.Failure("no renderer is registered for " + be.getClass().getSimpleName());
            }
            c.println("rendered " + be.getClass().getSimpleName() + ": " + recorder.vertexCount() + " vertices");
            for (String line : recorder.summary()) {
                c.println("  " + line);
            }
        });
        console.register("renderentity", "renderentity <uuid|entity type>: renders the entity (nearest of a type to the client's player) with its registered renderer", (c, args) -> {
            String arg = c.word(args, "renderentity <uuid|entity type>");
            HostClient hc = hostClient();
            class_1297 entity = null;
            UUID uuid = null;
            try {
                uuid = UUID.fromString(arg);
            } catch (IllegalArgumentException e) {
                // an entity type id
            }
            double best = Double.MAX_VALUE;
            for (class_3218 w : c.server().method_3738()) {
                if (uuid != null) {
                    entity = w.method_14190(uuid);
                    if (entity != null) {
                        break;
                    }
                } else if (hc.player() != null && w == hc.player().method_51469()) {
                    for (class_1297 e : w.method_27909()) {
                        double d = e.method_5858(hc.player());
                        if (arg.equals(String.valueOf(class_1299.method_5890(e.getType()))) && d < best) {
                            best = d;
                            entity = e;
                        }
                    }
                }
            }
            if (entity == null) {
                throw new Console.Failure("no entity " + arg + (uuid == null ? " in the client's world" : ""));
            }
            render(c, entity);
        });
        console.register("particles", "particles <x> <y> <z>: one display tick of the block there; prints its particles and sounds", (c, args) -> {
            class_2338 pos = pos(args, "particles <x> <y> <z>");
            class_638 world = world();
            world.syncBlock(pos);
            world.drainEffects();
            world.displayTick(pos);
            var effects = world.drainEffects();
            c.println("display tick of " + world.method_8320(pos) + ": " + effects.size() + " effects");
            for (String e : effects) {
                c.println("  " + e);
            }
        });
        console.register("resonator", "resonator: the compass angle and tint of the resonator the client's player holds", (c, args) -> {
            HostClient hc = hostClient();
            if (hc.player() == null) {
                throw new Console.Failure("the client is not connected");
            }
            class_1799 stack = hc.player().method_6047();
            class_6395 angle = class_5272.get(stack.method_7909(),
                class_2960.method_60655("brecher_hyperspace_rifts", "resonator_angle"));
            if (angle == null) {
                throw new Console.Failure("the held item (" + stack + ") has no resonator_angle property");
            }
            float value = angle.call(stack, world(), client().field_1724, 0);
            class_326 tint = ColorProviderRegistry.ITEM.get(stack.method_7909());
            c.println(String.format(Locale.ROOT, "resonator angle %.4f", value)
                + (tint == null ? " no tint" : String.format(Locale.ROOT, " tint layer0 #%08X layer1 #%08X",
                    tint.getColor(stack, 0), tint.getColor(stack, 1))));
        });
        console.register("disconnect", "disconnect: the client leaves the server", (c, args) -> {
            HostClient hc = hostClient();
            if (hc.player() == null) {
                throw new Console.Failure("the client is not connected");
            }
            c.session().leave(hc.player());
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void render(Console c, class_1297 entity) {
        class_5617 factory = EntityRendererRegistry.get(entity.getType());
        if (factory == null) {
            throw new Console.Failure("no renderer is registered for " + entity.getType());
        }
        class_4597.Recorder recorder = new class_4597.Recorder();
        client().renderEntity(entity, factory, 0.0F, recorder);
        c.println("rendered " + entity.getClass().getSimpleName() + ": " + recorder.vertexCount() + " vertices");
        for (String line : recorder.summary()) {
            c.println("  " + line);
        }
    }

    private static HostClient hostClient() {
        HostClient hc = HostClient.current();
        if (hc == null) {
            throw new Console.Failure("this start has no client (start it with --client)");
        }
        return hc;
    }

    private static class_310 client() {
        return hostClient().client();
    }

    private static class_638 world() {
        class_638 world = client().field_1687;
        if (world == null) {
            throw new Console.Failure("the client is not in a world");
        }
        return world;
    }

    private static class_2338 pos(String args, String usage) {
        String[] p = args.split("\\s+");
        if (p.length != 3) {
            throw new Console.Failure("usage: " + usage);
        }
        try {
            return new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException e) {
            throw new Console.Failure("usage: " + usage);
        }
    }
}
