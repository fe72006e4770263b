package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionRewardBundle;
import net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterOutcomeRecord;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterRunRecord;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.IncursionRegistry;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;
import net.galvalor.brecher_hyperspace_rifts.util.GlobalSavedDataHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide store of incursion records. Keyed by incursionId
 * so lookups during reconcile and live ticks are O(1).
 */
public final class BrecherIncursionData extends class_18 {

    public static final String KEY = "brecher_hyperspace_rifts_incursions";
    /** Current data schema version. */
    private static final int DATA_VERSION = 5;

    /**
     * One entry per incursionId, and upsert replaces any existing entry. HashMap order is
     * unspecified, so the saved list, snapshot and findByRift follow no fixed order.
     */
    private final Map<UUID, IncursionRecord> records = new HashMap<>();

    public static BrecherIncursionData get(MinecraftServer server) {
        return GlobalSavedDataHelper.get(
            server, KEY, BrecherIncursionData::new, BrecherIncursionData::load);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("version", DATA_VERSION);
        class_2499 list = new class_2499();
        for (IncursionRecord r : records.values()) {
            class_2487 rt = new class_2487();
            rt.method_10582("incursionId", r.incursionId().toString());
            rt.method_10582("riftId", r.riftId().toString());
            rt.method_10544("seed", r.seed());
            rt.method_10582("tier", r.tier().id());
            rt.method_10582("state", r.state().id());
            rt.method_10569("currentStage", r.currentStage());
            rt.method_10569("stageCount", r.stageCount());
            rt.method_10544("decisionDeadline", r.decisionDeadline());
            rt.method_10544("stageDeadline", r.stageDeadline());
            if (r.currentRaidId() != null) {
                rt.method_10582("currentRaidId", r.currentRaidId().toString());
            }
            rt.method_10556("swept", r.swept());
            rt.method_10544("idleDeadline", r.idleDeadline());
            // Party founder; omitted when absent.
            if (r.founderId() != null) {
                rt.method_10582("founderId", r.founderId().toString());
            }

            // Party roster: player id, boss HP at join, lives remaining.
            class_2499 partyList = new class_2499();
            for (IncursionRecord.PartyMember m : r.party()) {
                class_2487 e = new class_2487();
                e.method_10582("playerId", m.playerId().toString());
                e.method_10548("bossHpAtJoin", m.bossHpAtJoin());
                e.method_10569("livesRemaining", m.livesRemaining());
                partyList.add(e);
            }
            rt.method_10566("party", partyList);

            class_2499 facetList = new class_2499();
            for (String facet : r.activeFacets()) {
                facetList.add(class_2519.method_23256(facet));
            }
            rt.method_10566("activeFacets", facetList);

            // Reward banks; the banked item list is always written empty.
            rt.method_10544("bankedDust", r.bankedRewards().dust());
            rt.method_10566("bankedItems", new class_2499());
            rt.method_10544("pendingDust", r.pendingRewards().dust());

            // Vote state.
            class_2499 voteList = new class_2499();
            for (var entry : r.voteState().entrySet()) {
                class_2487 v = new class_2487();
                v.method_10582("uuid", entry.getKey().toString());
                v.method_10582("vote", entry.getValue().name());
                voteList.add(v);
            }
            rt.method_10566("voteState", voteList);

            // Reroll ledger: per-stage counts, sorted by stage index.
            class_2499 rerollList = new class_2499();
            // Sorting gives the saved list a stable order, which the load side keeps by using a
            // LinkedHashMap.
            r.stageRerollCounts().entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    class_2487 c = new class_2487();
                    c.method_10569("stageIndex", e.getKey());
                    c.method_10569("count", e.getValue());
                    rerollList.add(c);
                });
            rt.method_10566("stageRerollCounts", rerollList);

            // Boss sequence species ids; the load-side parse is count-agnostic.
            class_2499 sequenceList = new class_2499();
            for (var species : r.bossSequence().species()) {
                sequenceList.add(class_2519.method_23256(species.toString()));
            }
            rt.method_10566("bossSequence", sequenceList);

