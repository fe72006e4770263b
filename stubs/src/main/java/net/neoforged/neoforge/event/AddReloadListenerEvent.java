// Stand-in for NeoForge's net.neoforged.neoforge.event.AddReloadListenerEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_4080;
import net.neoforged.bus.api.Event;

/** Posted on the game bus each time the server's datapack is (re)loaded; the listeners added run over it. */
public class AddReloadListenerEvent extends Event {
    private final List<class_4080<?>> listeners = new ArrayList<>();

    public void addListener(class_4080<?> listener) {
        listeners.add(listener);
    }

    public List<class_4080<?>> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
