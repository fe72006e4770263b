// Part of the stand-in host (not Fabric Loader or NeoForge/FML): a console verb that shows the
// tooltip of the item a player holds, as the client would build it on hover.
package host.console.verbs;

import java.util.ArrayList;
import java.util.List;

import host.console.Console;
import host.console.Console.Failure;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TooltipVerbs implements Console.Provider {
    @Override
    public void register(Console console) {
        console.register("tooltip", "tooltip <player>: prints the tooltip lines of the item in the player's main hand", (c, a) -> {
            class_3222 player = c.player(c.word(a, "tooltip <player>"));
            class_1799 stack = player.method_6047();
            if (stack.method_7960()) {
                throw new Failure(player.method_7334().getName() + " holds nothing");
            }
            List<class_2561> lines = new ArrayList<>();
            stack.method_7909().method_7851(stack, new class_1792.class_9635() { }, lines, new class_1836() { });
            c.out().println("tooltip (" + lines.size() + " lines)");
            for (class_2561 line : lines) {
                c.out().println("  " + line.getString());
            }
        });
    }
}
