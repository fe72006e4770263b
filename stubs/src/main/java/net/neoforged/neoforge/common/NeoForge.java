// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: not the real loader; only what the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** The game event bus (server lifecycle, ticks, players, commands, reloads). */
public final class NeoForge {
    private NeoForge() {
    }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
