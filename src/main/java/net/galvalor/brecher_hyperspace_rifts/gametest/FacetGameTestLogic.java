/*
 * GameTests for the rift incursion facet features: packet wire formats, heal-fraction aggregation
 * in FacetSession, and live incursions driven through the facet draft, the between-stage vote and
 * the paid anomaly reroll. The round-trip and aggregation tests build values directly and check
 * them. The live tests follow one pattern: apply runtime overrides, create players, found and
 * start an incursion with liveStage, force a raid VICTORY, run tickBetweenStageReveal, then drive
 * votes or purchases and re-read the persisted IncursionRecord after each step. Each live test
 * records its incursion id before anything can fail. A finally block then restores the heal port
 * and overrides and calls tearDownLiveStage, so a failed test does not leave its incursion or raid
 * registered for the next one.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.config.IncursionConfig;
import net.galvalor.brecher_hyperspace_rifts.incursion.BrecherIncursionInstance;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetSession;
import net.galvalor.brecher_hyperspace_rifts.network.RiftServerPacketHandlers;
import net.galvalor.brecher_hyperspace_rifts.network.packets.AnomalyRerollC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageStateS2CPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.BetweenStageVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.network.packets.FacetVoteC2SPacket;
import net.galvalor.brecher_hyperspace_rifts.persistence.BrecherIncursionData;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeOverrides;

/**
 * GameTest logic for facets, the paid anomaly reroll and the between-stage
 * facet draft / player vote.
 *
 * <p>The live tests drive a real VOLATILE {@code BrecherIncursionInstance} to
 * BETWEEN_STAGE via {@code startFirstStage()} plus one forced raid
 * {@code completeRaid(VICTORY)}, shorten the draft window through the runtime
 * overrides, and clean up through {@link #tearDownLiveStage}.</p>
 */
public class FacetGameTestLogic {

    /**
     * Only static test entry points and helpers live here, so the class is never instantiated.
     */
    private FacetGameTestLogic() {}

    // ------------------------------------------------------------------
    //  Wire-format round-trips (no live world needed beyond the GameTest shell)
    // ------------------------------------------------------------------

    /** FacetVoteC2SPacket survives encode/decode (equals covers fields). */
    public static void facetVotePacketRoundTrip(class_4516 helper) {
        // Each test wraps its body in catch Throwable, so a decode exception or a failed cast is
        // reported through method_35995 with the throwable's text instead of escaping the test
        // method.
        try {
            java.util.UUID incursionId = java.util.UUID.randomUUID();
            String facetId = "brecher_hyperspace_rifts:facet_steady_hand";
            FacetVoteC2SPacket pkt = new FacetVoteC2SPacket(incursionId, facetId);
            // A fresh Unpooled buffer is written and then read back from its start, so the test
            // covers exactly one write followed by one read of the same bytes.
            class_2540 buf = new class_2540(Unpooled.buffer());
            pkt.write(buf);
            FacetVoteC2SPacket decoded = FacetVoteC2SPacket.read(buf);
            // Whole-record equality is checked first, then each accessor on its own, so a failure
            // message names the field that diverged and not just the two printed packets.
            if (!pkt.equals(decoded)) {
                helper.method_35995("facetVotePacketRoundTrip: decoded != original. original=" + pkt + " decoded=" + decoded);
                return;
            }
            if (!incursionId.equals(decoded.incursionId())) {
                helper.method_35995("facetVotePacketRoundTrip: incursionId mismatch");
                return;
            }
            if (!facetId.equals(decoded.facetId())) {
                helper.method_35995("facetVotePacketRoundTrip: facetId mismatch. expected=" + facetId + " got=" + decoded.facetId());
                return;
            }
            // Only the passing path logs; each failing branch returns right after reporting, so at
            // most one mismatch is reported per run.
            Constants.LOG.info("[S22b-GAMETEST] facetVotePacketRoundTrip: OK");
            // Reached only when every earlier check has passed without an early return.
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetVotePacketRoundTrip threw: " + t);
        }
    }

