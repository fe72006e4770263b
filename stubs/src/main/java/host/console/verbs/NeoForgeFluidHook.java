// Part of the stand-in host (not NeoForge/FML): on the NeoForge start, a fluid spreading into a
// position (the 'flow' verb of ArenaVerbs) first posts NeoForge's FluidPlaceBlockEvent on the game
// bus, as NeoForge's fluid hook does; a cancelled event leaves the position as it was.
package host.console.verbs;

import host.console.Console;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class NeoForgeFluidHook implements Console.Provider {
    @Override
    public void register(Console console) {
        ArenaVerbs.fluidPlaceHook = (world, pos, state) ->
            !NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(world, BlockPos.of(pos), state)).isCanceled();
    }
}
