package net.galvalor.brecher_hyperspace_rifts.platform;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * NeoForge side of {@link INetworkService}. Sends through {@code PacketDistributor}; every payload
 * must have been registered in {@code NeoForgePackets.register}.
 */
public final class NeoForgeNetworkService implements INetworkService {

    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
    }

    @Override
    public void sendToAllPlayers(MinecraftServer server, class_8710 payload) {
        // PacketDistributor sends to every player of the running server, which is this server.
        PacketDistributor.sendToAllPlayers(payload);
    }

    @Override
    public void sendToServer(class_8710 payload) {
        PacketDistributor.sendToServer(payload);
    }
}
