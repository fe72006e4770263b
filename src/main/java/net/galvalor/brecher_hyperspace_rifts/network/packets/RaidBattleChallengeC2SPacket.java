/*
 * Client-to-server raid challenge carrying the boss's int entity id and the UUID of the selected
 * Pokemon. write puts the id first and the UUID second. RiftServerPacketHandlers passes the
 * decoded packet unchanged to RaidBattleStarter.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Raid boss battle challenge, naming the boss entity and the party Pokemon
 * the player selected to fight it with.
 */
public record RaidBattleChallengeC2SPacket(int bossEntityId, UUID selectedPokemonId) implements class_8710 {

    public static final class_8710.class_9154<RaidBattleChallengeC2SPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("raid_battle_challenge"));

    public static final class_9139<class_2540, RaidBattleChallengeC2SPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), RaidBattleChallengeC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public void write(class_2540 buf) {
        buf.method_10804(bossEntityId);
        buf.method_10797(selectedPokemonId);
    }

    public static RaidBattleChallengeC2SPacket read(class_2540 buf) {
        // Java evaluates arguments left to right, so the entity id is read before the UUID,
        // matching write.
        return new RaidBattleChallengeC2SPacket(buf.method_10816(), buf.method_10790());
    }
}