    /** AnomalyRerollC2SPacket round-trips. */
    public static void anomalyRerollPacketRoundTrip(class_4516 helper) {
        try {
            java.util.UUID incursionId = java.util.UUID.randomUUID();
            AnomalyRerollC2SPacket packet = new AnomalyRerollC2SPacket(incursionId);
            class_2540 buffer = new class_2540(Unpooled.buffer());
            packet.write(buffer);
            AnomalyRerollC2SPacket decoded = AnomalyRerollC2SPacket.read(buffer);
            // The packet carries only the incursion id, so record equality plus that one accessor
            // covers the whole payload.
            if (!packet.equals(decoded) || !incursionId.equals(decoded.incursionId())) {
                helper.method_35995("anomalyRerollPacketRoundTrip: decoded != original");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("anomalyRerollPacketRoundTrip threw: " + t);
        }
    }

    /**
     * The widened {@link BetweenStageStateS2CPacket} round-trips in both the
     * draft-open and the resolved state, including the per-row
     * {@link BetweenStageStateS2CPacket.MemberRow#facetVoteChoiceId()} sentinels.
     */
    public static void betweenStageStateWidenedRoundTrip(class_4516 helper) {
        try {
            java.util.UUID memberA = java.util.UUID.randomUUID();
            java.util.UUID memberB = java.util.UUID.randomUUID();
            java.util.UUID incursionId = java.util.UUID.randomUUID();

            // The two rows exercise both forms of the last column: row 0 carries a facet id as the
            // member's choice, and row 1 carries the literal WAITING sentinel instead.
            List<BetweenStageStateS2CPacket.MemberRow> rows = List.of(
                    new BetweenStageStateS2CPacket.MemberRow(memberA, 3, 6, 75, "WAITING", "brecher_hyperspace_rifts:facet_steady_hand"),
                    new BetweenStageStateS2CPacket.MemberRow(memberB, 2, 4, 60, "WAITING", "WAITING"));
            List<String> facetOpts = List.of(
                    "brecher_hyperspace_rifts:facet_steady_hand",
                    "brecher_hyperspace_rifts:facet_field_medic");
            // The open-draft case pairs two draft options with an empty resolved id. If decoding
            // produced null here, the equals call below would throw and land in the catch.
            String resolvedFacetId = "";
            // An arbitrary non-zero deadline, so the check can tell a decoded value apart from a
            // zero default.
            long facetDraftDeadline = 12345L;

            // --- Draft-open state ---
            BetweenStageStateS2CPacket pkt = new BetweenStageStateS2CPacket(
                    incursionId, 1, 3, 1200, rows,
                    facetOpts, resolvedFacetId, facetDraftDeadline,
                    List.of("brecher_hyperspace_rifts:facet_renewal", "brecher_hyperspace_rifts:facet_honed_edge"), 0,
                    List.of("brecher_hyperspace_rifts:barbed"), List.of(1), true, 5,
                    false
            );
            // The trailing constructor arguments true, 5, false are later read back as
            // anomalyRerollAvailable, anomalyRerollPrice and anomalyRerollUsed.
            class_2540 buf = new class_2540(Unpooled.buffer());
            pkt.write(buf);
            BetweenStageStateS2CPacket decoded = BetweenStageStateS2CPacket.read(buf);
            // The MemberRow list is compared inside record equality, so a row whose fields were
            // reordered or dropped on the wire fails here.
            if (!pkt.equals(decoded)) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: decoded != original.\noriginal=" + pkt + "\ndecoded=" + decoded);
                return;
            }
            if (!decoded.facetOptionIds().equals(facetOpts)) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: facetOptionIds mismatch");
                return;
            }
            if (!decoded.resolvedFacetId().equals(resolvedFacetId)) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: resolvedFacetId mismatch");
                return;
            }
            if (decoded.facetDraftDeadline() != facetDraftDeadline) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: facetDraftDeadline mismatch");
                return;
            }
            // The encoded reroll state was available=true, price=5, used=false, so any one of
            // those three flipping during decode fails this single check.
            if (!decoded.anomalyRerollAvailable() || decoded.anomalyRerollPrice() != 5 || decoded.anomalyRerollUsed()) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: reroll state mismatch");
                return;
            }
            // Per-row facet vote sentinels.
            if (!"brecher_hyperspace_rifts:facet_steady_hand".equals(decoded.members().get(0).facetVoteChoiceId())) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: row[0].facetVoteChoiceId mismatch, got " + decoded.members().get(0).facetVoteChoiceId());
                return;
            }
            // Row 1 must decode to the WAITING sentinel rather than to an empty or null choice.
            if (!"WAITING".equals(decoded.members().get(1).facetVoteChoiceId())) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: row[1].facetVoteChoiceId expected WAITING, got " + decoded.members().get(1).facetVoteChoiceId());
                return;
            }

            // --- Resolved state (empty options, committed facet) ---
            BetweenStageStateS2CPacket resolvedPkt = new BetweenStageStateS2CPacket(
                    incursionId, 1, 3, 1200, rows,
                    List.of(), "brecher_hyperspace_rifts:facet_steady_hand", 0L,
                    List.of("brecher_hyperspace_rifts:facet_steady_hand"), 0,
                    List.of(), List.of()
            );
            // The resolved packet uses the shorter constructor, which has no reroll arguments, and
            // a separate buffer. Equality after decode therefore covers whatever values that
            // constructor fills in.
            class_2540 buf2 = new class_2540(Unpooled.buffer());
            resolvedPkt.write(buf2);
            BetweenStageStateS2CPacket resolvedDecoded = BetweenStageStateS2CPacket.read(buf2);
            // The resolved form has an empty option list and a committed facet, so together the
            // two cases cover both sides of the draft lifecycle in one test.
            if (!resolvedPkt.equals(resolvedDecoded)) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: resolved-state decoded != original");
                return;
            }
            // Checks the committed facet id itself, beyond equality, so the resolved value cannot
            // pass by matching on other fields.
            if (!"brecher_hyperspace_rifts:facet_steady_hand".equals(resolvedDecoded.resolvedFacetId())) {
                helper.method_35995("betweenStageStateWidenedRoundTrip: resolved resolvedFacetId mismatch");
                return;
            }
            Constants.LOG.info("[S22b-GAMETEST] betweenStageStateWidenedRoundTrip: OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("betweenStageStateWidenedRoundTrip threw: " + t);
        }
    }

    // ------------------------------------------------------------------
    //  FacetSession aggregation (no live world).
    // ------------------------------------------------------------------

    /**
     * {@link FacetSession#of(List)} heal-fraction aggregation for the lead-only
     * and party-wide cases, plus empty sessions and unknown facet ids.
     */
    public static void facetSessionAggregation(class_4516 helper) {
        try {
            // FacetSession.of takes plain string ids. The same two-facet session is queried once
            // in lead-only mode and once in party-wide mode.
            FacetSession session = FacetSession.of(List.of(
                    "brecher_hyperspace_rifts:facet_renewal",
                    "brecher_hyperspace_rifts:facet_field_medic"));
            float leadFrac = session.totalBetweenStageHealFraction(true);
            // A tolerance of 1e-3 absorbs float rounding when per-facet fractions are summed. The
            // expected totals for this pair are 0.25 lead-only and 0.08 party-wide.
            if (Math.abs(leadFrac - 0.25f) > 1e-3f) {
                helper.method_35995("facetSessionAggregation: expected lead-only heal 0.25, got " + leadFrac);
                return;
            }
            float partyFrac = session.totalBetweenStageHealFraction(false);
            if (Math.abs(partyFrac - 0.08f) > 1e-3f) {
                helper.method_35995("facetSessionAggregation: expected party-wide heal 0.08, got " + partyFrac);
                return;
            }
            // An empty list must aggregate to exactly 0 in both modes, so an exact != comparison
            // is used.
            FacetSession empty = FacetSession.of(List.of());
            if (empty.totalBetweenStageHealFraction(true) != 0f
                    || empty.totalBetweenStageHealFraction(false) != 0f) {
                helper.method_35995("facetSessionAggregation: empty session must return 0 for all heal fractions");
                return;
            }
            // An id unknown to the facet catalogue must contribute nothing, and building the
            // session must not throw.
            FacetSession withUnknown = FacetSession.of(List.of("brecher_hyperspace_rifts:facet_does_not_exist"));
            if (withUnknown.totalBetweenStageHealFraction(true) != 0f) {
                helper.method_35995("facetSessionAggregation: unknown facet id must be silently skipped");
                return;
            }
            Constants.LOG.info("[S22b-GAMETEST] facetSessionAggregation: OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetSessionAggregation threw: " + t);
        }
    }

    // ------------------------------------------------------------------
    //  E2E live incursion: draft → vote → commit → threading.
    // ------------------------------------------------------------------

    /**
     * Founds a real VOLATILE incursion, drives it to BETWEEN_STAGE via one
     * forced raid VICTORY, opens the facet draft via
     * {@code tickBetweenStageReveal}, posts a single {@link FacetVoteC2SPacket}
     * for the first menu entry under MAJORITY and asserts the commit. Then
     * casts a SURFACE {@link BetweenStageVoteC2SPacket} and asserts the
     * terminal {@code SURFACED} record keeps the committed facet.
     */
    public static void facetMajorityResolvesCorrectly(class_4516 helper) {
        // The server is captured before the try block, so the finally block can tear down even if
        // setup fails partway through.
        net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
        // The current heal port is saved first, because the test replaces it and the finally block
        // must put this exact consumer back.
        Consumer<net.minecraft.class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        // Stays null until liveStage returns, and tearDownLiveStage returns at once on null. A
        // failure while founding the incursion therefore skips teardown.
        java.util.UUID incursionId = null;
        try {
            // A 60-tick draft window is set. The vote below is expected to commit straight away
            // without waiting for this window to run out.
            GameTestRuntime.context(helper).overrides().facetDraftWindowTicks(60L);
            GameTestRuntime.context(helper).overrides().facetVoteMode(IncursionConfig.FacetVoteMode.MAJORITY);

            class_3222 founder = GameTestPlayers.create(helper);
            // Installs a do-nothing consumer, so whatever the runtime passes to the heal port
            // during the stage is ignored.
            GameTestRuntime.restoration().healPort(sp -> {});
            BrecherIncursionInstance inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            // The raid id comes from the persisted record, which liveStage populated by starting
            // the first stage.
            java.util.UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow()
                    .completeRaid(RaidOutcome.VICTORY, "test-majority-case1");
            // Guards the precondition: the draft and vote steps below are only meaningful from
            // BETWEEN_STAGE.
            if (BrecherIncursionData.get(server).get(incursionId).state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("facetMajorityResolvesCorrectly: expected BETWEEN_STAGE after victory");
                return;
            }
            // Passes a value 1,000,000 above method_8510's reading, a far-later argument for
            // tickBetweenStageReveal. Per the method's contract this opens the facet draft without
            // waiting in real time.
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);

            // Vote for the first entry of the live draft menu.
            List<class_2960> draftOpts = getDraftOptions(inst);
            // The menu is read from the live packet rather than hard-coded, so the test does not
            // depend on which facets the catalogue offers.
            if (draftOpts.isEmpty()) {
                helper.method_35995("facetMajorityResolvesCorrectly: facetOptionsThisDraft is empty");
                return;
            }
            class_2960 optA = draftOpts.get(0);
            // Goes through the real server packet handler, so the membership and draft checks in
            // that handler run just as they would for a client packet.
            RiftServerPacketHandlers.handleFacetVote(founder,
                    new FacetVoteC2SPacket(incursionId, optA.toString()));

            IncursionRecord committed = BrecherIncursionData.get(server).get(incursionId);
            // Only one player exists, so under MAJORITY the single vote is expected to commit the
            // facet at once. The record's activeFacets must then be exactly that one id.
            if (committed == null || !committed.activeFacets().equals(List.of(optA.toString()))) {
                helper.method_35995("facetMajorityResolvesCorrectly: expected committed facet " + optA
                        + ", got " + (committed == null ? "null" : committed.activeFacets()));
                return;
            }
            // A deadline of 0 is treated as disarmed. A resolved draft that kept its deadline
            // could fire the timeout and commit a second facet.
            if (inst.facetDraftDeadline() != 0L) {
                helper.method_35995("facetMajorityResolvesCorrectly: resolved draft left its timeout armed");
                return;
            }

            // Surface out through a real between-stage vote.
            RiftServerPacketHandlers.handleBetweenStageVote(founder,
                    new BetweenStageVoteC2SPacket(incursionId, "SURFACE"));
            // The record is re-read after the SURFACE vote, because each handler call writes a new
            // persisted state.
            IncursionRecord done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.SURFACED) {
                helper.method_35995("facetMajorityResolvesCorrectly: expected SURFACED after facet-commit + SURFACE vote, got "
                        + (done == null ? "null" : done.state()));
                return;
            }
            // Reaching the terminal SURFACED state must not wipe the committed facet from the
            // durable record.
            if (!done.activeFacets().equals(List.of(optA.toString()))) {
                helper.method_35995("facetMajorityResolvesCorrectly: terminal history lost committed facet "
                        + optA + ", got " + done.activeFacets());
                return;
            }

