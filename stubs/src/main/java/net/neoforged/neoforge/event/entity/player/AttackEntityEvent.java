// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.AttackEntityEvent: not the real loader; only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.class_1297;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

/** A player attacks an entity; cancelling stops the attack. */
public class AttackEntityEvent extends PlayerEvent implements ICancellableEvent {
    private final class_1297 target;

    public AttackEntityEvent(Player player, class_1297 target) {
        super(player);
        this.target = target;
    }

    public class_1297 getTarget() {
        return target;
    }
}
