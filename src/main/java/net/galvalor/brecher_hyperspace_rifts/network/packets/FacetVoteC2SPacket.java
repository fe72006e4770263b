package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * A between-stage facet vote. A pilot picks one of the facet IDs the
 * server offered them.
 */
public record FacetVoteC2SPacket(
    UUID incursionId,
    String facetId
) implements class_8710 {

    /** Cap on the facet id wire string. */
    public static final int MAX_FACET_ID_LENGTH = 256;

    public static final class_8710.class_9154<FacetVoteC2SPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("facet_vote"));

    public static final class_9139<class_2540, FacetVoteC2SPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), FacetVoteC2SPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public void write(class_2540 buf) {
        buf.method_10797(incursionId);
        // The 256 cap equals PacketCodecLimits.RESOURCE_LOCATION_LENGTH but is a separate
        // constant. The server handler still rejects empty or unparseable ids after decoding.
        buf.method_10788(facetId, MAX_FACET_ID_LENGTH);
    }

    public static FacetVoteC2SPacket read(class_2540 buf) {
        return new FacetVoteC2SPacket(buf.method_10790(), buf.method_10800(MAX_FACET_ID_LENGTH));
    }
}