Constants.LOG.info("[S22b-GAMETEST] facetMajorityResolvesCorrectly: majority vote -> facet persisted -> SURFACE exit OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetMajorityResolvesCorrectly threw: " + t);
        } finally {
            // The restore steps run in this order on every exit path: heal port, then incursion
            // tuning overrides, then the live-incursion teardown.
            GameTestRuntime.restoration().healPort(prevHeal);
            GameTestRuntime.context(helper).overrides().clearIncursionTuning();
            // Forces any still-registered incursion to ABORTED, so that a failing assertion does
            // not leave a running stage behind.
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * The timeout fall-through: no votes, then {@code onFacetDraftTimeout()}
     * commits the first draft option under MAJORITY. Asserts the commit, the
     * disarmed timeout, and that a PUSH vote then advances into stage 2
     * carrying the facet.
     */
    public static void facetTimeoutAutoDefaultUnlocksPush(class_4516 helper) {
        net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
        Consumer<net.minecraft.class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        java.util.UUID incursionId = null;
        try {
            // 2-tick draft window keeps the timeout branch short.
            GameTestRuntime.context(helper).overrides().facetDraftWindowTicks(2L);
            GameTestRuntime.context(helper).overrides().facetVoteMode(IncursionConfig.FacetVoteMode.MAJORITY);

            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> {});
            BrecherIncursionInstance inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            // The same setup sequence as the majority test: found the incursion, force VICTORY,
            // then open the draft.
            java.util.UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow()
                    .completeRaid(RaidOutcome.VICTORY, "test-timeout-case5");
            if (BrecherIncursionData.get(server).get(incursionId).state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: expected BETWEEN_STAGE after victory");
                return;
            }
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);

            // The timeout is expected to commit the first draft option.
            var draftOpts = getDraftOptions(inst);
            if (draftOpts.isEmpty()) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: facetOptionsThisDraft is empty");
                return;
            }
            // Option 0 is captured before the timeout fires, because after resolution the packet's
            // option list can no longer be relied on to hold the menu.
            String expectedDefault = draftOpts.get(0).toString();

            // Fire the timeout resolver directly.
            inst.onFacetDraftTimeout();

            // With no votes cast, the MAJORITY timeout must commit exactly the first menu entry
            // and nothing else.
            IncursionRecord committed = BrecherIncursionData.get(server).get(incursionId);
            if (committed == null || !committed.activeFacets().equals(List.of(expectedDefault))) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: expected option 0 to commit, got "
                        + (committed == null ? "null" : committed.activeFacets()));
                return;
            }
            // The timeout path must disarm the deadline just as the vote path does.
            if (inst.facetDraftDeadline() != 0L) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: resolved draft left its timeout armed");
                return;
            }

            // With the facet committed, a PUSH vote advances to stage 2.
            RiftServerPacketHandlers.handleBetweenStageVote(founder,
                    new BetweenStageVoteC2SPacket(incursionId, "PUSH"));
            IncursionRecord advanced = BrecherIncursionData.get(server).get(incursionId);
            // Stages are zero-based here: after one PUSH from the first stage, the record must be
            // STAGE_ACTIVE with currentStage 1, which the message calls stage 2.
            if (advanced == null || advanced.state() != IncursionState.STAGE_ACTIVE
                    || advanced.currentStage() != 1) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: expected stage 2 after timeout + PUSH vote, got "
                        + (advanced == null ? "null" : advanced.state() + " stage=" + advanced.currentStage()));
                return;
            }
            // The committed facet must carry over into the next stage's record.
            if (!advanced.activeFacets().equals(List.of(expectedDefault))) {
                helper.method_35995("facetTimeoutAutoDefaultUnlocksPush: committed facet did not survive PUSH: "
                        + advanced.activeFacets());
                return;
            }

