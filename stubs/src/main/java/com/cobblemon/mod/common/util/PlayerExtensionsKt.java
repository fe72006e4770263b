// Stand-in for Cobblemon's com.cobblemon.mod.common.util.PlayerExtensionsKt: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {}

    /** The player's party. */
    public static PlayerPartyStore party(class_3222 player) {
        return Cobblemon.INSTANCE.getStorage().getParty(player);
    }

    /** True when the entity is in the player's world and within {@code maxDistance} blocks. */
    public static boolean canInteractWith(class_3222 player, class_1297 target, float maxDistance) {
        return player.method_37908() == target.method_37908() && player.method_5858(target) <= (double) maxDistance * maxDistance;
    }
}
