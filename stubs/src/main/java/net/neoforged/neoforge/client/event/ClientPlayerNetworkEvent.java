// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** The client's connection events, posted on the game bus. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client's player leaves the server (its connection closes). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