            list.add(rt);
        }
        tag.method_10566("incursions", list);
        return tag;
    }

    public static BrecherIncursionData load(class_2487 tag, class_7225.class_7874 provider) {
        int version = tag.method_10550("version");
        // Any version below DATA_VERSION goes through migrate. A newer version is loaded as is,
        // without any check.
        if (version < DATA_VERSION) {
            migrate(tag, version);
        }
        return loadCurrent(tag, provider);
    }

    private static void migrate(class_2487 tag, int fromVersion) {
        // Reserved for schema migrations; none currently rewrite data.
    }

    private static BrecherIncursionData loadCurrent(class_2487 tag, class_7225.class_7874 provider) {
        BrecherIncursionData data = new BrecherIncursionData();
        class_2499 list = tag.method_10554("incursions", 10);
        for (int i = 0; i < list.size(); i++) {
            // Per-record isolation: one malformed record must not abort the
            // whole deserialization; skip and log it instead.
            try {
                IncursionRecord record = loadRecord(list.method_10602(i));
                data.records.put(record.incursionId(), record);
            } catch (RuntimeException malformed) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                    "[S12] skipping malformed incursion record at index {}", i, malformed);
            }
        }
        return data;
    }

    /**
     * Parse one incursion record; throws on malformed data.
     */
    private static IncursionRecord loadRecord(class_2487 rt) {
        UUID incursionId = UUID.fromString(rt.method_10558("incursionId"));
        UUID riftId = UUID.fromString(rt.method_10558("riftId"));
        long seed = rt.method_10537("seed");
        RiftTier tier = RiftTier.byId(rt.method_10558("tier"));
        IncursionState state = IncursionState.byId(rt.method_10558("state"));
        int currentStage = rt.method_10550("currentStage");
        int stageCount = rt.method_10550("stageCount");
        long decisionDeadline = rt.method_10537("decisionDeadline");
        long stageDeadline = rt.method_10537("stageDeadline");
        // currentRaidId is written only when set, so an absent key loads as null.
        UUID currentRaidId = rt.method_10545("currentRaidId") ? UUID.fromString(rt.method_10558("currentRaidId")) : null;
        boolean swept = rt.method_10577("swept");
        long idleDeadline = rt.method_10537("idleDeadline");

        class_2499 partyList = rt.method_10554("party", 10);
        List<IncursionRecord.PartyMember> party = new ArrayList<>(partyList.size());
        for (int i = 0; i < partyList.size(); i++) {
            class_2487 e = partyList.method_10602(i);
            party.add(new IncursionRecord.PartyMember(
                UUID.fromString(e.method_10558("playerId")),
                e.method_10583("bossHpAtJoin"),
                e.method_10550("livesRemaining")
            ));
        }

        class_2499 facetList = rt.method_10554("activeFacets", 8);
        List<String> activeFacets = new ArrayList<>(facetList.size());
        for (int i = 0; i < facetList.size(); i++) {
            activeFacets.add(facetList.method_10608(i));
        }


        IncursionRecord.BankedRewards bankedRewards = new IncursionRecord.BankedRewards(
            rt.method_10537("bankedDust"));
        IncursionRecord.PendingRewards pendingRewards = new IncursionRecord.PendingRewards(
            rt.method_10537("pendingDust"));

        class_2499 voteList = rt.method_10554("voteState", 10);
        Map<UUID, IncursionRecord.VoteChoice> voteState = new LinkedHashMap<>(voteList.size());
        for (int i = 0; i < voteList.size(); i++) {
            class_2487 v = voteList.method_10602(i);
            // Votes are stored by enum name, so renaming a VoteChoice constant makes valueOf throw
            // and the whole record is skipped at load.
            voteState.put(
                UUID.fromString(v.method_10558("uuid")),
                IncursionRecord.VoteChoice.valueOf(v.method_10558("vote")));
        }


        // Reroll ledger.
        class_2499 rerollList = rt.method_10554("stageRerollCounts", 10);
        Map<Integer, Integer> stageRerollCounts = new LinkedHashMap<>(rerollList.size());
        for (int i = 0; i < rerollList.size(); i++) {
            class_2487 c = rerollList.method_10602(i);
            // If a stageIndex appears twice, the later count wins.
            int stageIndex = c.method_10550("stageIndex");
            int count = c.method_10550("count");
            // Defensive at the I/O edge: drop nonsense rather than guard every
            // read site in the runtime.
            if (stageIndex >= 0 && count > 0) stageRerollCounts.put(stageIndex, count);
        }

        // Boss sequence; an absent key loads as an empty sequence.
        class_2499 sequenceList = rt.method_10554("bossSequence", 8);
        java.util.List<net.minecraft.class_2960> bossSequence = new ArrayList<>(sequenceList.size());
        for (int i = 0; i < sequenceList.size(); i++) {
            bossSequence.add(net.minecraft.class_2960.method_60654(sequenceList.method_10608(i)));
        }

        // An absent founder falls back to the first party member.
        UUID founderId = rt.method_10545("founderId")
            ? UUID.fromString(rt.method_10558("founderId"))
            : (party.isEmpty() ? null : party.getFirst().playerId());

        return new IncursionRecord(
            incursionId, riftId, seed, tier, state,
            currentStage, stageCount, party, activeFacets,
            bankedRewards, pendingRewards,
            decisionDeadline, stageDeadline, voteState,
            currentRaidId, swept, founderId,
            idleDeadline, stageRerollCounts,
            new net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence(bossSequence));
    }

    public void upsert(IncursionRecord record) {
        records.put(record.incursionId(), record);
        method_80();
    }

    public void remove(UUID incursionId) {
        records.remove(incursionId);
        method_80();
    }

    @Nullable
    public IncursionRecord get(UUID incursionId) {
        return records.get(incursionId);
    }

    /** Immutable snapshot of every record. */
    public Collection<IncursionRecord> snapshot() {
        return List.copyOf(records.values());
    }

    /**
     * Returns the first match in map order, terminal or not. When several records share a rift,
     * which one is returned is unspecified.
     */
    public Optional<IncursionRecord> findByRift(UUID riftId) {
        for (IncursionRecord r : records.values()) {
            if (riftId.equals(r.riftId())) return Optional.of(r);
        }
        return Optional.empty();
    }

    /**
     * Returns true when a non-terminal, unswept incursion exists for the
     * given rift.
     */
    public boolean hasLiveIncursion(UUID riftId, MinecraftServer server) {
        for (IncursionRecord r : records.values()) {
            if (riftId.equals(r.riftId()) && !r.state().isTerminal() && !r.swept()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-tick deadline check over every record: between-stage decision and
     * facet-draft timeouts, the between-stage reveal, the stage countdown and
     * timeout, and the idle-lobby timeout. Records without firing deadlines
     * stay untouched.
     */
    public void tickDeadlines(MinecraftServer server) {
        // Skips the runtime lookup entirely when no records exist.
        if (records.isEmpty()) return;
        IncursionRegistry live = ServerRuntimeContexts.require(server).incursions();
        long now = server.method_30002().method_8510();
        // Iterating a copy of the keys keeps the loop valid if a timeout callback adds or removes
        // records. The null check skips ids removed earlier in the same pass.
        for (UUID id : List.copyOf(records.keySet())) {
            IncursionRecord r = records.get(id);
            if (r == null) continue;
            if (r.state() == IncursionState.BETWEEN_STAGE) {
                // Without a live instance the record is left untouched this tick, whatever its
                // deadlines say.
                var inst = live.byId(r.incursionId()).orElse(null);
                if (inst == null) continue;
                // A positive decisionDeadline marks an open decision window; 0 means none. Once it
                // has passed, only the decision timeout fires. The facet-draft deadline is checked
                // only while the decision window is still open.
                if (r.decisionDeadline() > 0) {
                    if (now >= r.decisionDeadline()) {
                        inst.onDecisionTimeout();
                    } else if (inst.facetDraftDeadline() > 0L
                        && now >= inst.facetDraftDeadline()) {
                        inst.onFacetDraftTimeout();
                    }
                } else {
                    // No decision window yet: advance the between-stage reveal.
                    inst.tickBetweenStageReveal(now);
                }
                continue;
            }
            // A STAGE_ACTIVE record with no stage deadline falls through to the IDLE check and is
            // left alone. Before the deadline, the countdown is ticked on every call.
            if (r.state() == IncursionState.STAGE_ACTIVE && r.stageDeadline() > 0) {
                if (now >= r.stageDeadline()) {
                    live.byId(r.incursionId()).ifPresent(inst ->
                        inst.onStageTimeout());
                } else {
                    live.byId(r.incursionId()).ifPresent(inst ->
                        inst.tickStageCountdown(now));
                }
                continue;
            }
            // An IDLE lobby past its deadline times out.
            if (r.state() == IncursionState.IDLE
                && r.idleDeadline() > 0
                && now >= r.idleDeadline()) {
                live.byId(r.incursionId()).ifPresent(inst -> inst.onLobbyTimeout());
            }
        }
    }

    /**
     * Boot-time reconcile. Every record that is neither terminal nor swept
     * is closed in telemetry as an aborted run and then crash-swept via
     * {@link #sweepEntry}; afterwards every terminal record is pruned.
     */
    public void reconcile(net.minecraft.class_3218 overworld) {
        MinecraftServer server = overworld.method_8503();
        long gameTime = overworld.method_8510();
        final ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        final java.util.function.Consumer<RestoreRequest> restoreConsumer =
            req -> runtime.restoration().queuePort().queue(req.playerId());
        final java.util.function.Consumer<PayoutRequest> payoutConsumer =
            req -> runtime.rewards().queue(req.incursionId(), -1, req.playerId(), req.bundle());
        final java.util.function.BiConsumer<UUID, net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState> riftHook =
            runtime.rifts()::writeState;

        // Iterates a copy of the keys because sweepEntry upserts into records during the loop.
        for (UUID id : List.copyOf(records.keySet())) {
            IncursionRecord r = records.get(id);
            if (r == null) continue;
            // Terminal or already-swept records need no sweep.
            if (r.state().isTerminal() || r.swept()) continue;
            // Close the interrupted run in telemetry; a failure here must not
            // stop the sweep.
            try {
                EncounterRunRecord recovered =
                    recoveredRunRecord(r, gameTime, System.currentTimeMillis());
                if (recovered != null) {
                    ServerRuntimeContexts.require(server).telemetry().run(recovered);
                }
            } catch (Throwable t) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                    "[RIFT-BALANCE] crash-recovery telemetry failed for incursion {} (continuing sweep)",
                    r.incursionId(), t);
            }
            // Telemetry is built before sweepEntry because the sweep upserts the record as WIPED
            // and swept, after which recoveredRunRecord returns null.
            sweepEntry(r, gameTime, restoreConsumer, payoutConsumer, riftHook);
        }
        // Prune every terminal record so the save file does not grow
        // unboundedly across server lifecycles.
        int pruned = 0;
        // Runs after the sweep, so records the sweep just rewrote are judged by their new WIPED
        // state.
        for (UUID id : List.copyOf(records.keySet())) {
            IncursionRecord r = records.get(id);
            if (r != null && r.state().isTerminal()) {
                records.remove(id);
                pruned++;
            }
        }
        // Swept records already went through upsert; this call covers the removals.
        if (pruned > 0) {
            method_80();
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.info(
                "[T14] pruned {} terminal incursion records at reconcile", pruned);
        }
    }

    /** Request to restore a player. */
    public record RestoreRequest(UUID playerId) {}
    /** Request to enqueue a reward payout. */
    public record PayoutRequest(UUID incursionId, UUID playerId,
                                IncursionRewardBundle bundle) {}

    /**
     * Drives a single in-flight incursion record through the crash sweep:
     * queue a restore for each party member, enqueue each member's dust
     * payout, mark the rift {@code DECAYED}, and upsert the record as
     * {@code WIPED} and swept. All side effects go through the given
     * consumers. The final upsert runs in {@code finally}, so it lands even
     * when a step throws.
     */
    public void sweepEntry(IncursionRecord r, long gameTime,
                           java.util.function.Consumer<RestoreRequest> restoreConsumer,
                           java.util.function.Consumer<PayoutRequest> payoutConsumer,
                           java.util.function.BiConsumer<UUID, net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState> riftWriter) {
        // Captured before the try so the final log line always has it.
        net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState priorState =
            r.state();
        try {
            // Queue restore for each party member; one failure does not
            // stop the rest.
            for (IncursionRecord.PartyMember m : r.party()) {
                try {
                    restoreConsumer.accept(new RestoreRequest(m.playerId()));
                } catch (Throwable t) {
                    net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                        "[S12-SWEEP] restore queue failed for member {} in incursion {} (continuing)",
                        m.playerId(), r.incursionId(), t);
                }
            }

            // Split the wiped dust (at least the tier's wipe floor) evenly
            // across the party; the remainder goes to the founder, or to the
            // first member when the founder is not in the party.
            IncursionRecord.TerminalDustPolicy crashPolicy =
                IncursionRecord.terminalPolicyFor(
                    net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.WIPED,
                    r.pendingRewards().dust(),
                    r.bankedRewards().dust());
            // Worked split: sweptTotal 10 over 3 members gives perMember 3 and remainder 1. The
            // remainder target gets 4 and the others 3, summing to 10. The max means the party
            // shares at least wipeFloor even when the policy leaves less banked.
            long sweptTotal = Math.max(crashPolicy.finalBankedDust(),
                net.galvalor.brecher_hyperspace_rifts.rifts.RewardEconomy
                    .wipeFloor(r.tier()));
            int partySize = r.party().size();
            // An empty party gives zero for both values and a null remainder target, and the
            // payout loop does not run, so nobody is paid.
            long perMember = partySize == 0 ? 0L : sweptTotal / partySize;
            long remainder = partySize == 0 ? 0L : sweptTotal % partySize;
            UUID founderId = r.founderId();
            // A null founderId never matches the filter, so the remainder then goes to the first
            // member as well.
            UUID remainderTarget = r.party().stream()
                .map(IncursionRecord.PartyMember::playerId)
                .filter(id -> id.equals(founderId))
                .findFirst()
                .orElse(partySize == 0 ? null : r.party().getFirst().playerId());

            for (IncursionRecord.PartyMember m : r.party()) {
                try {
                    // Payouts are made per party entry, so a player id listed twice is paid twice.
                    // If that id is the remainder target, it also gets the remainder twice.
                    long memberDust = perMember
                        + (m.playerId().equals(remainderTarget) ? remainder : 0L);
                    payoutConsumer.accept(new PayoutRequest(
                        r.incursionId(), m.playerId(),
                        new IncursionRewardBundle(memberDust, 0, List.of())));
                } catch (Throwable t) {
                    net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                        "[S26-SWEEP] payout enqueue failed for member {} in incursion {} (continuing)",
                        m.playerId(), r.incursionId(), t);
                }
            }

            // Rebuild as a WIPED, swept record with the crash-wipe dust
            // policy applied.
            r = new IncursionRecord(
                r.incursionId(), r.riftId(), r.seed(), r.tier(),
                net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.WIPED,
                r.currentStage(), r.stageCount(),
                r.party(), r.activeFacets(),
                new IncursionRecord.BankedRewards(crashPolicy.finalBankedDust()),
                new IncursionRecord.PendingRewards(crashPolicy.finalPendingDust()),
                0L, 0L, r.voteState(), r.currentRaidId(),
                true /* swept */,
                r.founderId(), 0L /* idleDeadline cleared at sweep */,
                r.stageRerollCounts(),
                r.bossSequence());
            // Runs after the rebuild, so a failed rift write still leaves the WIPED record for the
            // finally block.
            try {
                riftWriter.accept(r.riftId(),
                    net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState.DECAYED);
            } catch (Throwable t) {
                net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                    "[S12-SWEEP] rift removal write failed for rift {} (incursion {}, continuing)",
                    r.riftId(), r.incursionId(), t);
            }
        } catch (Throwable t) {
            // Unexpected error outside the per-step catches; the finally
            // block still writes the swept record.
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.error(
                "[S12-SWEEP] unexpected error sweeping incursion {} (swept upsert will still run)",
                r.incursionId(), t);
        } finally {
            // The swept upsert always lands so the same record is not swept
            // again on a later pass.
            IncursionRecord.TerminalDustPolicy finalPolicy =
                IncursionRecord.terminalPolicyFor(
                    net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.WIPED,
                    r.pendingRewards().dust(),
                    r.bankedRewards().dust());
            // Built from r as it stands here: the rebuilt WIPED record when the try got that far,
            // otherwise the original. The dust policy is recomputed from those values. upsert also
            // calls method_80, so reconcile does not need to call it for swept records.
            upsert(new IncursionRecord(
                r.incursionId(), r.riftId(), r.seed(), r.tier(),
                net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.WIPED,
                r.currentStage(), r.stageCount(),
                r.party(), r.activeFacets(),
                new IncursionRecord.BankedRewards(finalPolicy.finalBankedDust()),
                new IncursionRecord.PendingRewards(finalPolicy.finalPendingDust()),
                0L, 0L, r.voteState(), r.currentRaidId(),
                true /* swept */,
                r.founderId(), 0L /* idleDeadline cleared at sweep */,
                r.stageRerollCounts(),
                r.bossSequence()));
            net.galvalor.brecher_hyperspace_rifts.Constants.LOG.warn(
                "[S12-SWEEP] incursionId={} riftId={} priorState={} party={} reason=CRASH_SWEEP",
                r.incursionId(), r.riftId(), priorState, r.party().size());
        }
    }

    /**
     * Builds an aborted "crash-recovery" run record for an interrupted
     * incursion, or {@code null} for a null, swept, terminal or IDLE record.
     *
     * <p>Stages started and cleared derive from {@code currentStage} and
     * {@code stageCount}; a BETWEEN_STAGE record counts its current stage as
     * cleared. The party context carries only the party size.
     */
    @Nullable
    static EncounterRunRecord recoveredRunRecord(
        IncursionRecord record, long endedGameTick, long observedAtWallMs
    ) {
        // IDLE records produce no run record, and neither do swept or terminal ones.
        if (record == null
            || record.swept()
            || record.state().isTerminal()
            || record.state() == net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.IDLE) {
            return null;
        }
        // Treats currentStage as zero-based. Example: currentStage 2 of stageCount 5 gives 3
        // started, with 2 cleared while STAGE_ACTIVE or 3 while BETWEEN_STAGE. The clamps keep
        // both within 0..stageCount, so currentStage -1 gives 0 and a value past the end gives
        // stageCount.
        int stagesStarted = Math.max(0,
            Math.min(record.stageCount(), record.currentStage() + 1));
        int stagesCleared = record.state()
            == net.galvalor.brecher_hyperspace_rifts.incursion.IncursionState.BETWEEN_STAGE
                ? stagesStarted
                : Math.max(0, Math.min(record.stageCount(), record.currentStage()));
        EncounterOutcomeRecord.PartyContext party = new EncounterOutcomeRecord.PartyContext(
            record.party().size(), 0, 0, 0.0f, 0, 0.0f, 0.0f, java.util.List.of());
        // The run id is the incursion id plus ":run", so one incursion always maps to the same
        // recovered run id.
        return new EncounterRunRecord(
            1,
            record.incursionId() + ":run",
            record.incursionId().toString(),
            record.tier(),
            record.stageCount(),
            stagesStarted,
            stagesCleared,
            0L,
            endedGameTick,
            observedAtWallMs,
            0,
            true,
            null,
            java.util.List.of(),
            party,
            party,
            EncounterRunRecord.Terminal.ABORTED,
            "crash-recovery");
    }
}
