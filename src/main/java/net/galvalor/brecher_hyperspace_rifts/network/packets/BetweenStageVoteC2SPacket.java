/*
 * Client-to-server between-stage vote carrying the incursion UUID and a choice string.
 * RiftServerPacketHandlers accepts only "PUSH" or "SURFACE" and drops anything else. write and
 * read both use MAX_VOTE_CHOICE_ID_LENGTH as the string cap.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * A player's between-stage vote, "SURFACE" or "PUSH". The
 * {@code incursionId} scopes the vote to the incursion the member is in.
 */
public record BetweenStageVoteC2SPacket(
    UUID incursionId,
    String voteChoiceId
) implements class_8710 {

    /**
     * 16 characters fit both accepted choices, "SURFACE" (7) and "PUSH" (4). write and read share
     * this constant, so the cap cannot differ between them.
     */
    public static final int MAX_VOTE_CHOICE_ID_LENGTH = 16;

    public static final class_8710.class_9154<BetweenStageVoteC2SPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("between_stage_vote"));

    public static final class_9139<class_2540, BetweenStageVoteC2SPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), BetweenStageVoteC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(incursionId);
        buf.method_10788(voteChoiceId, MAX_VOTE_CHOICE_ID_LENGTH);
    }

    public static BetweenStageVoteC2SPacket read(class_2540 buf) {
        return new BetweenStageVoteC2SPacket(
            buf.method_10790(), buf.method_10800(MAX_VOTE_CHOICE_ID_LENGTH));
    }
}
