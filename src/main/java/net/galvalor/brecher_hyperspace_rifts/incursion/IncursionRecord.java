package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Immutable snapshot of an incursion's data state.
 *
 * @param incursionId      stable id for this incursion
 * @param riftId           parent rift of this incursion
 * @param seed             seed for encounter composition
 * @param tier             tier of this incursion
 * @param state            current lifecycle state
 * @param currentStage     stage currently in progress
 * @param stageCount       total configured stages
 * @param party            party members
 * @param activeFacets     facets selected for this incursion
 * @param bankedRewards    rewards already banked
 * @param pendingRewards   rewards not yet banked
 * @param decisionDeadline server-tick deadline of the pre-reveal decision window
 * @param stageDeadline    server-tick deadline of the current stage
 * @param voteState        latest pending pre-reveal choice per party member
 * @param currentRaidId    raid id of the stage currently in progress
 * @param swept            whether the rift sweep has already been applied
 * @param founderId        the party member who founded this incursion
 * @param idleDeadline     server-tick deadline of the idle timer
 * @param stageRerollCounts reroll actions already consumed for each stage;
 *                          stages must be >= 0 and counts >= 1
 * @param bossSequence     boss sequence of this incursion; empty when absent
 */
public record IncursionRecord(
        UUID incursionId,
        UUID riftId,
        long seed,
        RiftTier tier,
        IncursionState state,
        int currentStage,
        int stageCount,
        List<PartyMember> party,
        List<String> activeFacets,
        BankedRewards bankedRewards,
        PendingRewards pendingRewards,
        long decisionDeadline,
        long stageDeadline,
        Map<UUID, VoteChoice> voteState,
        UUID currentRaidId,
        boolean swept,
        UUID founderId,
        long idleDeadline,
        Map<Integer, Integer> stageRerollCounts,
        RiftBossSequence bossSequence
) {
    /**
     * Copies keep the record unchanging. A null party, facets, votes or reroll map, or a null
     * element in them, throws. A null bossSequence becomes empty. Validation runs on the copied
     * map: {2:1} passes, while {0:0} or {-1:1} throws.
     */
    public IncursionRecord {
        party = List.copyOf(party);
        activeFacets = List.copyOf(activeFacets);
        voteState = Map.copyOf(voteState);
        stageRerollCounts = Map.copyOf(stageRerollCounts);
        bossSequence = bossSequence == null ? RiftBossSequence.empty() : bossSequence;
        for (Map.Entry<Integer, Integer> entry : stageRerollCounts.entrySet()) {
            if (entry.getKey() < 0 || entry.getValue() < 1) {
                throw new IllegalArgumentException(
                        "stage reroll counts require stage>=0 and count>=1");
            }
        }
    }

    /**
     * Constructor for callers that do not pass a boss sequence; the sequence defaults to empty.
     */
    public IncursionRecord(UUID incursionId, UUID riftId, long seed, RiftTier tier,
                           IncursionState state, int currentStage, int stageCount,
                           List<PartyMember> party, List<String> activeFacets,
                           BankedRewards bankedRewards, PendingRewards pendingRewards,
                           long decisionDeadline, long stageDeadline,
                           Map<UUID, VoteChoice> voteState, UUID currentRaidId,
                           boolean swept, UUID founderId, long idleDeadline,
                           Map<Integer, Integer> stageRerollCounts) {
        this(incursionId, riftId, seed, tier, state, currentStage, stageCount,
                party, activeFacets, bankedRewards, pendingRewards, decisionDeadline,
                stageDeadline, voteState, currentRaidId, swept, founderId,
                idleDeadline, stageRerollCounts, RiftBossSequence.empty());
    }

    /**
     * Constructor that also omits reroll counts; they default to an empty map.
     */
    public IncursionRecord(UUID incursionId, UUID riftId, long seed, RiftTier tier,
                           IncursionState state, int currentStage, int stageCount,
                           List<PartyMember> party, List<String> activeFacets,
                           BankedRewards bankedRewards, PendingRewards pendingRewards,
                           long decisionDeadline, long stageDeadline,
                           Map<UUID, VoteChoice> voteState, UUID currentRaidId,
                           boolean swept, UUID founderId, long idleDeadline) {
        this(incursionId, riftId, seed, tier, state, currentStage, stageCount,
                party, activeFacets, bankedRewards, pendingRewards, decisionDeadline,
                stageDeadline, voteState, currentRaidId, swept, founderId,
                idleDeadline, Map.of(), RiftBossSequence.empty());
    }

    /**
     * One party member's state.
     *
     * @param playerId          party member UUID
     * @param bossHpAtJoin      boss HP snapshot taken when the member joined
     * @param livesRemaining    lives left
     */
    public record PartyMember(
            UUID playerId,
            float bossHpAtJoin,
            int livesRemaining
    ) {
        /** Source-compatibility constructor; the party snapshot is ignored. */
        @Deprecated(forRemoval = true)
        public PartyMember(UUID playerId, class_2487 ignoredPartySnapshot,
                           float bossHpAtJoin, int livesRemaining) {
            // The snapshot argument is dropped, so the record keeps only id, HP at join and lives.
            this(playerId, bossHpAtJoin, livesRemaining);
        }
    }

    /** Dust that has been banked. */
    public record BankedRewards(long dust) {}

    /** Dust pending a Push/Surface decision. */
    public record PendingRewards(long dust) {}

    /** Pre-reveal decision choice of a party member. */
    public enum VoteChoice {
        PUSH,
        SURFACE,
        ABSTAIN
    }

    /**
     * Final dust amounts decided by a terminal state.
     *
     * @param finalBankedDust  banked dust after terminal settlement
     * @param finalPendingDust pending dust kept after terminal settlement
     */
    public record TerminalDustPolicy(long finalBankedDust, long finalPendingDust) {}

    /**
     * Dust policy for a terminal state: WIPED and ABORTED forfeit pending dust,
     * every other terminal state keeps it. Banked dust is always kept.
     */
    public static TerminalDustPolicy terminalPolicyFor(IncursionState terminal,
                                                       long pendingDust,
                                                       long bankedDust) {
        // Which states count as terminal is decided by isTerminal, and any other state throws
        // here.
        if (!terminal.isTerminal()) {
            throw new IllegalArgumentException(
                    "terminalPolicyFor requires a terminal state, got: " + terminal);
        }
        // Example: pending 500 and banked 200 give (200, 0) for WIPED or ABORTED, and (200, 500)
        // for any other terminal state.
        long finalPending = switch (terminal) {
            case WIPED, ABORTED -> 0L;
            default               -> pendingDust;
        };
        return new TerminalDustPolicy(bankedDust, finalPending);
    }
}
