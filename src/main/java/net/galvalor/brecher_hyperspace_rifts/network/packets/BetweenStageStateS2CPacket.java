/*
 * Server-to-client snapshot of one incursion's between-stage screen. It holds stage progress, the
 * decision and facet-draft deadlines, one row per party member, facet options and the resolved and
 * active facets, the next stage's push tax and anomalies, and the reroll offer. write emits every
 * field in declaration order, sending each list through PacketCodecLimits with the 256-element cap
 * and each string with a length cap. read takes them back in the same order with the same caps.
 * Adding or moving a field means changing write, read and the final constructor call together;
 * otherwise every later field is misread.
 */
package net.galvalor.brecher_hyperspace_rifts.network.packets;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * Between-stage state snapshot for an incursion.
 *
 * <p>Carries one {@link MemberRow} per party member so the screen can render
 * party diversity preview ({@code activePokemonCount}, {@code partySize},
 * {@code averageHpPercent}) and the per-row voter status.</p>
 */
public record BetweenStageStateS2CPacket(
    UUID incursionId,
    int currentStage,
    int stageCount,
    long decisionDeadline,
    List<MemberRow> members,
    List<String> facetOptionIds,
    String resolvedFacetId,
    long facetDraftDeadline,
    List<String> activeFacetIds,
    int nextStagePushTaxStages,
    List<String> nextStageAnomalyIds,
    List<Integer> nextStageAnomalyRanks,
    boolean anomalyRerollAvailable,
    int anomalyRerollPrice,
    boolean anomalyRerollUsed
) implements class_8710 {

    /**
     * For callers that don't set the reroll fields: it fills them with not available, price 10 and
     * not used, then delegates to the canonical constructor.
     */
    public BetweenStageStateS2CPacket(
            UUID incursionId,
            int currentStage,
            int stageCount,
            long decisionDeadline,
            List<MemberRow> members,
            List<String> facetOptionIds,
            String resolvedFacetId,
            long facetDraftDeadline,
            List<String> activeFacetIds,
            int nextStagePushTaxStages,
            List<String> nextStageAnomalyIds,
            List<Integer> nextStageAnomalyRanks) {
        this(incursionId, currentStage, stageCount, decisionDeadline, members, facetOptionIds,
            resolvedFacetId, facetDraftDeadline, activeFacetIds, nextStagePushTaxStages,
            nextStageAnomalyIds, nextStageAnomalyRanks, false,
            10, false);
    }

    /** Per-member row. {@code voteChoiceId} carries the member's vote
     *  choice name; {@code facetVoteChoiceId} carries the per-pilot facet vote.
     */
    public record MemberRow(
        UUID playerId,
        int activePokemonCount,
        int partySize,
        int averageHpPercent,
        String voteChoiceId,
        String facetVoteChoiceId
    ) {}

    public static final class_8710.class_9154<BetweenStageStateS2CPacket> TYPE =
        new class_8710.class_9154<>(Constants.id("between_stage_state"));

    public static final class_9139<class_2540, BetweenStageStateS2CPacket> STREAM_CODEC =
        class_9139.method_56438((pkt, buf) -> pkt.write(buf), BetweenStageStateS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Field order here is the wire format, and read must consume it identically.
     */
    public void write(class_2540 buf) {
        buf.method_10797(incursionId);
        buf.method_10804(currentStage);
        buf.method_10804(stageCount);
        // Deadlines are written as full longs and paired with readLong in read.
        buf.method_52974(decisionDeadline);
        // Each member row is six values in fixed order: the UUID, three numbers, the vote choice
        // capped at SHORT_ID_LENGTH (64) and the facet vote capped at RESOURCE_LOCATION_LENGTH
        // (256). The MemberRow lambda in read must mirror this order. More than 256 rows throws in
        // writeList before the list is written.
        PacketCodecLimits.writeList(buf, members, PacketCodecLimits.MAX_LIST_ELEMENTS, (elementBuf, row) -> {
            elementBuf.method_10797(row.playerId());
            elementBuf.method_10804(row.activePokemonCount());
            elementBuf.method_10804(row.partySize());
            elementBuf.method_10804(row.averageHpPercent());
            elementBuf.method_10788(row.voteChoiceId(), PacketCodecLimits.SHORT_ID_LENGTH);
            elementBuf.method_10788(row.facetVoteChoiceId(), PacketCodecLimits.RESOURCE_LOCATION_LENGTH);
        });
        PacketCodecLimits.writeList(buf, facetOptionIds, PacketCodecLimits.MAX_LIST_ELEMENTS,
            (elementBuf, id) -> elementBuf.method_10788(id, PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        // resolvedFacetId is a single capped string between the option list and the draft
        // deadline, not a list.
        buf.method_10788(resolvedFacetId, PacketCodecLimits.RESOURCE_LOCATION_LENGTH);
        buf.method_52974(facetDraftDeadline);
        PacketCodecLimits.writeList(buf, activeFacetIds, PacketCodecLimits.MAX_LIST_ELEMENTS,
            (elementBuf, id) -> elementBuf.method_10788(id, PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        buf.method_10804(nextStagePushTaxStages);
        PacketCodecLimits.writeList(buf, nextStageAnomalyIds, PacketCodecLimits.MAX_LIST_ELEMENTS,
            (elementBuf, id) -> elementBuf.method_10788(id, PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        // Ranks travel as a list separate from nextStageAnomalyIds. The codec treats the two as
        // independent lists, so pairing them by index depends on the sender building them with
        // equal lengths.
        PacketCodecLimits.writeList(buf, nextStageAnomalyRanks, PacketCodecLimits.MAX_LIST_ELEMENTS,
            class_2540::method_10804);
        // The three reroll fields come last, so the anomaly lists must be fully read before them.
        buf.method_52964(anomalyRerollAvailable);
        buf.method_10804(anomalyRerollPrice);
        buf.method_52964(anomalyRerollUsed);
    }

    public static BetweenStageStateS2CPacket read(class_2540 buf) {
        UUID incursionId = buf.method_10790();
        int currentStage = buf.method_10816();
        int stageCount = buf.method_10816();
        long decisionDeadline = buf.readLong();
        // Each readList call rejects a count outside 0..256 before allocating, so a bad count
        // fails the decode at that list.
        List<MemberRow> members = PacketCodecLimits.readList(buf, PacketCodecLimits.MAX_LIST_ELEMENTS, elementBuf -> new MemberRow(
            elementBuf.method_10790(),
            elementBuf.method_10816(),
            elementBuf.method_10816(),
            elementBuf.method_10816(),
            elementBuf.method_10800(PacketCodecLimits.SHORT_ID_LENGTH),
            elementBuf.method_10800(PacketCodecLimits.RESOURCE_LOCATION_LENGTH)
        ));
        List<String> facetOptionIds = PacketCodecLimits.readList(buf, PacketCodecLimits.MAX_LIST_ELEMENTS, elementBuf ->
            elementBuf.method_10800(PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        String resolvedFacetId = buf.method_10800(PacketCodecLimits.RESOURCE_LOCATION_LENGTH);
        long facetDraftDeadline = buf.readLong();
        List<String> activeFacetIds = PacketCodecLimits.readList(buf, PacketCodecLimits.MAX_LIST_ELEMENTS, elementBuf ->
            elementBuf.method_10800(PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        int nextStagePushTaxStages = buf.method_10816();
        List<String> nextStageAnomalyIds = PacketCodecLimits.readList(buf, PacketCodecLimits.MAX_LIST_ELEMENTS, elementBuf ->
            elementBuf.method_10800(PacketCodecLimits.RESOURCE_LOCATION_LENGTH));
        List<Integer> nextStageAnomalyRanks = PacketCodecLimits.readList(buf, PacketCodecLimits.MAX_LIST_ELEMENTS, class_2540::method_10816);
        boolean anomalyRerollAvailable = buf.readBoolean();
        int anomalyRerollPrice = buf.method_10816();
        boolean anomalyRerollUsed = buf.readBoolean();
        // The canonical constructor is used because the reroll fields were read from the wire, so
        // the shorter constructor's fixed values don't apply.
        return new BetweenStageStateS2CPacket(
            incursionId, currentStage, stageCount, decisionDeadline, members,
            facetOptionIds, resolvedFacetId, facetDraftDeadline, activeFacetIds,
            nextStagePushTaxStages, nextStageAnomalyIds, nextStageAnomalyRanks,
            anomalyRerollAvailable, anomalyRerollPrice, anomalyRerollUsed
        );
    }
}