Constants.LOG.info("[S22b-GAMETEST] facetTimeoutAutoDefaultUnlocksPush: timeout autoDefaultFacet -> PUSH unlocked -> stage 2 OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetTimeoutAutoDefaultUnlocksPush threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            GameTestRuntime.context(helper).overrides().clearIncursionTuning();
            // After a successful PUSH the incursion is still live, so this teardown is what aborts
            // the stage 2 raid.
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * A terminal {@code SURFACED} exit retains the committed-facet history on
     * {@link IncursionRecord#activeFacets()} while clearing the retained live
     * instance's active facets and registration. In-session facet state
     * evaporates; durable terminal history does not.
     */
    public static void facetEvaporatesOnTerminalSurfaced(class_4516 helper) {
        net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
        Consumer<net.minecraft.class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        java.util.UUID incursionId = null;
        try {
            // Shorten the draft window.
            GameTestRuntime.context(helper).overrides().facetDraftWindowTicks(2L);
            GameTestRuntime.context(helper).overrides().facetVoteMode(IncursionConfig.FacetVoteMode.MAJORITY);

            class_3222 founder = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> {});
            BrecherIncursionInstance inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            java.util.UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow()
                    .completeRaid(RaidOutcome.VICTORY, "test-evaporation");
            if (BrecherIncursionData.get(server).get(incursionId).state() != IncursionState.BETWEEN_STAGE) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: expected BETWEEN_STAGE");
                return;
            }
            // Opens the draft exactly as the other live tests do.
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);

            // Capture the live option so the assertion is not coupled to the
            // current built-in catalogue.
            var draftOpts = getDraftOptions(inst);
            if (draftOpts.isEmpty()) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: facetOptionsThisDraft is empty");
                return;
            }
            // Stored as a string, because activeFacets compares against string ids.
            String expectedDefault = draftOpts.get(0).toString();

            // Commit the facet via the timeout branch.
            inst.onFacetDraftTimeout();
            // The timeout branch commits the facet here, so no packet round-trip or vote count is
            // involved.
            IncursionRecord committed = BrecherIncursionData.get(server).get(incursionId);
            if (committed == null || !committed.activeFacets().equals(List.of(expectedDefault))) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: expected option 0 to commit, got "
                        + (committed == null ? "null" : committed.activeFacets()));
                return;
            }

            // Walk out through the SURFACE vote.
            RiftServerPacketHandlers.handleBetweenStageVote(founder,
                    new BetweenStageVoteC2SPacket(incursionId, "SURFACE"));
            // The SURFACE vote is sent through the handler, which drives the terminal transition.
            IncursionRecord done = BrecherIncursionData.get(server).get(incursionId);
            if (done == null || done.state() != IncursionState.SURFACED) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: expected SURFACED, got "
                        + (done == null ? "null" : done.state()));
                return;
            }
            if (!done.activeFacets().equals(List.of(expectedDefault))) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: terminal record lost facet history: "
                        + done.activeFacets());
                return;
            }
            // Live facet state, not durable facet history, evaporates.
            if (!inst.activeFacetIds().isEmpty()) {
                // After SURFACED, the in-memory instance kept in inst must report no active
                // facets, even though the record still lists one.
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: retained instance still has active facets: "
                        + inst.activeFacetIds());
                return;
            }
            // The terminal instance must also be gone from the runtime registry. For the same
            // reason, tearDownLiveStage finds nothing registered and does no cleanup after this
            // test.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                helper.method_35995("facetEvaporatesOnTerminalSurfaced: terminal instance remains registered");
                return;
            }

            Constants.LOG.info("[S22b-GAMETEST] facetEvaporatesOnTerminalSurfaced: history persisted; live effects cleared post-SURFACED OK");
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("facetEvaporatesOnTerminalSurfaced threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            GameTestRuntime.context(helper).overrides().clearIncursionTuning();
            // Runs on every path. When the surface succeeded, its registry check skips the whole
            // cleanup.
            tearDownLiveStage(server, incursionId);
        }
    }

    /**
     * Paid anomaly reroll authority. Every rejection (disabled system,
     * insufficient Dust, outsider, planner failure, already used) leaves state
     * and inventory untouched; only the first valid 5-Dust purchase pays, and
     * its reroll count is persisted.
     */
    @SuppressWarnings("unchecked")
    public static void paidAnomalyRerollAuthority(class_4516 helper) {
        // The server and the overrides handle are captured before the try block, because the
        // finally block resets the anomaly override through the same handle.
        net.minecraft.server.MinecraftServer server = helper.method_35943().method_8503();
        Consumer<net.minecraft.class_3222> prevHeal = GameTestRuntime.restoration().healPort();
        RuntimeOverrides overrides = GameTestRuntime.context(helper).overrides();
        java.util.UUID incursionId = null;
        try {
            // Three players create three roles: founder and competitor become party members, and
            // outsider is never added, so the NOT_PARTICIPANT case can be tested.
            class_3222 founder = GameTestPlayers.create(helper);
            class_3222 competitor = GameTestPlayers.create(helper);
            class_3222 outsider = GameTestPlayers.create(helper);
            GameTestRuntime.restoration().healPort(sp -> {});
            // Unlike the other live tests, this one sets no draft-window or vote-mode overrides.
            // The facet is resolved directly through reflection below.
            BrecherIncursionInstance inst = liveStage(helper, founder, RiftTier.VOLATILE);
            incursionId = inst.incursionId();

            java.util.UUID raidId = BrecherIncursionData.get(server).get(incursionId).currentRaidId();
            GameTestRuntime.raid(raidId).orElseThrow()
                    .completeRaid(RaidOutcome.VICTORY, "test-paid-anomaly-reroll");
            // The reveal is ticked forward so the instance is in its between-stage phase before
            // the party and the facet are changed.
            inst.tickBetweenStageReveal(server.method_30002().method_8510() + 1_000_000L);

            // Add the competitor as a second participant and resolve Thrifty
            // so a 5-Dust reroll is offered.
            var partyField = BrecherIncursionInstance.class.getDeclaredField("party");
            // party and resolveFacet are private, so reflection is needed. If either is renamed, a
            // NoSuchFieldException or NoSuchMethodException is caught by the outer catch and
            // reported as a test failure.
            partyField.setAccessible(true);
            Map<java.util.UUID, IncursionRecord.PartyMember> party =
                    (Map<java.util.UUID, IncursionRecord.PartyMember>) partyField.get(inst);
            // The competitor is put straight into the live party map, skipping any join flow, so
            // it counts as a participant for the reroll checks.
            party.put(competitor.method_5667(),
                    new IncursionRecord.PartyMember(
                            competitor.method_5667(), 0.0f, 1));
            var resolve = BrecherIncursionInstance.class.getDeclaredMethod(
                    "resolveFacet", class_2960.class);
            resolve.setAccessible(true);
            // Resolving FACET_THRIFTY is what makes the between-stage snapshot advertise a reroll
            // at a price of 5, as checked below.
            resolve.invoke(inst, net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRegistry.FACET_THRIFTY);

            // The founder's UUID is passed, so the snapshot is built for a real party member.
            BetweenStageStateS2CPacket snapshot = inst.buildBetweenStagePacket(founder.method_5667());
            if (!snapshot.anomalyRerollAvailable() || snapshot.anomalyRerollPrice() != 5) {
                helper.method_35995("paidAnomalyRerollAuthority: newly resolved Thrifty did not expose a 5-Dust reroll");
                return;
            }

            var dust = net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries.RIFT_DUST.get();
            // Inventories are cleared first, so each method_18861 count below reflects only the
            // Dust granted here.
            founder.method_31548().method_5448();
            competitor.method_31548().method_5448();
            outsider.method_31548().method_5448();
            // Starting balances: founder 4 (one short of the price of 5), competitor 5 and
            // outsider 5. The founder later receives a fifth Dust for the successful purchase.
            founder.method_31548().method_7394(new net.minecraft.class_1799(dust, 4));
            competitor.method_31548().method_7394(new net.minecraft.class_1799(dust, 5));
            outsider.method_31548().method_7394(new net.minecraft.class_1799(dust, 5));

            // With the anomaly system off, the snapshot must not advertise a reroll. The
            // competitor's purchase must return NOT_AVAILABLE, leave the 5 Dust in place and leave
            // the upcoming stage's reroll count at 0.
            overrides.anomalySystem(false);
            if (inst.buildBetweenStagePacket(founder.method_5667()).anomalyRerollAvailable()
                    || inst.purchaseUpcomingAnomalyReroll(competitor)
                    != BrecherIncursionInstance.AnomalyRerollResult.NOT_AVAILABLE
                    || competitor.method_31548().method_18861(dust) != 5
                    || inst.stageRerollCount(1) != 0) {
                helper.method_35995("paidAnomalyRerollAuthority: disabled anomaly system advertised or charged for a reroll");
                return;
            }
            // Turned back on, so each later rejection is caused by its own condition and not by
            // the disabled system.
            overrides.anomalySystem(true);

            // The founder holds 4 and the price is 5, so the result is INSUFFICIENT_DUST with the
            // 4 Dust untouched and the count still 0.
            if (inst.purchaseUpcomingAnomalyReroll(founder)
                            != BrecherIncursionInstance.AnomalyRerollResult.INSUFFICIENT_DUST
                    || inst.stageRerollCount(1) != 0
                    || founder.method_31548().method_18861(dust) != 4) {
                helper.method_35995("paidAnomalyRerollAuthority: insufficient-funds request mutated state or inventory");
                return;
            }
            // The outsider can afford the reroll but is not in the party, so the result is
            // NOT_PARTICIPANT with its 5 Dust kept.
            if (inst.purchaseUpcomingAnomalyReroll(outsider)
                            != BrecherIncursionInstance.AnomalyRerollResult.NOT_PARTICIPANT
                    || outsider.method_31548().method_18861(dust) != 5) {
                helper.method_35995("paidAnomalyRerollAuthority: outsider request was not a no-charge rejection");
                return;
            }
            try {
                // Forces the stage planner to fail, so a purchase that would otherwise succeed
                // returns PLAN_FAILED. The competitor must keep 5 Dust and the count must stay 0,
                // which shows payment happens only after planning succeeds.
                GameTestRuntime.onlyOverrides().forceStagePlanFailure(true);
                if (inst.purchaseUpcomingAnomalyReroll(competitor)
                                != BrecherIncursionInstance.AnomalyRerollResult.PLAN_FAILED
                        || competitor.method_31548().method_18861(dust) != 5
                        || inst.stageRerollCount(1) != 0) {
                    helper.method_35995("paidAnomalyRerollAuthority: planner failure charged or consumed the reroll");
                    return;
                }
            } finally {
                // The nested finally clears the forced failure even when the check above returns
                // early, so later purchases and other tests are not left failing.
                GameTestRuntime.onlyOverrides().forceStagePlanFailure(false);
            }

            // One more Dust brings the founder from 4 to exactly 5. A SUCCESS must spend all of
            // it, leaving 0, and raise stageRerollCount(1) to 1.
            founder.method_31548().method_7394(new net.minecraft.class_1799(dust, 1));
            if (inst.purchaseUpcomingAnomalyReroll(founder)
                            != BrecherIncursionInstance.AnomalyRerollResult.SUCCESS
                    || founder.method_31548().method_18861(dust) != 0
                    || inst.stageRerollCount(1) != 1) {
                helper.method_35995("paidAnomalyRerollAuthority: first valid request did not pay and commit exactly once");
                return;
            }

            // A later request after the shared reroll is used is rejected without charge.
            if (inst.purchaseUpcomingAnomalyReroll(competitor)
                            != BrecherIncursionInstance.AnomalyRerollResult.ALREADY_USED
                    || competitor.method_31548().method_18861(dust) != 5) {
                // The reroll is shared by the party: once the founder's purchase commits, the
                // competitor gets ALREADY_USED and keeps all 5 Dust.
                helper.method_35995("paidAnomalyRerollAuthority: competing request paid after the shared reroll committed");
                return;
            }

            // Reads the persisted record instead of the instance, to show that the commit reached
            // storage.
            IncursionRecord persisted = BrecherIncursionData.get(server).get(incursionId);
            // The only entry expected is stage 1 with count 1. A second charge, or an entry under
            // another stage, would make the map unequal.
            if (persisted == null
                    || !Map.of(1, 1).equals(persisted.stageRerollCounts())) {
                helper.method_35995("paidAnomalyRerollAuthority: committed reroll count was not persisted");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("paidAnomalyRerollAuthority threw: " + t);
        } finally {
            GameTestRuntime.restoration().healPort(prevHeal);
            // null clears the anomaly override instead of pinning it to true or false for later
            // tests.
            overrides.anomalySystem(null);
            tearDownLiveStage(server, incursionId);
        }
    }

    // ------------------------------------------------------------------
    //  Helpers
    // ------------------------------------------------------------------

    /** Founds an incursion of the given tier and starts its first stage. */
    static BrecherIncursionInstance liveStage(class_4516 helper, class_3222 founder, RiftTier tier) {
        // The incursion is founded in the helper's own level, so raid regions and entities fall
        // inside the GameTest's world.
        class_3218 raidLevel = helper.method_35943();
        // A random incursion id is passed with each call, so repeated or parallel tests do not
        // share records. 11L is a fixed argument to begin.
        Optional<BrecherIncursionInstance> opt = GameTestRuntime.context()
                .incursionFactory().begin(raidLevel, java.util.UUID.randomUUID(), tier, 11L, founder);
        // An empty result from begin throws an IllegalStateException naming the tier, which the
        // caller's catch reports.
        BrecherIncursionInstance inst = opt.orElseThrow(() ->
                new IllegalStateException("begin() empty for " + tier));
        // Starting the first stage is what gives the persisted record a currentRaidId. The callers
        // read that id straight after this returns, to force their raid outcome.
        inst.startFirstStage();
        return inst;
    }

    /** Reads the current facet draft menu through the between-stage packet. */
    private static java.util.List<class_2960> getDraftOptions(BrecherIncursionInstance inst) {
        // The incursion's own id is the UUID argument here, and only the facetOptionIds list from
        // the resulting snapshot is used.
        BetweenStageStateS2CPacket pkt = inst.buildBetweenStagePacket(inst.incursionId());
        // Each id string is converted with method_12829, and null results are filtered out.
        // Callers' isEmpty checks therefore catch both an empty menu and a menu with no
        // convertible ids.
        return pkt.facetOptionIds().stream()
                .map(class_2960::method_12829)
                .filter(rl -> rl != null)
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Best-effort per-test cleanup for a still-registered incursion:
     *
     * <ul>
     *   <li>Discard every {@link PokemonEntity} in the raid bound.</li>
     *   <li>Complete the raid {@code ABORTED}.</li>
     *   <li>Force the incursion into the terminal {@code ABORTED} state.</li>
     * </ul>
     */
    static void tearDownLiveStage(net.minecraft.server.MinecraftServer server, java.util.UUID incursionId) {
        // A null id means founding never completed, so there is nothing to clean up.
        if (incursionId == null) return;
        try {
            // Cleanup runs only while the incursion is still registered. An incursion that already
            // reached a terminal state and left the registry is left alone.
            if (GameTestRuntime.incursion(incursionId).isPresent()) {
                IncursionRecord rec = BrecherIncursionData.get(server).get(incursionId);
                // A missing record or a missing raid id skips the entity and raid steps, but the
                // forced terminal transition below still runs.
                java.util.UUID raidId = rec == null ? null : rec.currentRaidId();
                if (raidId != null) {
                    try {
                        // Entities are gathered only inside the raid region's bound, so
                        // PokemonEntity instances elsewhere in the level are not touched.
                        GameTestRuntime.regions().get(raidId).ifPresent(region -> {
                            net.minecraft.class_238 bound = region.bound();
                            server.method_30002()
                                    .method_18467(PokemonEntity.class, bound)
                                    .forEach(entity -> {
                                        // Each entity is wrapped in its own try, so one throwing
                                        // entity does not stop method_31472 from being called on
                                        // the rest.
                                        try {
                                            entity.method_31472();
                                        } catch (Throwable ignored) { /* best-effort */ }
                                    });
                        });
                    } catch (Throwable ignored) { /* best-effort */ }
                    // The raid is completed as ABORTED before the incursion is forced terminal.
                    // Both steps look up their target by id and do nothing if it is not found.
                    GameTestRuntime.raid(raidId)
                            .ifPresent(r -> r.completeRaid(RaidOutcome.ABORTED, "facet-test-teardown"));
                }
                GameTestRuntime.incursion(incursionId).ifPresent(inst -> {
                    // Force the retained instance into ABORTED through its
                    // private terminal transition.
                    try {
                        // enterTerminal is private and is found by name with an IncursionState
                        // parameter. If it is renamed, the lookup throws, the throw is swallowed,
                        // and the instance stays as it was.
                        var m = inst.getClass().getDeclaredMethod("enterTerminal", IncursionState.class);
                        m.setAccessible(true);
                        m.invoke(inst, IncursionState.ABORTED);
                    } catch (Throwable ignored) { /* best-effort */ }
                });
            }
        } catch (Throwable ignored) { /* best-effort */ }
        // No-op registry probe; failures are ignored.
        try {
            GameTestRuntime.incursion(incursionId).ifPresent(inst -> { });
        } catch (Throwable ignored) { /* best-effort */ }
    }
}
