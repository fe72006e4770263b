// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.neoforged.bus.api.Event;

/** Posted once on a client on the mod bus: each menu type's screen factory goes to the client's HandledScreens (class_3929). */
public class RegisterMenuScreensEvent extends Event {
    public <M extends class_1703, U extends class_437> void register(class_3917<? extends M> menuType,
                                                                    class_3929.class_3930<M, U> screenConstructor) {
        class_3929.method_17542(menuType, screenConstructor);
    }
}
